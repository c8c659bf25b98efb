// The start command's host (README): runs the app from LauncherActivity under Robolectric against the
// backend stand-in, gives it a device id and one location fix as the device would, and prints each screen
// it reaches with its visible texts. Run by `mvn test -Dtest=StartApp`; the ordinary test run leaves it out by its name.
package carshow.backend;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.online.android.carshow.activity.LauncherActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void run() throws Exception {
		BackendServer server = BackendServer.start(0);
		System.setProperty("carshow.service.url", server.url());
		System.setProperty("norbetor.server.url", "http://127.0.0.1:" + server.port() + "/files/norbetor/");
		System.setProperty("nagrand.server.url", "http://127.0.0.1:" + server.port() + "/bluetooth/");
		try {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
			shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("352099001761481");
			Activity screen = Robolectric.buildActivity(LauncherActivity.class).setup().get();
			print(screen);
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(39.9);
			fix.setLongitude(116.4);
			LocationManager lm = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
			shadowOf(lm).simulateLocation(fix);
			// Follows the screens that the app opens by itself, for up to 30 s of the app's clock.
			for (int step = 0; step < 300; step++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Intent next = shadowOf(screen).getNextStartedActivity();
				if (next != null) {
					screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
					print(screen);
				}
			}
		} finally {
			server.stop();
		}
	}

	private static void print(Activity screen) {
		List<String> texts = new ArrayList<>();
		collect(screen.getWindow().getDecorView(), texts);
		System.out.println("== " + screen.getClass().getSimpleName() + ": " + String.join(" | ", texts));
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown())
			return;
		if (view instanceof MapView) {
			List<String> titles = new ArrayList<>();
			for (Marker marker : ((MapView) view).getMap().getMapScreenMarkers())
				titles.add(marker.getTitle());
			texts.add("markers " + titles);
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}
}
