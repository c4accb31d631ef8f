package braralor.member43020.all_data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import braralor.member43020.all_data.db.DBConnection;
import braralor.member43020.all_data.db.VoterDao;

/**
 * Test setup: the app's database as SplashScreen makes it, then, as each test's own setup, the state an
 * activated app (with the modules a test names switched on) and a downloaded voter list would leave.
 */
public final class TestData {

	private TestData() {
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Creates the database as on a first start and loads the selected language and its labels. */
	public static void firstStart() throws Exception {
		new DBConnection(context()).createDataBase();
		new VoterDao(context()).initializeLanguageAndLable();
	}

	/** First start, then the app as activated for user "worker1"; modules: is_survey, is_photo_allowed, is_bluetooth_printer. */
	public static void activatedApp(String... modules) throws Exception {
		firstStart();
		// cpuid matches the imei preference below and the device ID StartApp sets.
		exec("UPDATE activation SET activated = 1, cpuid = ?", "358240051111110");
		for (String module : modules) {
			// Column names can't be bound as parameters, so each module name goes into the SQL as
			// is; it must be an applicationinfo column.
			exec("UPDATE applicationinfo SET " + module + " = 1");
		}
		context().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
				.putString("userName", "worker1").putString("imei", "358240051111110").commit();
		// Reloaded after the updates, so the static copy includes the module flags.
		BaseActivity.appInfo = new VoterDao(context()).getApplicationInformation();
	}

	/** A voter of assembly 12 as the list download stores it (local and English names alike); its part is marked downloaded. */
	public static void voter(int id, int part, int srno, String last, String first, String middle, String sex, int age,
			String house, String village) {
		// vcardid is "ABC" + id, e.g. "ABC7" for id 7. full_name is last, first and middle joined
		// by spaces.
		exec("INSERT INTO voters (id, assembly_no, part_no, srno, booth_no, boothid, vcardid, full_name, l_last_name, l_first_name,"
				+ " l_middle_name, e_last_name, e_first_name, e_middle_name, sex, age, house_no, l_village, e_village,"
				+ " l_boothaddress, e_boothaddress) VALUES (?, 12, ?, ?, 1, 1, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 'School', 'School')",
				id, part, srno, "ABC" + id, last + " " + first + " " + middle, last, first, middle, last, first, middle, sex, age,
				house, village, village);
		// NOT EXISTS keeps one assembly_parts row per part, however many voters it gets.
		exec("INSERT INTO assembly_parts (assembly_no, part_no, l_village, e_village, l_assembly_name, e_assembly_name,"
				+ " l_list_description, e_list_description, dataversion, selected) SELECT 12, ?, ?, ?, 'Assembly', 'Assembly',"
				+ " 'List', 'List', 1, 1 WHERE NOT EXISTS (SELECT 1 FROM assembly_parts WHERE assembly_no = 12 AND part_no = ?)",
				part, village, village, part);
	}

	public static void exec(String sql, Object... args) {
		// Each call opens and closes its own connection, so none stays open between steps.
		SQLiteDatabase db = new DBConnection(context()).openDataBase();
		try {
			db.execSQL(sql, args);
		} finally {
			db.close();
		}
	}

	public static String value(String sql, String... args) {
		SQLiteDatabase db = new DBConnection(context()).openDataBase();
		try {
			android.database.Cursor c = db.rawQuery(sql, args);
			try {
				// Returns null when the query returns no row.
				return c.moveToFirst() ? c.getString(0) : null;
			} finally {
				c.close();
			}
		} finally {
			db.close();
		}
	}

	/**
	 * Runs the main looper until done holds and the app's AsyncTasks (all started with execute(), so run one by one on
	 * AsyncTask.SERIAL_EXECUTOR) have ended, their results handled; fails after 12 s.
	 */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		// 600 rounds of 20 ms make the 12 s limit.
		for (int i = 0; i < 600; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (tasksEnded() && done.call()) {
				// After done holds, the looper is idled once more and the tasks re-checked,
				// because handling a result can start another task.
				Shadows.shadowOf(Looper.getMainLooper()).idle();
				if (tasksEnded()) {
					return;
				}
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** No AsyncTask is running or queued: the serial executor clears its active task after the task posted its result. */
	private static boolean tasksEnded() throws Exception {
		// Read under the executor's lock, so a task being handed over isn't missed.
		synchronized (AsyncTask.SERIAL_EXECUTOR) {
			return ReflectionHelpers.getField(AsyncTask.SERIAL_EXECUTOR, "mActive") == null;
		}
	}
}
