// Stand-in for ksoap2's SoapSerializationEnvelope (not served): writes a SOAP 1.1 request and reads its reply.
package org.ksoap2.serialization;

import android.util.Xml;

import java.io.IOException;
import java.io.Writer;

import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope {
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public final int version;
    /** .NET style: the request's properties take the method's namespace. */
    public boolean dotNet;
    public Object bodyOut;
    /** The reply: a SoapObject of the response element's children, or a SoapFault. */
    public Object bodyIn;

    public SoapSerializationEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The first property of the reply; throws the fault when the reply is one. */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault)
            throw (SoapFault) bodyIn;
        SoapObject o = (SoapObject) bodyIn;
        return o == null || o.values.isEmpty() ? null : o.values.get(0);
    }

    public void write(Writer out) throws IOException {
        SoapObject o = (SoapObject) bodyOut;
        XmlSerializer xs = Xml.newSerializer();
        xs.setOutput(out);
        xs.startDocument("utf-8", null);
        xs.setPrefix("v", ENV);
        xs.startTag(ENV, "Envelope").startTag(ENV, "Body");
        xs.setPrefix(dotNet ? "" : "n0", o.namespace);
        xs.startTag(o.namespace, o.name);
        for (int i = 0; i < o.names.size(); i++) {
            String ns = dotNet ? o.namespace : "";
            xs.startTag(ns, o.names.get(i)).text(String.valueOf(o.values.get(i))).endTag(ns, o.names.get(i));
        }
        xs.endTag(o.namespace, o.name).endTag(ENV, "Body").endTag(ENV, "Envelope");
        xs.endDocument();
    }

    public void parse(XmlPullParser p) throws IOException, XmlPullParserException {
        bodyIn = null;
        p.nextTag();
        p.require(XmlPullParser.START_TAG, ENV, "Envelope");
        while (p.nextTag() == XmlPullParser.START_TAG && !"Body".equals(p.getName()))
            read(p, true);
        p.require(XmlPullParser.START_TAG, ENV, "Body");
        if (p.nextTag() != XmlPullParser.START_TAG)
            return;
        if (ENV.equals(p.getNamespace()) && "Fault".equals(p.getName())) {
            SoapObject f = (SoapObject) read(p, true);
            bodyIn = new SoapFault(prop(f, "faultcode"), prop(f, "faultstring"));
        } else {
            bodyIn = read(p, true);
        }
    }

    private static String prop(SoapObject o, String name) {
        int i = o.names.indexOf(name);
        return i < 0 ? null : o.values.get(i).toString();
    }

    /** Reads the element at the parser: a SoapObject when it has child elements (or asObject), else its text. */
    private static Object read(XmlPullParser p, boolean asObject) throws IOException, XmlPullParserException {
        SoapObject o = new SoapObject(p.getNamespace(), p.getName());
        StringBuilder text = new StringBuilder();
        while (p.next() != XmlPullParser.END_TAG) {
            if (p.getEventType() == XmlPullParser.START_TAG) {
                String name = p.getName();
                o.addProperty(name, read(p, false));
                asObject = true;
            } else if (p.getEventType() == XmlPullParser.TEXT) {
                text.append(p.getText());
            }
        }
        return asObject ? o : text.toString();
    }
}
