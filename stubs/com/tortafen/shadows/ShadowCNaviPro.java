// Stand-in for libCNaviPro behind com.prilaren.engine.CNaviPro, the POI/address recogniser: it reads the utterance that the 16-bit samples carry as UTF-8 text (zero samples are silence) and, once 500 ms of silence follow the voice, gives that text as its one result: a word loaded with CVOCInitEx as a command with that word's id, other text as an address (a road and house number) or a place; its class initialiser loads no library.
package com.tortafen.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

@Implements(className = "com.prilaren.engine.CNaviPro")
public class ShadowCNaviPro {
	private static final int OK = 0;
	private static final int ERR_INVALID = -1;
	private static final int NEED_MORE = -1052;
	private static final int TIMEOUT = -1101;
	private static final int SAMPLE_RATE = 16000;
	private static final int KIND_CMD = 0;
	private static final int KIND_ADDRESS = 2;
	private static final int KIND_POI = 3;
	private static final java.util.regex.Pattern ADDRESS = java.util.regex.Pattern.compile(".+(路|街|大道).*\\d+號");

	private static int sNextHandle = 1;
	private final Map<Integer, Session> mSessions = new HashMap<Integer, Session>();
	private String mResDir;

	private static class Session {
		final Map<String, Integer> words = new HashMap<String, Integer>();
		final ByteArrayOutputStream voice = new ByteArrayOutputStream();
		int beginTimeoutMs = 10000;
		int silentSamples;
		int heardSamples;
		String result;
	}

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected int CVOCSetLibDir(String inLibDir, String inResDir) {
		mResDir = inResDir;
		return new File(inLibDir).isDirectory() ? OK : ERR_INVALID;
	}

	@Implementation
	protected int CVOCInit(String inCINI, int[] obsPV) {
		return CVOCInitEx(inCINI, null, null, 0, obsPV);
	}

	/** Returns a recogniser handle, or 0 when its data file is missing. */
	@Implementation
	protected int CVOCInitEx(String inCINI, String inExtraData, int[] inFlag, int inCardLibInfoSize, int[] obsPV) {
		File data = new File(inCINI);
		if (!data.isFile() && mResDir != null) {
			data = new File(mResDir, inCINI);
		}
		if (!data.isFile()) {
			return 0;
		}
		int handle;
		synchronized (ShadowCNaviPro.class) {
			handle = sNextHandle++;
		}
		Session s = new Session();
		// the new words are separated by 0 chars, with one id each in inFlag
		String[] words = inExtraData == null ? new String[0] : inExtraData.split("\u0000");
		for (int i = 0; i < words.length && i < inCardLibInfoSize; i++) {
			s.words.putIfAbsent(words[i], inFlag[i]);
		}
		mSessions.put(handle, s);
		return handle;
	}

	@Implementation
	protected int CVOCSetTimeout(int inCVOC, int inBeginSpeakTimeout, int inContinuousSpeakTimeout) {
		Session s = mSessions.get(inCVOC);
		if (s == null) {
			return ERR_INVALID;
		}
		s.beginTimeoutMs = inBeginSpeakTimeout;
		return OK;
	}

	@Implementation
	protected int CVOCRecogStart(int inCVOC) {
		Session s = mSessions.get(inCVOC);
		if (s == null) {
			return ERR_INVALID;
		}
		s.voice.reset();
		s.silentSamples = 0;
		s.heardSamples = 0;
		s.result = null;
		return OK;
	}

	@Implementation
	protected int CVOCAddSample(int inCVOC, short[] inSample, int inSize) {
		Session s = mSessions.get(inCVOC);
		if (s == null) {
			return ERR_INVALID;
		}
		for (int i = 0; i < inSize; i++) {
			if (inSample[i] == 0) {
				s.silentSamples++;
			} else {
				s.voice.write(inSample[i] & 0xFF);
				s.voice.write((inSample[i] >> 8) & 0xFF);
				s.silentSamples = 0;
			}
		}
		s.heardSamples += inSize;
		if (s.voice.size() == 0) {
			return s.heardSamples >= (long) s.beginTimeoutMs * SAMPLE_RATE / 1000 ? TIMEOUT : NEED_MORE;
		}
		if (s.silentSamples < SAMPLE_RATE / 2) {
			return NEED_MORE;
		}
		s.result = new String(s.voice.toByteArray(), StandardCharsets.UTF_8).trim();
		return OK;
	}

	/**
	 * nBest[0] becomes the result count (0 or 1), wordIdLength[0] the count of word ids (one a result: the loaded
	 * word's id, or 0 for other text). The return value is the length of the results, each ended by a 0 char;
	 * buffers passed as null are left alone, so a first call can size them.
	 */
	@Implementation
	protected int CVOCGetMixtureNBest(int inCVOC, int[] nBest, char[] results, int[] resultKinds, int[] wordIdNums,
			int[] wordIdLength, int[] wordIds) {
		Session s = mSessions.get(inCVOC);
		if (s == null || s.result == null || s.result.isEmpty()) {
			nBest[0] = 0;
			return 0;
		}
		nBest[0] = 1;
		Integer id = s.words.get(s.result);
		if (results != null) {
			s.result.getChars(0, s.result.length(), results, 0);
			results[s.result.length()] = 0;
		}
		if (resultKinds != null) {
			resultKinds[0] = id != null ? KIND_CMD : ADDRESS.matcher(s.result).matches() ? KIND_ADDRESS : KIND_POI;
		}
		if (wordIdNums != null) {
			wordIdNums[0] = 1;
		}
		if (wordIdLength != null) {
			wordIdLength[0] = 1;
		}
		if (wordIds != null) {
			wordIds[0] = id != null ? id : 0;
		}
		return s.result.length() + 1;
	}

	@Implementation
	protected int CVOCRelease(int CVOC) {
		return mSessions.remove(CVOC) == null ? ERR_INVALID : OK;
	}

	@Implementation
	protected int CVOCRecogEnd(int CVOC) {
		return mSessions.containsKey(CVOC) ? OK : ERR_INVALID;
	}

	@Implementation
	protected int CVOCGetNewWordNum(int CVOC) {
		return 0;
	}

	@Implementation
	protected int CVOCGetMaxNumNewWord() {
		return 0;
	}
}
