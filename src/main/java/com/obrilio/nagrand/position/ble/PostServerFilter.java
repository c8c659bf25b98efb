/*
 * An OnLocationFilter that also reports positions: each fix that passes is sent as JSON to a
 * server on a Handler's thread, and the filter's answer never waits for the network.
 */
package com.obrilio.nagrand.position.ble;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.obrilio.nagrand.geos.Coordinate;
import com.obrilio.nagrand.position.PositioningManager;
import com.obrilio.nagrand.position.ble.utils.BleLocation;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Drops a fix at the same point as the previous one; posts every other fix to the server (JSON:
 * appKey, packageName, x, y, time) on the given handler's thread. The server URL is the
 * nagrand.server.url setting, by default the one given.
 */
public class PostServerFilter implements PositioningManager.OnLocationFilter<BleLocation> {
    private final String url;
    private final Context context;
    private final String appKey;
    private final Handler handler;

    public PostServerFilter(String url, Context context, String appKey, Handler handler) {
        // A nagrand.server.url system property, if set, overrides the url passed in.
        this.url = System.getProperty("nagrand.server.url", url);
        this.context = context;
        this.appKey = appKey;
        this.handler = handler;
    }

    @Override
    public boolean filter(BleLocation oldLocation, BleLocation newLocation) {
        Coordinate now = newLocation.getPoint().getCoordinate();
        // On the first fix there is no old location, so it is always posted.
        Coordinate before = oldLocation == null ? null : oldLocation.getPoint().getCoordinate();
        // Doubles are compared exactly, so a fix that differs from the last one by any amount is
        // posted.
        if (before != null && before.getX() == now.getX() && before.getY() == now.getY()) {
            return true;
        }
        try {
            // time is when the filter ran, not when the post is sent. If building the JSON fails,
            // the error is only logged and the fix is still passed on.
            post(new JSONObject().put("appKey", appKey).put("packageName", context.getPackageName())
                    .put("x", now.getX()).put("y", now.getY()).put("time", System.currentTimeMillis()).toString());
        } catch (JSONException e) {
            Log.e("PostServerFilter", "location not posted", e);
        }
        return false;
    }

    private void post(final String body) {
        // The request runs on whichever thread the given handler's Looper belongs to, one post at
        // a time in queue order.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                    }
                    // Reading the response code makes the request actually go out and waits for
                    // the server; the response body is never read.
                    connection.getResponseCode();
                    connection.disconnect();
                } catch (IOException e) {
                    // A failed post is logged and lost: nothing retries it, and on this path the
                    // connection is not disconnected.
                    Log.e("PostServerFilter", "location not posted", e);
                }
            }
        });
    }
}
