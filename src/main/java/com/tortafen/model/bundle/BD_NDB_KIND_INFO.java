/*
 * Carries an engine kind code through a Parcel. The public constructor copies the code from
 * NDB_KIND_INFO, writeToParcel writes it as one int, and CREATOR reads it back through the
 * package-private constructor.
 */
package com.tortafen.model.bundle;

import android.os.Parcel;
import android.os.Parcelable;

import kr.co.citus.engine.struct.NDB_KIND_INFO;

/**
 * An engine POI kind as it travels in an Intent (only its kind code).
 */
public class BD_NDB_KIND_INFO implements Parcelable {
	public int kind_code;

	public BD_NDB_KIND_INFO(NDB_KIND_INFO info) {
		kind_code = info.kind_code;
	}

	/**
	 * Reads the single int that writeToParcel wrote.
	 */
	BD_NDB_KIND_INFO(Parcel in) {
		kind_code = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(kind_code);
	}

	public static final Creator<BD_NDB_KIND_INFO> CREATOR = new Creator<BD_NDB_KIND_INFO>() {
		public BD_NDB_KIND_INFO createFromParcel(Parcel in) {
			return new BD_NDB_KIND_INFO(in);
		}

		public BD_NDB_KIND_INFO[] newArray(int size) {
			return new BD_NDB_KIND_INFO[size];
		}
	};
}
