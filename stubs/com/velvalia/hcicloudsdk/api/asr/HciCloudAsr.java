// Stand-in for the HCI cloud speech SDK's ASR engine (absent, with its cloud): it takes the 16-bit PCM it is handed, reads the utterance that the non-zero samples carry as UTF-8 text (zero samples are silence), and answers a local-grammar capkey with the closest sentence of the loaded grammar and a cloud capkey with the text.
package com.velvalia.hcicloudsdk.api.asr;

import com.velvalia.hcicloudsdk.common.Session;
import com.velvalia.hcicloudsdk.common.asr.AsrConfig;
import com.velvalia.hcicloudsdk.common.asr.AsrGrammarId;
import com.velvalia.hcicloudsdk.common.asr.AsrInitParam;
import com.velvalia.hcicloudsdk.common.asr.AsrRecogItem;
import com.velvalia.hcicloudsdk.common.asr.AsrRecogResult;
import com.velvalia.hcicloudsdk.common.asr.VoiceCheckResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HciCloudAsr {
	private static final int OK = 0;
	private static final int ERR_PARAM_INVALID = 1;
	private static final int ERR_SESSION_IN_USE = 18;
	private static final int ERR_NOT_INIT = 200;
	private static final int ERR_ALREADY_INIT = 201;
	private static final int ERR_CAPKEY_NOT_INIT = 202;
	private static final int ERR_SESSION_INVALID = 203;
	private static final int ERR_GRAMMAR_INVALID = 204;
	private static final int CONTINUE = 211;
	private static final int VOICE_END = 214;
	private static final int BYTES_PER_MS = 32; // pcm16k16bit

	private static String sInitCapKeys;
	private static final Map<Integer, List<String>> sGrammars = new HashMap<Integer, List<String>>();
	private static final Map<Integer, SessionState> sSessions = new HashMap<Integer, SessionState>();

	private static class SessionState {
		final AsrConfig config = new AsrConfig();
		final ByteArrayOutputStream voice = new ByteArrayOutputStream();
		int silentBytes;
	}

	public static synchronized int hciAsrInit(String config) {
		if (sInitCapKeys != null) {
			return ERR_ALREADY_INIT;
		}
		AsrInitParam param = new AsrInitParam();
		param.parseStringConfig(config);
		if (param.getParam("initCapKeys") == null) {
			return ERR_PARAM_INVALID;
		}
		sInitCapKeys = param.getParam("initCapKeys");
		return OK;
	}

	public static synchronized int hciAsrRelease() {
		if (sInitCapKeys == null) {
			return ERR_NOT_INIT;
		}
		if (!sSessions.isEmpty()) {
			return ERR_SESSION_IN_USE;
		}
		sInitCapKeys = null;
		sGrammars.clear();
		return OK;
	}

	public static synchronized int hciAsrLoadGrammar(String config, String grammarData, AsrGrammarId grammarId) {
		if (sInitCapKeys == null) {
			return ERR_NOT_INIT;
		}
		AsrConfig grammarConfig = new AsrConfig();
		grammarConfig.parseStringConfig(config);
		List<String> sentences = parseGrammar(grammarConfig.getParam("grammarType"), grammarData);
		if (sentences.isEmpty()) {
			return ERR_GRAMMAR_INVALID;
		}
		sGrammars.put(grammarId.getGrammarId(), sentences);
		return OK;
	}

	public static synchronized int hciAsrUnloadGrammar(AsrGrammarId grammarId) {
		return sGrammars.remove(grammarId.getGrammarId()) == null ? ERR_GRAMMAR_INVALID : OK;
	}

	public static synchronized int hciAsrSessionStart(String config, Session session) {
		if (sInitCapKeys == null) {
			return ERR_NOT_INIT;
		}
		SessionState state = new SessionState();
		state.config.parseStringConfig(config);
		String capKey = state.config.getParam("capKey");
		if (capKey == null || !sInitCapKeys.contains(capKey)) {
			return ERR_CAPKEY_NOT_INIT;
		}
		sSessions.put(session.getSessionId(), state);
		return OK;
	}

	public static synchronized int hciAsrSessionStop(Session session) {
		return sSessions.remove(session.getSessionId()) == null ? ERR_SESSION_INVALID : OK;
	}

	public static int hciAsrConfirm(Session session, String result) {
		return sSessions.containsKey(session.getSessionId()) ? OK : ERR_SESSION_INVALID;
	}

	/** Keeps the voiced part of each block: state 1 once voice has begun, 0 before. */
	public static int hciAsrVoiceCheck(Session session, int flag, byte[] data, String config, VoiceCheckResult result) {
		if (!sSessions.containsKey(session.getSessionId())) {
			return ERR_SESSION_INVALID;
		}
		// Silence here is only a sample whose two bytes are exactly zero; any other value, however
		// quiet, counts as voice, unlike the SDK's voice detection, which judges the sound itself.
		byte[] voiced = voicedBytes(data, data.length);
		result.addChecked(voiced, (voiced.length > 0 || result.getVoiceData().length > 0) ? 1 : 0);
		return OK;
	}

	/**
	 * Realtime sessions take the audio in chunks (CONTINUE, or VOICE_END once the voice is followed by
	 * vadTail ms of silence) and recognise on a null chunk; other sessions recognise the chunk at once.
	 */
	public static int hciAsrRecog(Session session, byte[] audio, String config, String grammar, AsrRecogResult result) {
		SessionState state;
		AsrConfig recogConfig = new AsrConfig();
		synchronized (HciCloudAsr.class) {
			state = sSessions.get(session.getSessionId());
			if (state == null) {
				return ERR_SESSION_INVALID;
			}
			recogConfig.parseStringConfig(state.config.getStringConfig());
			AsrConfig callConfig = new AsrConfig();
			callConfig.parseStringConfig(config);
			for (String pair : callConfig.getStringConfig().split(",")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					recogConfig.addParam(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
		}
		String realtime = recogConfig.getParam("realtime");
		boolean isRealtime = "yes".equals(realtime) || "rt".equals(realtime);
		if (audio != null) {
			addAudio(state, audio);
			if (isRealtime) {
				int vadTail = parseInt(recogConfig.getParam("vadTail"), 0);
				// The end of speech is found by counting exactly-zero samples at 32 bytes a
				// millisecond: with vadTail 500, VOICE_END needs 16000 zero bytes in a row after
				// some voice, and one non-zero sample resets the count.
				if (vadTail > 0 && state.voice.size() > 0 && state.silentBytes >= vadTail * BYTES_PER_MS) {
					return VOICE_END;
				}
				return CONTINUE;
			}
		}
		String utterance = new String(state.voice.toByteArray(), StandardCharsets.UTF_8).trim();
		state.voice.reset();
		state.silentBytes = 0;
		ArrayList<AsrRecogItem> items = new ArrayList<AsrRecogItem>();
		if (utterance.length() > 0) {
			String capKey = recogConfig.getParam("capKey");
			if (capKey != null && capKey.contains("local")) {
				List<String> sentences;
				synchronized (HciCloudAsr.class) {
					if ("id".equals(recogConfig.getParam("grammarType"))) {
						sentences = sGrammars.get(parseInt(recogConfig.getParam("grammarId"), -1));
					} else {
						sentences = parseGrammar(recogConfig.getParam("grammarType"), grammar);
					}
				}
				if (sentences == null || sentences.isEmpty()) {
					return ERR_GRAMMAR_INVALID;
				}
				String best = null;
				int bestScore = 0;
				// The closest sentence is chosen by text similarity alone, so any utterance
				// sharing one character with a grammar sentence is answered with a score, where
				// the SDK matches the sound against the grammar.
				for (String sentence : sentences) {
					int score = similarity(utterance, sentence);
					if (score > bestScore) {
						best = sentence;
						bestScore = score;
					}
				}
				if (best != null) {
					items.add(new AsrRecogItem(best, bestScore));
				}
			} else {
				try {
					items.add(new AsrRecogItem(new JSONObject().put("result", utterance).toString(), 100));
				} catch (JSONException e) {
					return ERR_PARAM_INVALID;
				}
			}
		}
		result.setRecogItemList(items);
		return OK;
	}

	private static void addAudio(SessionState state, byte[] audio) {
		for (int i = 0; i + 1 < audio.length; i += 2) {
			if (audio[i] == 0 && audio[i + 1] == 0) {
				state.silentBytes += 2;
			} else {
				state.voice.write(audio[i]);
				state.voice.write(audio[i + 1]);
				state.silentBytes = 0;
			}
		}
	}

	private static byte[] voicedBytes(byte[] audio, int length) {
		ByteArrayOutputStream voiced = new ByteArrayOutputStream();
		for (int i = 0; i + 1 < length; i += 2) {
			if (audio[i] != 0 || audio[i + 1] != 0) {
				voiced.write(audio[i]);
				voiced.write(audio[i + 1]);
			}
		}
		return voiced.toByteArray();
	}

	private static int parseInt(String value, int defaultValue) {
		try {
			return Integer.parseInt(value.trim());
		} catch (RuntimeException e) {
			return defaultValue;
		}
	}

	/** 0..100: twice the longest common subsequence over the summed lengths. */
	private static int similarity(String a, String b) {
		int[][] lcs = new int[a.length() + 1][b.length() + 1];
		for (int i = 1; i <= a.length(); i++) {
			for (int j = 1; j <= b.length(); j++) {
				lcs[i][j] = a.charAt(i - 1) == b.charAt(j - 1) ? lcs[i - 1][j - 1] + 1 : Math.max(lcs[i - 1][j], lcs[i][j - 1]);
			}
		}
		return 200 * lcs[a.length()][b.length()] / (a.length() + b.length());
	}

	/** A "wordlist" grammar holds one sentence a line; a "jsgf" one is expanded from its public rule. */
	private static List<String> parseGrammar(String grammarType, String grammarData) {
		List<String> sentences = new ArrayList<String>();
		if (grammarData == null) {
			return sentences;
		}
		if (!"jsgf".equalsIgnoreCase(grammarType)) {
			for (String line : grammarData.split("\n")) {
				if (line.trim().length() > 0) {
					sentences.add(line.trim());
				}
			}
			return sentences;
		}
		Map<String, String[]> rules = new LinkedHashMap<String, String[]>();
		String root = null;
		for (String statement : grammarData.split(";")) {
			String body = statement.trim();
			if (body.startsWith("#JSGF") || body.startsWith("grammar") || !body.contains("=")) {
				continue;
			}
			boolean isPublic = body.startsWith("public");
			if (isPublic) {
				body = body.substring("public".length()).trim();
			}
			int eq = body.indexOf('=');
			String name = body.substring(0, eq).trim();
			rules.put(name, body.substring(eq + 1).replace("\n", "").split("\\|"));
			if (isPublic && root == null) {
				root = name;
			}
		}
		if (root != null) {
			expand(rules, rules.get(root), sentences, 0);
		}
		return sentences;
	}

	private static final Pattern RULE_REFERENCE = Pattern.compile("<[^<>]+>");

	private static void expand(Map<String, String[]> rules, String[] alternatives, List<String> out, int depth) {
		// Only | alternatives and <rule> references are expanded, up to 8 levels deep; other JSGF
		// syntax, such as [optional] parts, repeats or tags, stays in the sentence text as
		// written.
		if (alternatives == null || depth > 8) {
			return;
		}
		for (String alternative : alternatives) {
			String text = alternative.trim();
			Matcher matcher = RULE_REFERENCE.matcher(text);
			if (!matcher.find()) {
				if (text.length() > 0) {
					out.add(text);
				}
				continue;
			}
			List<String> inner = new ArrayList<String>();
			expand(rules, rules.get(matcher.group()), inner, depth + 1);
			String[] withReference = new String[inner.size()];
			for (int i = 0; i < inner.size(); i++) {
				withReference[i] = text.substring(0, matcher.start()) + inner.get(i) + text.substring(matcher.end());
			}
			expand(rules, withReference, out, depth + 1);
		}
	}
}
