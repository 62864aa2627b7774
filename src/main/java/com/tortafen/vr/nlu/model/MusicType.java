/*
 * Holds the music slots taken from an NLU result in public string fields that callers read back
 * through getters. getSinger also normalizes the stored singer name before returning it.
 */
package com.tortafen.vr.nlu.model;

public class MusicType {
    public String mDomain;
    public String mAction;
    public String mSinger;
    public String mSong;
    public String mAlbum;
    public String mPlayType;
    public String mPlayList;

    public String getAction() {
        return mAction;
    }

    public String getDomain() {
        return mDomain;
    }

    public String getSinger() {
        // The normalized name is written back into mSinger, so reading the singer changes the
        // field itself. Every later read returns the normalized value.
        mSinger = checkJayChouArtist(mSinger);
        return mSinger;
    }

    public String getSong() {
        return mSong;
    }

    public String getAlbum() {
        return mAlbum;
    }

    public String getPlayList() {
        return mPlayList;
    }

    public void setPlayList(String sKey) {
        mPlayList = sKey;
    }

    // 將「周傑倫」統一為「周杰倫」
    private String checkJayChouArtist(String sArtist) {
        if (sArtist == null)
            return sArtist;

        return sArtist.equals("\u5468\u5091\u502b") ? "\u5468\u6770\u502b" : sArtist;
    }
}
