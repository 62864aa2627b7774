// Stand-in for the Citus navigation engine SDK (kr.co.citus.engine), which can't be had here.
package kr.co.citus.engine.struct;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class NDB_RESULT_LIST implements Parcelable {
	private ArrayList<NDB_RESULT> list = new ArrayList<NDB_RESULT>();

	public NDB_RESULT_LIST() {
	}

	public void setArrayList(ArrayList<NDB_RESULT> list) {
		this.list = list;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(list);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<NDB_RESULT_LIST> CREATOR = new Creator<NDB_RESULT_LIST>() {
		public NDB_RESULT_LIST createFromParcel(Parcel in) {
			NDB_RESULT_LIST result = new NDB_RESULT_LIST();
			in.readTypedList(result.list, NDB_RESULT.CREATOR);
			return result;
		}

		public NDB_RESULT_LIST[] newArray(int size) {
			return new NDB_RESULT_LIST[size];
		}
	};
}
