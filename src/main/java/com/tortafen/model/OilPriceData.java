/*
 * Holds one fuel price record with prices for four grades, the size of the next change, whether
 * that change is a forecast or an announcement, and its start and update times in seconds. Two
 * cache markers are set only after construction. Display helpers turn these values into localized
 * text: getOilPriceSimpleInfo combines getStartDate and getChangeStr under a forecast or
 * announcement template chosen by isForecast. Instances pass between components as a Parcelable,
 * so writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.tortafen.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.tortafen.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class OilPriceData implements Parcelable {
    double oil98;
    double oil95;
    double oil92;
    double oildiesel;
    double change;
    int forecast;
    long startdate;
    long updatetime;
    /**
     * The eight-argument constructor sets neither cache field. They stay 0 until
     * setCacheUpdateTime and setIsCacheDate are called, or until they are read back from a Parcel.
     */
    long mCacheUpdateTime;
    int mIsCacheDate;

    public OilPriceData(double oil98, double oil95, double oil92, double oildiesel, double change, int forecast, long startdate, long updatetime) {
        this.oil98 = oil98;
        this.oil95 = oil95;
        this.oil92 = oil92;
        this.oildiesel = oildiesel;
        this.change = change;
        this.forecast = forecast;
        this.startdate = startdate;
        this.updatetime = updatetime;
    }

    /**
     * Returned as stored, unlike getUpdatetime, which scales seconds to milliseconds.
     */
    public long getCacheUpdateTime() {
        return mCacheUpdateTime;
    }

    /**
     *
     * @return Detail change value
     */
    public double getChange() {
        return change;
    }

    /**
     * Change string
     */
    public String getChangeStr(Context ctx) {
        // The sign picks the template and only the absolute value is inserted: 0.5 gives the
        // rising template with "0.5", -0.3 gives the falling one with "0.3", and exactly 0 gives
        // the no-adjustment text with no argument. String.valueOf on a double shows 1 as "1.0".
        if(this.change > 0) {
            return ctx.getString(R.string.real_oil_up, String.valueOf(Math.abs(this.change)));
        } else if(this.change < 0) {
            return ctx.getString(R.string.real_oil_down, String.valueOf(Math.abs(this.change)));
        } else {
            return ctx.getString(R.string.real_oil_not_adjust);
        }
    }

    /**
     *
     * @return(0 / 1, 0: forecast, 1: announcement)
     */
    public int getForecast()  {
        return forecast;
    }

    public boolean getIsCacheDate() {
        boolean result = false;

        // Any nonzero stored flag counts as true, not just 1.
        if(mIsCacheDate != 0) {
            result = true;
        }

        return result;
    }

    public double getOil92() {
        return oil92;
    }

    public double getOil95() {
        return oil95;
    }

    public double getOil98() {
        return oil98;
    }

    public double getOilDiesel() {
        return oildiesel;
    }

    /**
     * Short info of the forecast or announced oil price change, with its start date (MM/dd)
     */
    public String getOilPriceSimpleInfo(Context ctx) {
        String result = null;

        if(isForecast()) {
            result = ctx.getString(R.string.real_oil_forecast_oil_price, this.getStartDate(false), this.getChangeStr(ctx));
        } else {
            result = ctx.getString(R.string.real_oil_announcement_oil_price, this.getStartDate(false), this.getChangeStr(ctx));
        }

        return result;
    }

    /**
     * start date of oil price change, with the format: MM/dd (yyyy/MM/dd when hasYear)
     */
    public String getStartDate(boolean hasYear) {
        // startdate is in seconds. 8 * 60 * 60 = 28800 seconds are added before scaling to
        // milliseconds and formatting in GMT, so the date is shown eight hours ahead of UTC. For
        // example, startdate 0 becomes 28800000 ms and is formatted as "01/01", or "1970/01/01"
        // with the year.
        long millis = (startdate + 8 * 60 * 60) * 1000L;
        String format = "MM/dd";

        if(hasYear) {
            format = "yyyy/MM/dd";
        }

        // A new formatter is built on each call. The zone must be set to GMT before format, or the
        // device default zone would be applied on top of the eight-hour shift.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        TimeZone tz = TimeZone.getTimeZone("GMT");
        Date dt = new Date(millis);
        sdf.setTimeZone(tz);
        return sdf.format(dt);
    }

    /**
     * @return in millis
     */
    public long getUpdatetime() {
        // Stored seconds become milliseconds, so 1000 becomes 1000000.
        return updatetime * 1000L;
    }

    public boolean isForecast() {
        boolean result = false;
        // Only 0 means forecast; every other value, including unexpected ones, is treated as an
        // announcement.
        if(forecast == 0) {
            result = true;
        }

        return result;
    }

    public void setCacheUpdateTime(long cacheUpdateTime) {
        mCacheUpdateTime = cacheUpdateTime;
    }

    public void setIsCacheDate(int isCacheDate) {
        mIsCacheDate = isCacheDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order here must match the read order in the Parcel constructor exactly, since
        // Parcel values carry no names.
        out.writeDouble(this.oil98);
        out.writeDouble(this.oil95);
        out.writeDouble(this.oil92);
        out.writeDouble(this.oildiesel);
        out.writeDouble(this.change);
        out.writeInt(this.forecast);
        out.writeLong(this.startdate);
        out.writeLong(this.updatetime);
        out.writeLong(this.mCacheUpdateTime);
        out.writeInt(this.mIsCacheDate);
    }

    public static final Creator<OilPriceData> CREATOR = new Creator<OilPriceData>() {

        @Override
        public OilPriceData createFromParcel(Parcel source) {
            return new OilPriceData(source);
        }

        @Override
        public OilPriceData[] newArray(int size) {
            return new OilPriceData[size];
        }
    };

    /**
     * Leaves every field at 0.
     */
    public OilPriceData() {
    }

    public OilPriceData(Parcel data) {
        this.oil98 = data.readDouble();
        this.oil95 = data.readDouble();
        this.oil92 = data.readDouble();
        this.oildiesel = data.readDouble();
        this.change = data.readDouble();
        this.forecast = data.readInt();
        this.startdate = data.readLong();
        this.updatetime = data.readLong();
        this.mCacheUpdateTime = data.readLong();
        this.mIsCacheDate = data.readInt();
    }
}
