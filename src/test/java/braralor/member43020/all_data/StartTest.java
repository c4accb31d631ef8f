package braralor.member43020.all_data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import braralor.member43020.all_data.activation.Activation;
import braralor.member43020.all_data.db.DBConnection;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashCreatesDatabaseLoadsLabelsAndOpensActivation() throws Exception {
		Application app = TestData.context() instanceof Application ? (Application) TestData.context() : null;
		shadowOf(app).grantPermissions(new SplashScreen().permisionsRequired);
		File dbFile = app.getDatabasePath(DBConnection.DB_NAME);
		assertFalse(dbFile.exists());
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		Intent next = null;
		for (int i = 0; i < 200 && next == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(app).getNextStartedActivity();
		}
		assertEquals(Activation.class.getName(), next.getComponent().getClassName());
		assertTrue(dbFile.exists());
		assertEquals("Search", BaseActivity.braralorLabels.get("search"));
		assertTrue(splash.isFinishing());
	}
}
