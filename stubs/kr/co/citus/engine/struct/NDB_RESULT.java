// Stand-in for the Citus navigation engine SDK (kr.co.citus.engine), which can't be had here.
package kr.co.citus.engine.struct;

import android.os.Parcel;
import android.os.Parcelable;

public class NDB_RESULT implements Parcelable {
	public int x;
	public int y;
	public String name1;
	public String name2;
	public int db_type;
	public int distance;
	public int group_count;
	public int group_idx;
	public int kind_idx;
	public int body_idx;
	public int admin_idx;
	public int admin2_idx;
	public int angle;
	public int brd_code;
	public int ch_seq;
	public int fuzzy_mode;
	public int roadid_and_se;
	public String admin1;
	public String admin2;
	public String admin3;
	public int admin1_idx;
	public int admin3_idx;
	public int addr_search_info0;
	public int addr_search_info1;
	public int addr_search_info3;

	public NDB_RESULT() {
	}

	protected NDB_RESULT(Parcel in) {
		x = in.readInt();
		y = in.readInt();
		name1 = in.readString();
		name2 = in.readString();
		db_type = in.readInt();
		distance = in.readInt();
		group_count = in.readInt();
		group_idx = in.readInt();
		kind_idx = in.readInt();
		body_idx = in.readInt();
		admin_idx = in.readInt();
		admin2_idx = in.readInt();
		angle = in.readInt();
		brd_code = in.readInt();
		ch_seq = in.readInt();
		fuzzy_mode = in.readInt();
		roadid_and_se = in.readInt();
		admin1 = in.readString();
		admin2 = in.readString();
		admin3 = in.readString();
		admin1_idx = in.readInt();
		admin3_idx = in.readInt();
		addr_search_info0 = in.readInt();
		addr_search_info1 = in.readInt();
		addr_search_info3 = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(x);
		dest.writeInt(y);
		dest.writeString(name1);
		dest.writeString(name2);
		dest.writeInt(db_type);
		dest.writeInt(distance);
		dest.writeInt(group_count);
		dest.writeInt(group_idx);
		dest.writeInt(kind_idx);
		dest.writeInt(body_idx);
		dest.writeInt(admin_idx);
		dest.writeInt(admin2_idx);
		dest.writeInt(angle);
		dest.writeInt(brd_code);
		dest.writeInt(ch_seq);
		dest.writeInt(fuzzy_mode);
		dest.writeInt(roadid_and_se);
		dest.writeString(admin1);
		dest.writeString(admin2);
		dest.writeString(admin3);
		dest.writeInt(admin1_idx);
		dest.writeInt(admin3_idx);
		dest.writeInt(addr_search_info0);
		dest.writeInt(addr_search_info1);
		dest.writeInt(addr_search_info3);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<NDB_RESULT> CREATOR = new Creator<NDB_RESULT>() {
		public NDB_RESULT createFromParcel(Parcel in) {
			return new NDB_RESULT(in);
		}

		public NDB_RESULT[] newArray(int size) {
			return new NDB_RESULT[size];
		}
	};
}
