/*
 * Read-only booking summary for a POI, filled by Gson from the keys in each @SerializedName.
 * "bookingurl" maps to url and "score_text" to scoreText. Keys absent from the JSON leave 0 or
 * null.
 */
package com.tortafen.model;

import com.google.gson.annotations.SerializedName;

public class PoiBookingInfo {
    @SerializedName("minirate")
    private int minirate;

    @SerializedName("reviewcount")
    private int reviewcount;

    @SerializedName("score")
    private double score;

    @SerializedName("score_text")
    private String scoreText;

    @SerializedName("bookingurl")
    private String url;

    public int getMiniRate(){
        return minirate;
    }

    public int getReviewCount(){
        return reviewcount;
    }

    public double getScore(){
        return score;
    }

    public String getScoreText(){
        return scoreText;
    }

    public String getUrl(){
        return url;
    }
}
