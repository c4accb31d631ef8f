/*
 * Tests SplashScreen's start-up work: creating the database on a first start, loading the selected
 * language's labels, showing a splash image from external storage, and asking again for
 * permissions when the dialog was dismissed. Where a test needs the splash to go on, permissions
 * are granted on the application before it starts. TestData.waitFor then runs the main looper
 * until the splash finishes and no AsyncTask is left, so the database and labels are in place when
 * checked.
 */
package braralor.member43020.all_data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import braralor.member43020.all_data.activation.Activation;
import braralor.member43020.all_data.db.DBConnection;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashCreatesDatabaseLoadsLabelsAndOpensActivation() throws Exception {
		Application app = (Application) TestData.context();
		// A throwaway SplashScreen instance is made only to read its permisionsRequired list.
		shadowOf(app).grantPermissions(new SplashScreen().permisionsRequired);
		File dbFile = app.getDatabasePath(DBConnection.DB_NAME);
		assertFalse(dbFile.exists());
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// waitFor also lets the splash's AsyncTasks end, so database creation and label loading
		// have completed before the checks below.
		TestData.waitFor(splash::isFinishing);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(Activation.class.getName(), next.getComponent().getClassName());
		assertTrue(dbFile.exists());
		// The labels land in BaseActivity's static braralorLabels map.
		assertEquals("Search", BaseActivity.braralorLabels.get("search"));
	}

	@Test
	public void laterStartShowsTheSplashImageFromExternalStorageAndKeepsTheDatabase() throws Exception {
		TestData.activatedApp();
		Application app = (Application) TestData.context();
		shadowOf(app).grantPermissions(new SplashScreen().permisionsRequired);
		// Without the image file, the splash layout keeps a plain colour background.
		View plain = Robolectric.buildActivity(SplashScreen.class).setup().get().findViewById(R.id.splashlayout);
		assertTrue(plain.getBackground() instanceof ColorDrawable);

		File image = new File(Environment.getExternalStorageDirectory(), "election/.1001/splash.png");
		assertTrue(image.getParentFile().mkdirs());
		// A 36 by 64 image, so the sizes checked below prove that the background was decoded from
		// this file.
		ImageIO.write(new BufferedImage(36, 64, BufferedImage.TYPE_INT_RGB), "png", image);
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		BitmapDrawable shown = (BitmapDrawable) splash.findViewById(R.id.splashlayout).getBackground();
		assertEquals(36, shown.getBitmap().getWidth());
		assertEquals(64, shown.getBitmap().getHeight());

		TestData.waitFor(splash::isFinishing);
		assertEquals(Activation.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// activated is still 1, so the later start kept the existing database instead of creating
		// a new one.
		assertEquals("1", TestData.value("SELECT activated FROM activation"));
	}

	@Test
	public void dismissedPermissionDialogIsAskedAgain() throws Exception {
		Application app = (Application) TestData.context();
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		try {
			ShadowActivity.PermissionsRequest first = shadowOf(splash).getLastRequestedPermission();
			// A null result Intent is delivered as a dismissed dialog's would be, and the splash
			// must respond with a new request.
			ReflectionHelpers.callInstanceMethod(Activity.class, splash, "dispatchRequestPermissionsResult",
					ClassParameter.from(int.class, first.requestCode), ClassParameter.from(Intent.class, null));
			assertNotSame(first, shadowOf(splash).getLastRequestedPermission());
			splash.requestPermissions(); // as a recreated screen does while one is pending: answered at once, empty
		} finally {
			// Runs even when an assertion failed: granting lets the splash go on and finish, and
			// waiting leaves no task running into the next test.
			shadowOf(app).grantPermissions(splash.permisionsRequired);
			TestData.waitFor(splash::isFinishing);
		}
	}
}
