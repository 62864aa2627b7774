/*
 * Builds a MusicType from one JSON object of an NLU result. The superclass constructor first tags
 * the parser as Music through setType. The constructor then runs parsingData, which copies each
 * known key into a fresh MusicType. Missing keys become empty strings through optString rather
 * than null.
 */
package com.tortafen.vr.nlu.parse;

import com.tortafen.vr.nlu.NluResult;
import com.tortafen.vr.nlu.model.MusicType;

import org.json.JSONObject;

public class MusicParse extends NluResultParse {

    public MusicType mMusicType;

    public static final String JSON_MUSIC_DOMAIN = "domain";
    public static final String JSON_MUSIC_ACTION = "action";
    public static final String JSON_MUSIC_PLAYTYPE = "PlayType";
    public static final String JSON_MUSIC_SINGER = "singer";
    public static final String JSON_MUSIC_SONG = "song";
    public static final String JSON_MUSIC_ALBUM = "album";
    public static final String JSON_MUSIC_PLAYLIST = "playlist";

    public MusicParse(JSONObject jsonObj) {
        parsingData(jsonObj);
    }

    @Override
    public void setType() {
        mType = NluResult.Type.Music;
    }

    public void parsingData(JSONObject jsonObj) {
        // Each call replaces the previous MusicType, so parsing again discards earlier values
        // rather than merging them.
        mMusicType = new MusicType();

        mMusicType.mAction = jsonObj.optString(JSON_MUSIC_ACTION);
        mMusicType.mDomain = jsonObj.optString(JSON_MUSIC_DOMAIN);
        // The PlayType key is capitalized unlike the others, and JSON keys are case-sensitive.
        mMusicType.mPlayType = jsonObj.optString(JSON_MUSIC_PLAYTYPE);
        mMusicType.mSinger = jsonObj.optString(JSON_MUSIC_SINGER);
        mMusicType.mSong = jsonObj.optString(JSON_MUSIC_SONG);
        mMusicType.mAlbum = jsonObj.optString(JSON_MUSIC_ALBUM);
        mMusicType.mPlayList = jsonObj.optString(JSON_MUSIC_PLAYLIST);
    }

    public MusicType getMusicType() {
        return mMusicType;
    }
}
