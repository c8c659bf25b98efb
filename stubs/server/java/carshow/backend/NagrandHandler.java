// Stands in for the nagrand BLE positioning server: GET .../beacons?mallId=N answers the map's
// beacon list as the protobuf message BeaconsOfMap of src/main/proto/beacons_of_map.proto (from
// stubs/server/files/nagrand/beacons.json, 404 for an unknown map); a POST (a location) is
// recorded and answered 200.
package carshow.backend;

import com.obrilio.nagrand.position.ble.model.BeaconsOfMapProtobuf.BeaconsOfMap;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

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
	/**
	 * The list is static, so posts from every handler instance end up here. It is synchronized
	 * because posts() copies it from other threads.
	 */
	private static final List<String> POSTS = Collections.synchronizedList(new ArrayList<String>());

	/** The bodies of the location posts, oldest first. */
	public static List<String> posts() {
		return new ArrayList<>(POSTS);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		// Every request that is neither a POST nor a known beacons map keeps this empty 404 reply.
		byte[] reply = new byte[0];
		int status = 404;
		if ("POST".equals(ex.getRequestMethod())) {
			POSTS.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			status = 200;
		} else if (ex.getRequestURI().getPath().endsWith("/beacons")) {
			String query = ex.getRequestURI().getQuery(), mallId = "";
			// The query is not URL-decoded, and the last mallId pair wins. Without a mallId the
			// key is "", which finds a map only if beacons.json has such a key.
			for (String pair : query == null ? new String[0] : query.split("&"))
				if (pair.startsWith("mallId="))
					mallId = pair.substring(7);
			try {
				// The JSON file is read again on each beacons request, relative to the working
				// directory.
				JSONObject maps = new JSONObject(new String(Files.readAllBytes(
						Paths.get("stubs/server/files/nagrand/beacons.json")), StandardCharsets.UTF_8));
				JSONArray floors = maps.optJSONArray(mallId);
				if (floors != null) {
					reply = beaconsOfMap(floors);
					status = 200;
				}
			} catch (JSONException e) {
				// Malformed JSON, or a floor or beacon missing a field that beaconsOfMap reads,
				// surfaces as an IOException from handle().
				throw new IOException(e);
			}
		}
		ex.getResponseHeaders().set("Content-Type", "application/x-protobuf");
		// A length of -1 tells HttpServer there is no body, so the 404 and POST replies send only
		// headers.
		ex.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply);
		}
	}

	/**
	 * Each floor object becomes one group carrying floor_id. Each beacon in that floor becomes an
	 * entry with uuid, major and minor, and its x and y go into the geom sub-message.
	 */
	private static byte[] beaconsOfMap(JSONArray floors) throws JSONException {
		BeaconsOfMap.Builder map = BeaconsOfMap.newBuilder();
		for (int i = 0; i < floors.length(); i++) {
			JSONObject f = floors.getJSONObject(i);
			BeaconsOfMap.BeaconsOfFloor.Builder floor = map.addGroupsBuilder().setFloorId(f.getLong("floor_id"));
			JSONArray beacons = f.getJSONArray("beacons");
			for (int j = 0; j < beacons.length(); j++) {
				JSONObject b = beacons.getJSONObject(j);
				floor.addBeaconsBuilder().setUuid(b.getString("uuid")).setMajor(b.getInt("major")).setMinor(b.getInt("minor"))
						.getGeomBuilder().setX(b.getDouble("x")).setY(b.getDouble("y"));
			}
		}
		return map.build().toByteArray();
	}
}
