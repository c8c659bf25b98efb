// Stands in for the nagrand BLE positioning server: GET .../beacons?mallId=N answers the map's
// beacon list as the protobuf message BeaconsOfMap of src/main/proto/beacons_of_map.proto (from
// stubs/server/files/nagrand/beacons.json, 404 for an unknown map); a POST (a location) is
// recorded and answered 200.
package carshow.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NagrandHandler implements HttpHandler {
	private static final List<String> POSTS = Collections.synchronizedList(new ArrayList<String>());

	/** The bodies of the location posts, oldest first. */
	public static List<String> posts() {
		return new ArrayList<>(POSTS);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		byte[] reply = new byte[0];
		int status = 404;
		if ("POST".equals(ex.getRequestMethod())) {
			POSTS.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			status = 200;
		} else if (ex.getRequestURI().getPath().endsWith("/beacons")) {
			String query = ex.getRequestURI().getQuery(), mallId = "";
			for (String pair : query == null ? new String[0] : query.split("&"))
				if (pair.startsWith("mallId="))
					mallId = pair.substring(7);
			try {
				JSONObject maps = new JSONObject(new String(Files.readAllBytes(
						Paths.get("stubs/server/files/nagrand/beacons.json")), StandardCharsets.UTF_8));
				JSONArray floors = maps.optJSONArray(mallId);
				if (floors != null) {
					reply = beaconsOfMap(floors);
					status = 200;
				}
			} catch (JSONException e) {
				throw new IOException(e);
			}
		}
		ex.getResponseHeaders().set("Content-Type", "application/x-protobuf");
		ex.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply);
		}
	}

	/** BeaconsOfMap{groups=1: BeaconsOfFloor{floor_id=1, beacons=2: Beacon{uuid=1, major=2, minor=3, geom=4: {x=1, y=2}}}} */
	private static byte[] beaconsOfMap(JSONArray floors) throws JSONException {
		ByteArrayOutputStream map = new ByteArrayOutputStream();
		for (int i = 0; i < floors.length(); i++) {
			JSONObject f = floors.getJSONObject(i);
			ByteArrayOutputStream floor = new ByteArrayOutputStream();
			varintField(floor, 1, f.getLong("floor_id"));
			JSONArray beacons = f.getJSONArray("beacons");
			for (int j = 0; j < beacons.length(); j++) {
				JSONObject b = beacons.getJSONObject(j);
				ByteArrayOutputStream beacon = new ByteArrayOutputStream(), geom = new ByteArrayOutputStream();
				bytesField(beacon, 1, b.getString("uuid").getBytes(StandardCharsets.UTF_8));
				varintField(beacon, 2, b.getInt("major"));
				varintField(beacon, 3, b.getInt("minor"));
				doubleField(geom, 1, b.getDouble("x"));
				doubleField(geom, 2, b.getDouble("y"));
				bytesField(beacon, 4, geom.toByteArray());
				bytesField(floor, 2, beacon.toByteArray());
			}
			bytesField(map, 1, floor.toByteArray());
		}
		return map.toByteArray();
	}

	private static void varint(ByteArrayOutputStream out, long v) {
		for (; (v & ~0x7FL) != 0; v >>>= 7)
			out.write((int) (v & 0x7F) | 0x80);
		out.write((int) v);
	}

	private static void varintField(ByteArrayOutputStream out, int number, long value) {
		varint(out, number << 3);
		varint(out, value);
	}

	private static void doubleField(ByteArrayOutputStream out, int number, double value) {
		varint(out, number << 3 | 1);
		long bits = Double.doubleToLongBits(value);
		for (int i = 0; i < 8; i++)
			out.write((int) (bits >>> 8 * i));
	}

	private static void bytesField(ByteArrayOutputStream out, int number, byte[] bytes) {
		varint(out, number << 3 | 2);
		varint(out, bytes.length);
		out.write(bytes, 0, bytes.length);
	}
}
