/*
 * Stand-in for ksoap2's SoapSerializationEnvelope (stubs/, not the ksoap2 project's code). It
 * writes the outgoing SoapObject as a SOAP 1.1 envelope and reads the reply: the text of the
 * first element inside the body's response element, or a SOAP fault as an exception.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** The request document; properties are written in the call's namespace, as .NET expects. */
	public String write() {
		SoapObject call = (SoapObject) bodyOut;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Header/><v:Body>");
		sb.append('<').append(call.getName()).append(" xmlns=\"")
				.append(escape(call.getNamespace())).append("\">");
		for (Map.Entry<String, Object> p : call.getProperties().entrySet()) {
			sb.append('<').append(p.getKey()).append('>')
					.append(escape(String.valueOf(p.getValue())))
					.append("</").append(p.getKey()).append('>');
		}
		sb.append("</").append(call.getName()).append("></v:Body></v:Envelope>");
		return sb.toString();
	}

	/** Reads a reply envelope into bodyIn: the body's first element. */
	public void parse(InputStream in) throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document doc = factory.newDocumentBuilder().parse(in);
			Element body = (Element) doc.getElementsByTagNameNS(ENV, "Body").item(0);
			bodyIn = body == null ? null : firstElement(body);
		} catch (Exception e) {
			throw new IOException("bad SOAP reply: " + e.getMessage(), e);
		}
	}

	public Object getResponse() throws IOException {
		Element response = (Element) bodyIn;
		if (response == null) {
			throw new IOException("empty SOAP body");
		}
		if ("Fault".equals(response.getLocalName())) {
			throw new IOException("SOAP fault: " + response.getTextContent());
		}
		Element result = firstElement(response);
		return result == null ? null : result.getTextContent();
	}

	private static Element firstElement(Element parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;");
	}
}
