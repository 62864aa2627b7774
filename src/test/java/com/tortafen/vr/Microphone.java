package com.tortafen.vr;

import java.nio.charset.StandardCharsets;

import org.robolectric.shadows.ShadowAudioRecord;

/** The test device's microphone: what the app's AudioRecord reads, as bytes or 16-bit samples, at ten times real speed, then silence. */
public final class Microphone {

    private Microphone() {
    }

    /** After 0.3 s of quiet the microphone hears the utterance, then silence. */
    public static void speakAfterQuiet(String utterance) {
        byte[] text = utterance.getBytes(StandardCharsets.UTF_8);
        final int lead = 16000 * 2 * 3 / 10;
        final byte[] voice = new byte[lead + text.length + (text.length % 2)];
        java.util.Arrays.fill(voice, lead, voice.length, (byte) ' ');
        System.arraycopy(text, 0, voice, lead, text.length);
        hear(voice);
    }

    /** The microphone hears these 16-bit samples (little-endian), then silence. */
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

            @Override
            public synchronized int readInShortArray(short[] buffer, int offset, int size, boolean isBlocking) {
                byte[] bytes = new byte[size * 2];
                readInByteArray(bytes, 0, bytes.length, isBlocking);
                for (int i = 0; i < size; i++) {
                    buffer[offset + i] = (short) ((bytes[2 * i] & 0xFF) | (bytes[2 * i + 1] << 8));
                }
                return size;
            }
        });
    }
}
