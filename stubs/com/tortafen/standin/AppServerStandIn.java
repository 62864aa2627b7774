// Stand-in for the app's web servers (the JSON APIs and the SOAP services): a small loopback HTTP server.
package com.tortafen.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tortafen.utility.encode.TokenEncode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Answers the JSON actions the app posts ({"input_code":pass,"input_datas":[...]}) with
 * {"output_code","output_msg","output_data"}, the path's last segment being the action. It keeps
 * accounts (registered, then logged in through GetPass), and per account the favourites, settings,
 * home/office and trip plans uploaded to it. Data only the real service has (POI details, oil
 * prices, parking, cameras, TMC...) is what putData gave it. Licence, activation, trial and
 * purchase checks, JSON and SOAP, are always refused. The SOAP favourites backup and trip list
 * keep, per Facebook id (the FBID token the app sends), the favourites uploaded and the trips
 * putPlan gave. Other SOAP calls (GeoBotWSClient) get the text putSoapResult gave for their
 * operation, or an empty result. start() sets the app's setting "naviking.server" to this
 * server's address.
 */
public class AppServerStandIn {
	public static final String SERVER_SETTING = "naviking.server";

	static final String[] REFUSED = { "Check_Service_N5Lite", "CHECK_SERVICE_ANDROID", "CHECK_SERVICE_ANDROID_MI",
			"CheckNavi_N5", "Check_Service_Samsung", "Check_Service_Hami3D", "Check_Service_Hami3D_60D",
			"Check_Service_3DLite", "Register_Service_3DQP", "Check_Service_3DQP", "RegisterNFC", "ValidateNFC",
			"CheckDeviceActiveState", "Activate", "ChangeCarNaviLimitDate", "CheckPurchaseVoiceAI" };

	/** SOAP licence, activation and purchase checks: their result is a code, and 0 is the refusal. */
	static final String[] REFUSED_SOAP = { "CheckDeviceActiveState", "CheckPurchaseVoiceAI", "Check_Service_Android",
			"Check_Service_Android_MI", "Get_CarNavi_ActiveCode", "Change_CarNavi_LimitDate",
			"Register_Service_Android_TrywinCar" };

	HttpServer mServer;
	final Map<String, JSONObject> mAccounts = new HashMap<>();
	final Map<String, String> mPassToMember = new HashMap<>();
	final Map<String, String> mCaptchas = new HashMap<>();
	final Map<String, Map<String, Object>> mMemberStore = new HashMap<>();
	final Map<String, Map<String, JSONArray>> mData = new HashMap<>();
	final Map<String, String> mSoapResults = new HashMap<>();
	final Map<String, JSONArray> mFacebookFavorites = new HashMap<>();
	final Map<String, StringBuilder> mFacebookPlans = new HashMap<>();
	final Random mRandom = new Random();
	int mNextPlanId = 1;

	public static AppServerStandIn start() throws IOException {
		AppServerStandIn standIn = new AppServerStandIn();
		standIn.mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		standIn.mServer.createContext("/", standIn::handle);
		standIn.mServer.start();
		System.setProperty(SERVER_SETTING, standIn.getUrl());
		return standIn;
	}

	public String getUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	/** The setting keeps pointing here, so the app's calls then meet a server that is down. */
	public void stop() {
		mServer.stop(0);
	}

	/**
	 * Gives the server the output_data it answers for an action; with a key, only requests whose
	 * input_datas carry that value (e.g. a POI's uk) get it.
	 */
	public synchronized void putData(String action, String key, String outputDataJson) throws JSONException {
		Map<String, JSONArray> byKey = mData.get(action);
		if (byKey == null)
			mData.put(action, byKey = new HashMap<>());
		byKey.put(key == null ? "" : key, new JSONArray(outputDataJson));
	}

	/** Gives the text a SOAP operation (GeoBotWSClient) answers in its <operation>Result element. */
	public synchronized void putSoapResult(String operation, String resultText) {
		mSoapResults.put(operation, resultText);
	}

	/** Puts a trip plan on the server for the Facebook member with the FBID token. */
	public synchronized void putPlan(String fbid, String planId, String planName, String updateTime) {
		mFacebookPlans.computeIfAbsent(fbid, id -> new StringBuilder()).append("<plan planid=\"" + escape(planId)
				+ "\" planname=\"" + escape(planName) + "\" updatetime=\"" + escape(updateTime) + "\"></plan>");
	}

	/** The captcha last sent to this account (what the SMS would carry). */
	public synchronized String getCaptcha(String account) {
		return mCaptchas.get(account);
	}

