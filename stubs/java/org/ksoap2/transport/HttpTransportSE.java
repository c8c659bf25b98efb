// Stand-in for ksoap2's HttpTransportSE (not served): posts a SOAP 1.1 envelope over HttpURLConnection.
package org.ksoap2.transport;

import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {
    private final String url;
    /** When set, the last request and reply are kept in requestDump and responseDump. */
    public boolean debug;
    public String requestDump, responseDump;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
        StringWriter w = new StringWriter();
        envelope.write(w);
        byte[] request = w.toString().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setConnectTimeout(20000);
            c.setReadTimeout(20000);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            c.setRequestProperty("SOAPAction", soapAction);
            c.setFixedLengthStreamingMode(request.length);
            try (OutputStream os = c.getOutputStream()) {
                os.write(request);
            }
            int code = c.getResponseCode();
            // A SOAP fault comes back with status 500; any other error status is a transport failure.
            if (code >= 400 && code != 500)
                throw new IOException("HTTP request failed, HTTP status: " + code);
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream is = code >= 400 ? c.getErrorStream() : c.getInputStream()) {
                if (is == null)
                    throw new IOException("HTTP request failed, HTTP status: " + code);
                is.transferTo(reply);
            }
            String response = reply.toString(StandardCharsets.UTF_8);
            // Unlike ksoap2, which fills requestDump and clears responseDump before it sends, this
            // stub sets both only once a reply has been read, so a call that throws leaves the
            // previous dumps in place.
            if (debug) {
                requestDump = w.toString();
                responseDump = response;
            }
            XmlPullParser p = Xml.newPullParser();
            p.setInput(new StringReader(response));
            envelope.parse(p);
        } finally {
            c.disconnect();
        }
    }
}
