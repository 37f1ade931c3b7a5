// Replacement for ksoap2's AndroidHttpTransport (see org.ksoap2.SoapEnvelope): posts the envelope
// to the service's URL over java.net.HttpURLConnection, with its SOAPAction, and reads the answer.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class AndroidHttpTransport {
    private final String url;

    public AndroidHttpTransport(String url) {
        this.url = url;
    }

    /**
     * Declares only IOException, where ksoap2's call also declares XmlPullParserException; here an
     * unreadable answer comes as an IOException from parse.
     */
    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
        byte[] request = envelope.write().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            if (envelope.version == SoapEnvelope.VER12) {
                conn.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8; action=\"" + soapAction + "\"");
            } else {
                conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
                conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            }
            conn.setFixedLengthStreamingMode(request.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(request);
            }
            // A fault comes with status 500 and is read from the error stream
            InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                throw new IOException("HTTP " + conn.getResponseCode() + " from " + url);
            }
            try (InputStream answer = in) {
                envelope.parse(answer);
            }
        } finally {
            conn.disconnect();
        }
    }
}
