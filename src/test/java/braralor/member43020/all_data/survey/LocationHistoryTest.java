/*
 * Tests the location history map against a local VendorServer that answers from files in a temp
 * folder: a history JSON and a list of saved locations. The screen places one marker for each
 * location it gets back and moves the camera to the last one; when the server cannot be reached,
 * it shows a toast instead. setUp activates the survey module and gives the phone a fixed device
 * id, and the saved locations are filtered by app and device. The proxy is cleared after every
 * test, whether or not a server was started.
 */
package braralor.member43020.all_data.survey;

import static braralor.member43020.all_data.TestData.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.telephony.TelephonyManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import braralor.member43020.all_data.R;
import braralor.member43020.all_data.TestData;
import vendorserver.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class LocationHistoryTest {

	private VendorServer server;

	@Before
	public void setUp() throws Exception {
		TestData.activatedApp("is_survey");
		Application app = (Application) TestData.context();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// This device id matches one saved location, so that location becomes a marker and the
		// other device's does not.
		shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setDeviceId("358240051111110");
	}

	private void startServer(File folder) throws Exception {
		server = new VendorServer(folder).start(0);
		VendorServer.setJvmHttpProxy(server.getPort());
	}

	@After
	public void tearDown() {
		if (server != null)
			server.stop();
		// The proxy is cleared even when no server was started, so a stopped server's proxy cannot
		// affect later tests.
		VendorServer.clearJvmHttpProxy();
	}

	private static GoogleMap open() throws Exception {
		ViewLocationHistoryActivity screen = Robolectric.buildActivity(ViewLocationHistoryActivity.class).setup().get();
		GoogleMap map = ((SupportMapFragment) screen.getFragmentManager().findFragmentById(R.id.googleMap)).getMap();
		// Waits until the camera has moved or a toast has appeared, so the same helper serves both
		// the success and the failure test.
		waitFor(() -> map.getCameraTarget() != null || ShadowToast.getLatestToast() != null);
		return map;
	}

	private static void write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void showsOneMarkerPerLocationAndMovesCameraToTheLast() throws Exception {
		File folder = Files.createTempDirectory("vendor").toFile();
		// The history holds one point, which becomes the first marker.
		write(new File(folder, "location_history.json"), "[{\"latitude\":18.52,\"longitude\":73.85,\"updated_datetime\":\"2024-05-01 10:00\"}]");
		// Locations recorded earlier through SaveSurveyLocation: one of this app and device, one of another device.
		write(new File(folder, "saved_locations.txt"),
				"{\"appId\":\"1001\",\"deviceId\":\"358240051111110\",\"latitude\":18.53,\"longitude\":73.86,\"updated_datetime\":\"2024-05-01 11:30\"}\n"
				+ "{\"appId\":\"1001\",\"deviceId\":\"999\",\"latitude\":19.0,\"longitude\":72.8,\"updated_datetime\":\"2024-05-01 12:00\"}\n");
		startServer(folder);
		GoogleMap map = open();
		// Two markers: the history point first, then this device's saved point; the other device's
		// entry is left out.
		assertEquals(2, map.getMarkers().size());
		assertEquals("2024-05-01 10:00", map.getMarkers().get(0).getTitle());
		assertEquals(new LatLng(18.53, 73.86), map.getMarkers().get(1).getPosition());
		assertEquals("2024-05-01 11:30", map.getMarkers().get(1).getTitle());
		// The camera targets the last marker at zoom 16.
		assertEquals(new LatLng(18.53, 73.86), map.getCameraTarget());
		assertEquals(16f, map.getCameraZoom(), 0f);
	}

	@Test
	public void noAnswerFromControlPanelSaysCheckInternet() throws Exception {
		// Starting and then stopping the server leaves the proxy pointing at a closed port, so the
		// request fails.
		startServer(Files.createTempDirectory("vendor").toFile());
		server.stop();
		GoogleMap map = open();
		assertEquals("Please Check Your Internet", ShadowToast.getTextOfLatestToast());
		assertTrue(map.getMarkers().isEmpty());
	}
}