	void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String action = path.substring(path.lastIndexOf('/') + 1);
		String reply;
		String soapAction = exchange.getRequestHeaders().getFirst("SOAPAction");
		if (soapAction != null) {
			Map<String, String> parameters = soapParameters(read(exchange.getRequestBody()));
			String operation = soapAction.replace("\"", "");
			operation = operation.substring(operation.lastIndexOf('/') + 1);
			String result;
			String more = "";
			synchronized (this) {
				result = parameters.containsKey("FBID") ? facebookMember(operation, parameters) : null;
				if (result == null)
					result = mSoapResults.get(operation);
			}
			if ("CheckNavi".equals(operation)) // "valid,remaining days"
				result = "false,0";
			for (String refused : REFUSED_SOAP)
				if (refused.equals(operation))
					result = "0";
			if ("Register_Service_Android_TrywinCar".equals(operation))
				more = "<Flag_Sucess>false</Flag_Sucess><str_SN_CarNavi></str_SN_CarNavi><str_Active></str_Active>";
			reply = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
					+ "<soap:Body><" + operation + "Response><" + operation + "Result>"
					+ (result == null ? "" : escape(result))
					+ "</" + operation + "Result>" + more + "</" + operation + "Response></soap:Body></soap:Envelope>";
			send(exchange, reply, "text/xml; charset=utf-8");
			return;
		}
		try {
			JSONObject request = new JSONObject(read(exchange.getRequestBody()));
			synchronized (this) {
				JSONObject answer = answer(action, request);
				// Road info (model.navi.CMS) is read as the bare data array.
				reply = "GetRoadInfo".equals(action) ? answer.getJSONArray("output_data").toString() : answer.toString();
			}
		} catch (JSONException e) {
			reply = "{\"output_code\":-1,\"output_msg\":\"\",\"output_data\":[]}";
		}
		send(exchange, reply, "application/json; charset=utf-8");
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	/** A SOAP request's parameters: each element's text by the element's name. */
	static Map<String, String> soapParameters(String body) {
		Map<String, String> parameters = new HashMap<>();
		try {
			KXmlParser parser = new KXmlParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(new StringReader(body));
			String name = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG)
					name = parser.getName();
				else if (event == XmlPullParser.TEXT && name != null)
					parameters.put(name, parser.getText());
				else if (event == XmlPullParser.END_TAG)
					name = null;
			}
		} catch (XmlPullParserException | IOException e) {
			// what was read so far
		}
		return parameters;
	}

	/**
	 * The favourites backup and trip list of the Facebook member the request names, in the app's
	 * formats: an upload answers "1" and stamps each favourite with its UploadTime; the download
	 * answers [{"Favorites": the list}], empty for a member who never uploaded; the trip list is
	 * <plans> with a <plan> for each trip. Null for other operations.
	 */
	String facebookMember(String operation, Map<String, String> parameters) {
		String fbid = parameters.get("FBID");
		try {
			switch (operation) {
			case "UploadFavorites": {
				JSONArray favorites = new JSONArray(parameters.get("Fav_Json"));
				String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
				for (int i = 0; i < favorites.length(); i++)
					favorites.getJSONObject(i).put("UploadTime", time);
				mFacebookFavorites.put(fbid, favorites);
				return "1";
			}
			case "DownloadFavorites":
				return one(new JSONObject().put("Favorites", mFacebookFavorites.getOrDefault(fbid, new JSONArray()).toString())).toString();
			case "GetPlanList":
				return "<plans>" + mFacebookPlans.getOrDefault(fbid, new StringBuilder()) + "</plans>";
			}
		} catch (JSONException e) {
			return "0";
		}
		return null;
	}

	static void send(HttpExchange exchange, String reply, String contentType) throws IOException {
		byte[] body = reply.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int n;
		while ((n = in.read(chunk)) > 0)
			buffer.write(chunk, 0, n);
		return buffer.toString("UTF-8");
	}

	static JSONObject output(int code, String msg, JSONArray data) throws JSONException {
		return new JSONObject().put("output_code", code).put("output_msg", msg).put("output_data", data);
	}

	static JSONArray one(JSONObject obj) {
		return new JSONArray().put(obj);
	}

	JSONObject answer(String action, JSONObject request) throws JSONException {
		for (String refused : REFUSED)
			if (refused.equals(action))
				return output(0, "", new JSONArray());

		JSONArray inputs = request.optJSONArray("input_datas");
		if (inputs == null)
			inputs = new JSONArray();
		JSONObject input = inputs.optJSONObject(0) == null ? new JSONObject() : inputs.optJSONObject(0);
		String account = input.optString("account");

		switch (action) {
		case "GetPass":
			return getPass(input);
		case "CreatePhoneAccount":
			if (mAccounts.containsKey(input.optString("phonenum")))
				return output(-4013, "", new JSONArray());
			input.put("password", plainPassword(input.optString("password")));
			mAccounts.put(input.optString("phonenum"), input);
			return output(1, "", new JSONArray());
		case "CreateLocalPlayAccount":
			mAccounts.put("fb:" + withoutDayCheck(input.optString("openid")), input);
			return output(1, "", new JSONArray());
		case "RegisterPhoneNumber":
		case "CheckAllRegisterStatus":
			return output(mAccounts.containsKey(account) ? -4013 : 1, "", new JSONArray());
		case "SendRegisterCaptcha":
		case "SendForgetPasswordCaptcha":
			if (action.startsWith("SendForget") && !mAccounts.containsKey(account))
				return output(-4007, "", new JSONArray());
			mCaptchas.put(account, String.valueOf(1000 + mRandom.nextInt(9000)));
			return output(1, "", new JSONArray());
		case "CheckRegisterCaptcha":
		case "CheckForgetPasswordCaptcha":
			return output(input.optString("captcha").equals(mCaptchas.get(account)) ? 1 : -4009, "", new JSONArray());
		case "ChangeNewPassword":
			if (!mAccounts.containsKey(account) || !input.optString("captcha").equals(mCaptchas.get(account)))
				return output(-4011, "", new JSONArray());
			mAccounts.get(account).put("password", plainPassword(input.optString("password")));
			return output(1, "", new JSONArray());
		}

		String member = mPassToMember.get(request.optString("input_code"));
		Map<String, Object> store = member == null ? null : mMemberStore.get(member);
		switch (action) {
		case "GetLKUserData":
		case "getLKUserData": // the account system's name for it
			if (member == null || !mAccounts.containsKey(member))
				return output(-2, "", new JSONArray());
			JSONObject user = mAccounts.get(member);
			return output(1, "", one(new JSONObject().put("username", user.optString("username"))
					.put("birthday", user.optString("birthday")).put("sex", user.optString("sex"))
					.put("email", user.optString("email")).put("score", 0)));
		case "UploadFavorites":
		case "DownloadFavorites":
		case "CheckLastFavorites":
		case "NaviKingOption_Upload":
		case "NaviKingOption_Download":
		case "NaviKingOption_HAC_Upload":
		case "NaviKingOption_HAC_Download":
		case "GetUserOptionInfo":
		case "UploadPlan":
		case "GetPlanList":
		case "GetPlanDetail":
		case "CopyPlan":
		case "DeletePlan":
			if (store == null)
				return output(-2, "", new JSONArray());
			return memberAction(action, store, inputs, input);
		}
		return data(action, inputs);
	}

	JSONObject getPass(JSONObject input) throws JSONException {
		String member;
		if ("2".equals(input.optString("sourceid"))) {
			JSONObject user = mAccounts.get(input.optString("account"));
			if (user == null || !TokenEncode.getPhoneID(user.optString("password")).equals(input.optString("password")))
				return output(-4, "", new JSONArray());
			member = input.optString("account");
		} else if (input.has("opid")) {
			member = "fb:" + withoutDayCheck(input.optString("opid"));
		} else {
			member = "did:" + input.optString("did");
		}
		String code = Long.toHexString(mRandom.nextLong());
		mPassToMember.put(code, member);
		if (!mMemberStore.containsKey(member))
			mMemberStore.put(member, new HashMap<String, Object>());
		return output(1, "", one(new JSONObject().put("code", code)));
	}

	/** Facebook ids come as tokens: the id followed by a 7-character day check. */
	static String withoutDayCheck(String token) {
		return token.length() > 7 ? token.substring(0, token.length() - 7) : token;
	}

	/** Registration and password change send the password Base64-encoded. */
	static String plainPassword(String sent) {
		try {
			return new String(java.util.Base64.getMimeDecoder().decode(sent), "UTF-8");
		} catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
			return sent;
		}
	}

	JSONObject memberAction(String action, Map<String, Object> store, JSONArray inputs, JSONObject input)
			throws JSONException {
		long now = System.currentTimeMillis() / 1000;
		@SuppressWarnings("unchecked")
		Map<String, JSONObject> plans = (Map<String, JSONObject>) store.get("plans");
		if (plans == null)
			store.put("plans", plans = new LinkedHashMap<>());
		switch (action) {
		case "UploadFavorites":
			store.put("favorites", input.optString("Fav_Json"));
			store.put("favoritesTime", now);
			return output(1, "", one(new JSONObject().put("lastuploadtime", now)));
		case "DownloadFavorites": {
			JSONObject result = new JSONObject().put("lastuploadtime", store.containsKey("favoritesTime") ? store.get("favoritesTime") : 0);
			// A member who never uploaded gets an empty list.
			result.put("DownloadFavorites", new JSONObject().put("Favorites", store.containsKey("favorites") ? store.get("favorites") : "[]"));
			return output(1, "", one(result));
		}
		case "CheckLastFavorites":
			return output(1, "", lastFavorites(store));
		case "NaviKingOption_Upload":
		case "NaviKingOption_HAC_Upload":
			store.put(action.replace("_Upload", ""), inputs);
			return output(1, "", new JSONArray());
		case "NaviKingOption_Download":
		case "NaviKingOption_HAC_Download": {
			JSONArray saved = (JSONArray) store.get(action.replace("_Download", ""));
			return output(1, "", saved == null ? new JSONArray() : saved);
		}
		case "GetUserOptionInfo": {
			JSONObject result = new JSONObject().put("CheckLastFavorites", lastFavorites(store))
					.put("GetPlanList", planList(plans));
			if (store.containsKey("NaviKingOption"))
				result.put("NaviKingOption_Download", store.get("NaviKingOption"));
			if (store.containsKey("NaviKingOption_HAC"))
				result.put("NaviKingOption_HAC_Download", store.get("NaviKingOption_HAC"));
			return output(1, "", one(result));
		}
		case "UploadPlan": {
			String planId = input.optString("planid");
			if (planId.length() == 0 || !plans.containsKey(planId))
				planId = String.valueOf(mNextPlanId++);
			JSONObject plan = new JSONObject().put("planid", planId).put("host", 1)
					.put("name", input.optString("planname")).put("desc", input.optString("planmemo"))
					.put("status", input.optInt("status")).put("days", input.optInt("days"))
					.put("plandays", input.optInt("days")).put("updatetime_utc", now);
			JSONArray pois = new JSONArray();
			JSONArray points = input.optJSONArray("points");
			for (int i = 0; points != null && i < points.length(); i++) {
				JSONObject point = points.getJSONObject(i);
				pois.put(new JSONObject(point.toString()).put("poiname", point.optString("name")));
			}
			plans.put(planId, plan.put("pois", pois.toString()));
			return output(1, "", one(new JSONObject().put("planid", planId).put("updatetime_utc", now)));
		}
		case "GetPlanList":
			return output(1, "", planList(plans));
		case "GetPlanDetail": {
			JSONArray details = new JSONArray();
			for (int i = 0; i < inputs.length(); i++) {
				JSONObject plan = plans.get(inputs.getJSONObject(i).optString("planid"));
				if (plan != null)
					details.put(plan);
			}
			return output(1, "", details);
		}
		case "CopyPlan": {
			JSONObject plan = plans.get(input.optString("planid"));
			if (plan == null)
				return output(0, "", new JSONArray());
			String planId = String.valueOf(mNextPlanId++);
			plans.put(planId, new JSONObject(plan.toString()).put("planid", planId).put("updatetime_utc", now));
			return output(1, "", one(new JSONObject().put("planid", planId).put("updatetime_utc", now)));
		}
		default: { // DeletePlan
			JSONArray failed = new JSONArray();
			for (int i = 0; i < inputs.length(); i++) {
				String planId = inputs.getJSONObject(i).optString("planid");
				if (plans.remove(planId) == null)
					failed.put(planId);
			}
			return output(1, "", one(new JSONObject().put("del_error", failed)));
		}
		}
	}

	static JSONArray lastFavorites(Map<String, Object> store) throws JSONException {
		JSONObject last = new JSONObject().put("lastuploadtime", store.containsKey("favoritesTime") ? store.get("favoritesTime") : 0);
		if (store.containsKey("favorites"))
			last.put("count", new JSONArray((String) store.get("favorites")).length());
		return one(last);
	}

	static JSONArray planList(Map<String, JSONObject> plans) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject plan : plans.values()) {
			JSONObject item = new JSONObject(plan.toString());
			item.remove("pois");
			list.put(item);
		}
		return list;
	}

	/**
	 * Answers from what putData gave: the entries whose key is a value of the request (values may
	 * list several keys, comma-separated, as the parking and gas station requests do), else the
	 * keyless one.
	 */
	JSONObject data(String action, JSONArray inputs) throws JSONException {
		Map<String, JSONArray> byKey = mData.get(action);
		JSONArray found = new JSONArray();
		for (int i = 0; byKey != null && i < inputs.length(); i++) {
			JSONObject input = inputs.optJSONObject(i);
			for (Iterator<String> keys = input == null ? null : input.keys(); keys != null && keys.hasNext();) {
				for (String key : input.optString(keys.next()).split(",")) {
					JSONArray entries = key.length() == 0 ? null : byKey.get(key);
					for (int j = 0; entries != null && j < entries.length(); j++)
						found.put(entries.get(j));
				}
			}
		}
		if (found.length() == 0 && byKey != null && byKey.containsKey(""))
			found = byKey.get("");
		return output(1, "", found);
	}
}
