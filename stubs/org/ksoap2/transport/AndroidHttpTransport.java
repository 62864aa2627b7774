// Stand-in for kSOAP2's AndroidHttpTransport (the SOAP library is not served on Maven Central).
package org.ksoap2.transport;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts the envelope over HTTP and reads the reply into it. The app's setting "naviking.server"
 * (see com.tortafen.web.WebItem) replaces the scheme and host of the URL.
 */
public class AndroidHttpTransport {
	final String url;
	public String responseDump = "";

	public AndroidHttpTransport(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
		String target = url;
		String server = System.getProperty("naviking.server");
		if (server != null && server.length() > 0) {
			int hostStart = target.indexOf("://") + 3;
			int pathStart = target.indexOf('/', hostStart);
			target = server.replaceAll("/+$", "") + (pathStart < 0 ? "/" : target.substring(pathStart));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
		connection.setConnectTimeout(20000);
		connection.setReadTimeout(20000);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
		connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		OutputStream out = connection.getOutputStream();
		out.write(envelope.write().getBytes("UTF-8"));
		out.close();
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int n;
		while (in != null && (n = in.read(chunk)) > 0)
			buffer.write(chunk, 0, n);
		// The reply is always kept here, whereas kSOAP2 fills responseDump only when its debug
		// flag is set.
		responseDump = buffer.toString("UTF-8");
		KXmlParser parser = new KXmlParser();
		parser.setFeature(KXmlParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(new StringReader(responseDump));
		envelope.parse(parser);
	}
}
