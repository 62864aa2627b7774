// Stand-in for the prilaren command recogniser (absent, native): it reads the utterance that the 16-bit samples it is handed carry as UTF-8 text (zero samples are silence), waits for 500 ms of silence after the voice, and ranks the added commands by their likeness to it; below the rejection level nothing is recognised.
package com.prilaren.engine;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Vsr {
	private static final int OK = 0;
	private static final int NO_RESULT = -2;
	private static final int NEED_MORE = -3;
	private static final int INVALID_HANDLE = -10;
	private static final int NO_NBEST = -14;
	private static final int EMPTY_PART = Integer.MAX_VALUE;

	private static int sNextHandle = 1;
	private static boolean sUse16kModel = true;
	private static final Map<Integer, Recogniser> sRecognisers = new HashMap<Integer, Recogniser>();

	private static class Command {
		final String text;
		final int id;
		final int attribute;
		int score;

		Command(String text, int id, int attribute) {
			this.text = text;
			this.id = id;
			this.attribute = attribute;
		}
	}

	private static class Recogniser {
		final List<Command> commands = new ArrayList<Command>();
		final List<Command> nBest = new ArrayList<Command>();
		final ByteArrayOutputStream voice = new ByteArrayOutputStream();
		int rejectionLevel;
		int timeoutMs = 10000;
		int silentSamples;
		int heardSamples;
	}

	public static synchronized int CreateRecognizer(int lexicon, String modelFile, int modelSize, String dictFile,
			int dictSize, String userFile, int userSize, int flags) {
		if (lexicon == 0) {
			return 0;
		}
		int handle = sNextHandle++;
		sRecognisers.put(handle, new Recogniser());
		return handle;
	}

	public static synchronized int DestroyRecognizer(int vsr) {
		return sRecognisers.remove(vsr) == null ? INVALID_HANDLE : OK;
	}

	public static synchronized void SetVsrUse16kModel(boolean use16k) {
		sUse16kModel = use16k;
	}

	public static synchronized int SetRejectionLevel(int vsr, int level) {
		Recogniser r = sRecognisers.get(vsr);
		if (r == null) {
			return INVALID_HANDLE;
		}
		r.rejectionLevel = level;
		return OK;
	}

	public static synchronized int SetTimeout(int vsr, short timeoutMs) {
		Recogniser r = sRecognisers.get(vsr);
		if (r == null) {
			return INVALID_HANDLE;
		}
		r.timeoutMs = timeoutMs;
		return OK;
	}

	public static synchronized int AddCommandEx(int vsr, String command, boolean isName, int commandId, int attribute) {
		Recogniser r = sRecognisers.get(vsr);
		if (r == null) {
			return INVALID_HANDLE;
		}
		r.commands.add(new Command(command.trim(), commandId, attribute));
		return OK;
	}

	public static synchronized int RemoveAllCommandEx(int vsr, int attribute) {
		Recogniser r = sRecognisers.get(vsr);
		if (r == null) {
			return INVALID_HANDLE;
		}
		for (int i = r.commands.size() - 1; i >= 0; i--) {
			if (r.commands.get(i).attribute == attribute) {
				r.commands.remove(i);
			}
		}
		return OK;
	}

	public static synchronized int StartRecognition(int vsr) {
		Recogniser r = sRecognisers.get(vsr);
		if (r == null) {
			return INVALID_HANDLE;
		}
		r.voice.reset();
		r.nBest.clear();
		r.silentSamples = 0;
		r.heardSamples = 0;
		return OK;
	}

	/** NEED_MORE until the voice has ended (or the timeout passed), then OK with a result or NO_RESULT. */
	public static synchronized int AddSample(int vsr, short[] samples, int length) {
		Recogniser r = sRecognisers.get(vsr);
		if (r == null) {
			return INVALID_HANDLE;
		}
		int sampleRate = sUse16kModel ? 16000 : 8000;
		for (int i = 0; i < length; i++) {
			if (samples[i] == 0) {
				r.silentSamples++;
			} else {
				r.voice.write(samples[i] & 0xFF);
				r.voice.write((samples[i] >> 8) & 0xFF);
				r.silentSamples = 0;
			}
		}
		r.heardSamples += length;
		boolean voiceEnded = r.voice.size() > 0 && r.silentSamples >= sampleRate / 2;
		if (!voiceEnded && r.heardSamples < (long) r.timeoutMs * sampleRate / 1000) {
			return NEED_MORE;
		}
		String utterance = new String(r.voice.toByteArray(), StandardCharsets.UTF_8).trim();
		for (Command command : r.commands) {
			command.score = similarity(utterance, command.text);
			if (command.score > r.rejectionLevel) {
				int at = 0;
				while (at < r.nBest.size() && r.nBest.get(at).score >= command.score) {
					at++;
				}
				r.nBest.add(at, command);
			}
		}
		return r.nBest.isEmpty() ? NO_RESULT : OK;
	}

	/** Fills the central part with the command of rank index; pre- and post-command parts stay empty. */
	public static synchronized int GetNBestPath(int vsr, int index, short[] score, char[] preCommand, char[] centralCommand,
			char[] postCommand, int[] lengths, int[] ids) {
		Recogniser r = sRecognisers.get(vsr);
		if (r == null || index >= r.nBest.size()) {
			return NO_NBEST;
		}
		Command command = r.nBest.get(index);
		score[0] = (short) command.score;
		fillPart(centralCommand, command.text, lengths, ids, 1, command.id);
		lengths[0] = 0;
		ids[0] = EMPTY_PART;
		lengths[2] = 0;
		ids[2] = EMPTY_PART;
		return OK;
	}

	public static synchronized int GetResultEx(int vsr, char[] preCommand, char[] centralCommand, char[] postCommand,
			int[] lengths, int[] ids) {
		return GetNBestPath(vsr, 0, new short[1], preCommand, centralCommand, postCommand, lengths, ids);
	}

	/** With a null buffer only the length (with its terminator) is given. */
	public static synchronized int GetNBest(int vsr, int index, char[] command, int[] length, int[] commandId, int maxNBest) {
		Recogniser r = sRecognisers.get(vsr);
		if (r == null || index >= r.nBest.size() || index >= maxNBest) {
			return NO_NBEST;
		}
		String text = r.nBest.get(index).text;
		length[0] = text.length() + 1;
		if (command != null) {
			text.getChars(0, Math.min(text.length(), command.length), command, 0);
			commandId[0] = r.nBest.get(index).id;
		}
		return OK;
	}

	private static void fillPart(char[] buffer, String text, int[] lengths, int[] ids, int part, int id) {
		int count = Math.min(text.length(), buffer.length - 1);
		text.getChars(0, count, buffer, 0);
		buffer[count] = 0;
		lengths[part] = count + 1;
		ids[part] = id;
	}

	/** 0..100: twice the longest common subsequence over the summed lengths. */
	private static int similarity(String a, String b) {
		if (a.length() + b.length() == 0) {
			return 0;
		}
		int[][] lcs = new int[a.length() + 1][b.length() + 1];
		for (int i = 1; i <= a.length(); i++) {
			for (int j = 1; j <= b.length(); j++) {
				lcs[i][j] = a.charAt(i - 1) == b.charAt(j - 1) ? lcs[i - 1][j - 1] + 1 : Math.max(lcs[i - 1][j], lcs[i][j - 1]);
			}
		}
		return 200 * lcs[a.length()][b.length()] / (a.length() + b.length());
	}
}
