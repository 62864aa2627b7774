/*
 * Models a city traffic event on top of DT_Class, adding Parcel support, a type test, an icon
 * lookup and a map key. Type checks run against the trimmed type string that DT_Class stores. The
 * icon lookup matches that string against localized resource strings, so the resource text and the
 * feed's type values must agree for any icon other than the generic one to appear.
 */
package com.tortafen.model.tmc;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.tortafen.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DT_CityEvent extends DT_Class implements Parcelable {

    public DT_CityEvent(JSONObject json) throws JSONException {
        super(json);
    }

    /**
     * Arguments are evaluated left to right, so the reads follow writeToParcel's order exactly;
     * changing either side alone shifts every later field.
     */
    public DT_CityEvent(Parcel in) {
        super(in.readString(),
                in.readInt(),
                in.readLong(),
                in.readLong(),
                in.readString(),
                in.readInt(),
                in.readString(),
                in.readString(),
                in.readString());
    }

    public static final Parcelable.Creator<DT_CityEvent> CREATOR = new Parcelable.Creator<DT_CityEvent>() {
        public DT_CityEvent createFromParcel(Parcel in) {
            return new DT_CityEvent(in);
        }

        public DT_CityEvent[] newArray(int size) {
            return new DT_CityEvent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDC_Content);
        dest.writeInt(mDC_CityID);
        dest.writeLong(mDC_px);
        dest.writeLong(mDC_py);
        dest.writeString(mDC_eType);
        dest.writeInt(mDC_RoadID);
        dest.writeString(mDC_HappenTime);
        dest.writeString(mDC_UpdateTime);
        dest.writeString(mDC_RoadName);
    }

    public DT_CityEvent(String mDC_Content, int mDC_CityID, long mDC_px,
                        long mDC_py, String mDC_eType, int mDC_RoadID,
                        String mDC_HappenTime, String mDC_UpdateTime,
                        String mDC_RoadName) {
        super(mDC_Content, mDC_CityID, mDC_px, mDC_py, mDC_eType, mDC_RoadID, mDC_HappenTime, mDC_UpdateTime, mDC_RoadName);
    }

    /**
     * Exact, case-sensitive match against the stored trimmed type, so a type argument with
     * surrounding spaces never matches.
     */
    public boolean isMajorType(String type) {
        return getType().equals(type);
    }

    /**
     * Checks the type against seven resource strings in order and returns the first matching
     * drawable; any other type, including an empty one, gets the generic message icon. The strings
     * come from the context, so the result follows the active locale.
     */
    public int getCityEventIconResId(Context context) {
        String event = getType();
        int iconId = 0;

        if (event.equals(context.getString(R.string.city_event_type_a))) {
            iconId = R.drawable.icon_tmc_event_a;
        } else if (event.equals(context.getString(R.string.city_event_type_b))) {
			iconId = R.drawable.icon_tmc_event_b;
        } else if (event.equals(context.getString(R.string.city_event_type_c))) {
            iconId = R.drawable.icon_tmc_event_c;
        } else if (event.equals(context.getString(R.string.city_event_type_d))) {
            iconId = R.drawable.icon_tmc_event_d;
        } else if (event.equals(context.getString(R.string.city_event_type_e))) {
            iconId = R.drawable.icon_tmc_event_e;
        } else if (event.equals(context.getString(R.string.city_event_type_f))) {
            iconId = R.drawable.icon_tmc_event_f;
        } else if (event.equals(context.getString(R.string.city_event_type_g))) {
            iconId = R.drawable.icon_tmc_event_g;
        } else {
			iconId = R.drawable.icon_tmc_event_message;
        }

        return iconId;
    }

    /**
     * Joins x, y, road id and content with commas. For example, 121500000, 25000000, road 12 and
     * content "Jam" give "121500000,25000000,12,Jam". Events that differ only in type or times
     * share a key.
     */
    public String getHashMapKey() {
        return mDC_px + "," + mDC_py + "," + mDC_RoadID + "," + mDC_Content;
    }
}
