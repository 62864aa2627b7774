/*
 * Writes raw samples to a file behind a 44-byte zero placeholder, then close overwrites that
 * placeholder with a PCM WAV header built from the format fields and the data length. setFormat
 * only affects the header, so it must be called before close, and close is called once because it
 * also closes the file.
 */
package com.prilaren.utility;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Dumps pcm into a .wav file in the app's files folder; close() writes the sizes into the header.
 */
public class WaveFile {

	private final RandomAccessFile mFile;
	private int mBits = 16;
	private int mChannels = 1;
	private int mSampleRate = 16000;

	public WaveFile(Context context, String fileName) throws IOException {
		mFile = new RandomAccessFile(new File(context.getFilesDir(), fileName), "rw");
		mFile.setLength(0);
		mFile.write(new byte[44]);
	}

	public void setFormat(int bits, int channels, int sampleRate) {
		mBits = bits;
		mChannels = channels;
		mSampleRate = sampleRate;
	}

	public void writeData(byte[] data) throws IOException {
		mFile.write(data);
	}

	/**
	 * Each sample becomes two bytes, low byte first, whatever bits setFormat was given.
	 */
	public void writeData(short[] data) throws IOException {
		byte[] bytes = new byte[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			bytes[i * 2] = (byte) data[i];
			bytes[i * 2 + 1] = (byte) (data[i] >> 8);
		}
		mFile.write(bytes);
	}

	public void close() throws IOException {
		// Everything past the placeholder is sample data: 16000 16-bit mono samples give 32000
		// bytes and a RIFF size of 36 + 32000 = 32036.
		int dataSize = (int) mFile.length() - 44;
		mFile.seek(0);
		mFile.writeBytes("RIFF");
		// RandomAccessFile writes big-endian, so each number is byte-reversed into the
		// little-endian order WAV uses.
		mFile.writeInt(Integer.reverseBytes(36 + dataSize));
		mFile.writeBytes("WAVEfmt ");
		mFile.writeInt(Integer.reverseBytes(16));
		mFile.writeShort(Short.reverseBytes((short) 1));
		mFile.writeShort(Short.reverseBytes((short) mChannels));
		mFile.writeInt(Integer.reverseBytes(mSampleRate));
		mFile.writeInt(Integer.reverseBytes(mSampleRate * mChannels * mBits / 8));
		mFile.writeShort(Short.reverseBytes((short) (mChannels * mBits / 8)));
		mFile.writeShort(Short.reverseBytes((short) mBits));
		mFile.writeBytes("data");
		mFile.writeInt(Integer.reverseBytes(dataSize));
		mFile.close();
	}
}
