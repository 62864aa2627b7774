// Stand-in for kSOAP2's SoapSerializationEnvelope: writes the request XML and reads the reply body.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Map;

public class SoapSerializationEnvelope extends SoapEnvelope {
	public boolean dotNet;
	public Element[] headerOut;
	public Object bodyIn;
	Object bodyOut;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** The first property of the reply, e.g. the text of the operation's Result element. */
	public Object getResponse() {
		// A SOAP Fault comes back here as its first child, whereas kSOAP2 throws SoapFault.
		if (!(bodyIn instanceof SoapObject) || ((SoapObject) bodyIn).properties().isEmpty())
			return null;
		return ((SoapObject) bodyIn).properties().values().iterator().next();
	}

	public String write() throws IOException {
		StringWriter writer = new StringWriter();
		KXmlSerializer xml = new KXmlSerializer();
		xml.setOutput(writer);
		xml.startDocument("utf-8", null);
		xml.setPrefix("soap", ENV);
		xml.startTag(ENV, "Envelope");
		xml.startTag(ENV, "Header");
		if (headerOut != null)
			for (Element header : headerOut)
				if (header != null)
					header.write(xml);
		xml.endTag(ENV, "Header");
		xml.startTag(ENV, "Body");
		SoapObject request = (SoapObject) bodyOut;
		xml.setPrefix("", request.getNamespace());
		xml.startTag(request.getNamespace(), request.getName());
		// dotNet is never read: properties always take the operation's namespace, which kSOAP2
		// does only when dotNet is set.
		for (Map.Entry<String, Object> property : request.properties().entrySet()) {
			xml.startTag(request.getNamespace(), property.getKey());
			xml.text(String.valueOf(property.getValue()));
			xml.endTag(request.getNamespace(), property.getKey());
		}
		xml.endTag(request.getNamespace(), request.getName());
		xml.endTag(ENV, "Body");
		xml.endTag(ENV, "Envelope");
		xml.endDocument();
		return writer.toString();
	}

	/** Reads the element after soap:Body into bodyIn. */
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG && "Body".equals(parser.getName())) {
				if (parser.nextTag() == XmlPullParser.START_TAG)
					bodyIn = readElement(parser);
				return;
			}
		}
	}

	static Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
		SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
		StringBuilder text = new StringBuilder();
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() == XmlPullParser.START_TAG)
				object.addProperty(parser.getName(), readElement(parser));
			else if (parser.getEventType() == XmlPullParser.TEXT)
				text.append(parser.getText());
		}
		if (!object.properties().isEmpty())
			return object;
		// Text comes back as a String rather than kSOAP2's SoapPrimitive, though its toString
		// gives the same text.
		return text.length() > 0 ? text.toString() : "anyType{}";
	}
}
