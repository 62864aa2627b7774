/*
 * Plays a single warning sound file on demand, either directly or after a ready flag has been set
 * for a traffic event or a speed camera. The ready setters and the play-if-ready methods share
 * static flags, so each flag that is set is consumed by at most one play. A play-if-ready call
 * with no prior set does nothing. Each play creates its own MediaPlayer on a new thread, which
 * blocks until playback completes and then releases the player.
 */
package com.tortafen.utility.sound;

import android.content.Context;
import android.media.MediaPlayer;

import com.tortafen.utility.DataDirectoryHelper;

import java.io.IOException;

public class SoundHelper {

    static boolean bReadyToPlayTmcEvent, bReadyToPlayCctv;
    /**
     * Path of the warning sound, looked up once and reused; it stays null until the directory
     * helper returns a path.
     */
    static String mWarnSound;

    /**
     * 准备播放电子眼语音
     */
    public static void setReadyToPlayCctv() {
        bReadyToPlayCctv = true;
    }

    /**
     * 准备播放路况事件語音
     */
    public static void setReadyToPlayTmcEvent() {
        bReadyToPlayTmcEvent = true;
    }

    /**
     * 播放路况事件语音，并且重置
     *
     * @param context
     */
    public static void playWarnSoundIfReadyForTmcEvent(Context context) {
        if (bReadyToPlayTmcEvent) {
            // Cleared before playing, so repeated calls play the sound only once per
            // setReadyToPlayTmcEvent.
            bReadyToPlayTmcEvent = false;
            playWarnSound(context);
        }
    }

    /**
     * 播放电子眼语音，并且重置
     *
     * @param context
     */
    public static void playWarnSoundIfReadyForCctv(Context context) {
        if (bReadyToPlayCctv) {
            bReadyToPlayCctv = false;
            playWarnSound(context);
        }
    }

    public static void playWarnSound(Context context) {
        // If the lookup returns null, nothing plays this time and the lookup is tried again on the
        // next call.
        if (mWarnSound == null) {
            mWarnSound = DataDirectoryHelper.getWarnSoundFilePath(context);
        }
        if (mWarnSound != null) {
            // Playback blocks in wait further down, so it runs on its own named thread instead of
            // the caller's.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MediaPlayer mp = new MediaPlayer();
                    try {
                        // Any failure while setting the source or preparing resets and releases
                        // the player and ends the thread without playing.
                        mp.setDataSource(mWarnSound);
                    } catch (IllegalArgumentException iae) {
                        iae.printStackTrace();
                        // release & reset
                        mp.reset();
                        mp.release();
                        return;
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                        // release & reset
                        mp.reset();
                        mp.release();
                        return;
                    }
                    try {
                        mp.prepare();
                    } catch (IllegalStateException ise) {
                        ise.printStackTrace();
                        // release & reset
                        mp.reset();
                        mp.release();
                        return;
                    } catch (Exception ioe) {
                        ioe.printStackTrace();
                        // release & reset
                        mp.reset();
                        mp.release();
                        return;
                    }

                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Locks the same player object that the playing thread waits on, so
                            // notify wakes that thread.
                            synchronized (mp) {
                                mp.notify();
                            }
                        }
                    });

                    // Start playing and wait for completion
                    mp.start();
                    synchronized (mp) {
                        try {
                            // Blocks until onCompletion notifies; an interrupt also ends the wait
                            // and leads straight to release.
                            mp.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // release & reset
                    mp.reset();
                    mp.release();
                }
            }, "PlayWarnSound").start();
        }
    }
}
