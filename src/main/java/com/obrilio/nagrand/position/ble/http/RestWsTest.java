/*
 * Downloads a mall's beacon list as raw bytes over HTTP GET. The request runs on its own thread,
 * and the result is handed to the main thread as exactly one call: onComplete with the body, or
 * onError with the status code.
 */
package com.obrilio.nagrand.position.ble.http;

import android.content.Context;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Downloads a map's beacon list, the BeaconsOfMap protobuf message, off the calling thread; the
 * callback runs on the context's main thread.
 */
public class RestWsTest {

    /** Base URL of the beacon service; null means the nagrand.server.url setting. */
    public static String PROTOBUF_URL = null;

    static String baseUrl() {
        // The order is PROTOBUF_URL, then the system property, then the default; whichever is used
        // must end with a slash, since the path is added to it directly.
        return PROTOBUF_URL != null ? PROTOBUF_URL
                : System.getProperty("nagrand.server.url", "http://location.example/bluetooth/");
    }

    public static void get(Context context, long mallId, String appKey, final RequestCallBack2 callBack)
            throws IOException {
        // For example, mallId 42 and appKey "a b" give baseUrl()+"beacons?mallId=42&appKey=a+b"; a
        // null appKey sends an empty value.
        final String url = baseUrl() + "beacons?mallId=" + mallId + "&appKey="
                + URLEncoder.encode(appKey == null ? "" : appKey, "UTF-8");
        // Built on the calling thread but tied to the main Looper, so the callback always runs on
        // the main thread.
        final Handler handler = new Handler(context.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays -1 when the connection fails before any response, so onError(-1) means no
                // HTTP status was received.
                int status = -1;
                byte[] body = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    status = connection.getResponseCode();
                    // Only a 200 response is read. Any other code leaves body null and leads to
                    // onError with that code, while a 200 with an empty body still calls
                    // onComplete with an empty array.
                    if (status == HttpURLConnection.HTTP_OK) {
                        body = readAll(connection.getInputStream());
                    }
                    connection.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final int code = status;
                final byte[] bytes = body;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bytes != null) {
                            callBack.onComplete(bytes);
                        } else {
                            callBack.onError(code);
                        }
                    }
                });
            }
        }, "beacon_list").start();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at end of stream; with a non-empty buffer it never returns 0, so the
        // loop ends only at that point.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
