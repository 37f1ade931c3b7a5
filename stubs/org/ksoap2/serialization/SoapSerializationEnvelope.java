// Replacement for ksoap2's SoapSerializationEnvelope (see org.ksoap2.SoapEnvelope): writes the
// request envelope, document/literal, and reads the text of the answer's result element.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** .NET (ASMX) style: the parameters are qualified with the method's namespace, without types. */
    public boolean dotNet;
    private SoapObject bodyOut;
    private String response;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }

    /**
     * Gives the result's text as a plain String, or null when the response element holds no
     * element, where ksoap2 returns a SoapPrimitive or SoapObject.
     */
    public Object getResponse() {
        return response;
    }

    public String write() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"")
            .append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"")
            .append(envelopeNamespace()).append("\"><soap:Body>");
        xml.append("<n0:").append(bodyOut.name).append(" xmlns:n0=\"").append(escape(bodyOut.namespace)).append("\">");
        for (String[] property : bodyOut.properties) {
            String tag = dotNet ? "n0:" + property[0] : property[0];
            xml.append('<').append(tag);
            if (!dotNet) {
                // Every parameter is typed xsd:string here, where ksoap2 writes the xsi:type of
                // each value's own class.
                xml.append(" xsi:type=\"xsd:string\"");
            }
            xml.append('>').append(escape(property[1])).append("</").append(tag).append('>');
        }
        xml.append("</n0:").append(bodyOut.name).append("></soap:Body></soap:Envelope>");
        return xml.toString();
    }

    /** Reads the answer: the text of the first element inside the method's response element. */
    public void parse(InputStream in) throws IOException {
        Element body;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element root = factory.newDocumentBuilder().parse(in).getDocumentElement();
            body = (Element) root.getElementsByTagNameNS(envelopeNamespace(), "Body").item(0);
        } catch (Exception e) {
            throw new IOException("Unreadable SOAP answer: " + e);
        }
        Element answer = body == null ? null : firstElement(body);
        if (answer == null) {
            throw new IOException("Empty SOAP body");
        }
        if ("Fault".equals(answer.getLocalName())) {
            throw new IOException("SOAP fault: " + answer.getTextContent().trim());
        }
        Element result = firstElement(answer);
        response = result == null ? null : result.getTextContent();
    }

    private static Element firstElement(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
