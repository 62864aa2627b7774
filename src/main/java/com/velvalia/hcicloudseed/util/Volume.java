/*
 * Turns a block of PCM audio into an integer level from 0 to MAX_VOLUME: samples are decoded as
 * signed ints, and the log of their standard deviation against the sample width's maximum gives
 * the level.
 */
package com.velvalia.hcicloudseed.util;

/**
 * 音量计算工具，用于录音音量大小的计算
 * 
 */
public final class Volume {

	/* 最大音量值 */
	public static final int MAX_VOLUME = 10;

	/**
	 * 计算音频中音量大小
	 * 
	 * @param samples
	 *            音频数据
	 * @param bitsPerSample
	 *            音频采样位数
	 * @return 音量大小，范围 0 到 MAX_VOLUME
	 */
	public static int calculateVolume(byte[] samples, int bitsPerSample) {
		final int length = samples.length;
		int bias[] = null;
		if (bitsPerSample == 8) {
			bias = new int[length];
			for (int i = 0; i < length; i++){
				bias[i] = (int) samples[i];
			}
		} else if (bitsPerSample == 16) {
			int len = length / 2;
			bias = new int[len];
			for (int i = 0; i < len; i++) {
				int start = i * 2;
				short high = 0;
				short low = 0;
				int bLow = samples[start];
				int bHigh = samples[start + 1];
				if (bLow < 0) {
					bLow += 256;
				}
				low += bLow;
				if (bHigh < 0) {
					bHigh += 256;
				}
				// Compound assignment narrows to short, so samples are signed little-endian: bytes
				// FF FF give -256 + 255 = -1; an odd trailing byte is dropped.
				high += (bHigh << 8);
				bias[i] = high + low;
			}
		}
		
		// Empty input or any width but 8 or 16 gives 0.
		if(bias==null || bias.length == 0)
			return 0;
		
		float max;
		float avg;
		
		float sum = 0;
		for (int i = 0; i < bias.length; i++)
			sum += (float) bias[i] * bias[i];// 求平方
		avg = sum / bias.length;
		
		sum = 0;
		for (int i = 0; i < bias.length; i++) {
			sum += (float) bias[i];// 求和
		}
		
		// 求方差：平方的平均值减去平均值的平方
		avg = avg - sum / bias.length * (sum / bias.length);
		max = (float) (Math.pow(2, (bitsPerSample - 1)) - 1);// 此处为采样位数对应的最大值
		
		// Worked: if this equals max, the level is log10(2)·10 ≈ 3.
		double volume = 10 * Math.sqrt(avg) * Math.sqrt(2);
		// 按最大值归一化后取对数
		volume = Math.log10(1 + volume / max) * 10;
		
		int volumeBar = (int) volume;
		if(volumeBar < 0) {
			volumeBar = 0;
		}
		if(volumeBar > MAX_VOLUME) {
			volumeBar = MAX_VOLUME;
		}
		return volumeBar;
	}
}
