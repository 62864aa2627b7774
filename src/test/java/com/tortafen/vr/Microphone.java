package com.tortafen.vr;

import java.nio.charset.StandardCharsets;

import org.robolectric.shadows.ShadowAudioRecord;

/** The test device's microphone: what the app's AudioRecord reads, at ten times real speed, then silence. */
final class Microphone {

    private Microphone() {
    }

    /** After 0.3 s of quiet the microphone hears the utterance, then silence. */
    static void speakAfterQuiet(String utterance) {
        byte[] text = utterance.getBytes(StandardCharsets.UTF_8);
        final int lead = 16000 * 2 * 3 / 10;
        final byte[] voice = new byte[lead + text.length + (text.length % 2)];
        java.util.Arrays.fill(voice, lead, voice.length, (byte) ' ');
        System.arraycopy(text, 0, voice, lead, text.length);
        hear(voice);
    }

    /** The microphone hears these 16-bit samples, then silence. */
    static void hear(final byte[] voice) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int position;

            @Override
            public synchronized int readInByteArray(byte[] buffer, int offset, int size, boolean isBlocking) {
                for (int i = 0; i < size; i++, position++) {
                    buffer[offset + i] = position < voice.length ? voice[position] : 0;
                }
                try {
                    Thread.sleep(Math.max(1, size / 320));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }
}
