/*
 * Exercises the backup and restore screens under Robolectric against a database seeded with one
 * voter whose mobile number and colour are set. The backup test triggers the screen, reads the
 * written file's path back out of the status text, converts it with decBackupFile and opens the
 * result to find the voter's number. The restore tests write backups directly through
 * DBConnectionForBackup.backup and then change the live database. They then drive RestoreActivity
 * through its file chooser with choose(), which answers the chooser's result, and check the
 * analysis status before and after restoring.
 */
package braralor.member43020.all_data.data;

import static braralor.member43020.all_data.TestData.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ktb.fileexplorer.FileChooser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import braralor.member43020.all_data.R;
import braralor.member43020.all_data.TestData;
import braralor.member43020.all_data.db.DBConnectionForBackup;

/** Jobs 5 and 6: a backup of the database under election/backup, and its analysis and restore. */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

	/**
	 * The election/backup folder under external storage. Tests either create it as a directory or
	 * block its path with a plain file.
	 */
	private File backupDir;

	@Before
	public void setUp() throws Exception {
		TestData.activatedApp();
		// The seeded mobile number and colour are what the backup test reads back and what a
		// restore must bring back after they are overwritten.
		TestData.voter(1, 1, 1, "Patil", "Ramesh", "Anant", "M", 40, "1", "Rampur");
		TestData.exec("UPDATE voters SET mobile_no1 = '9800000001', color = 'green' WHERE id = 1");
		backupDir = new File(Environment.getExternalStorageDirectory(), "election/backup");
	}

	@Test
	public void backupWritesDatabaseFileUnderElectionBackupAndShowsItsPath() throws Exception {
		BackupActivity screen = Robolectric.buildActivity(BackupActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.backupName)).setText("ward5");
		// Called directly rather than by a click. The status text is the only sign that the work
		// finished, so the test polls it.
		screen.backUp(null);
		TextView status = screen.findViewById(R.id.txtStatus);
		waitFor(() -> status.getText().toString().startsWith("Backup Completed Successfully"));

		String shown = status.getText().toString();
		// Only the prefix is fixed: the entered name "ward5" follows "Backup_", and whatever the
		// screen appends after the underscore is left unchecked.
		assertTrue(shown, shown.startsWith("Backup Completed Successfully\nLocation : " + backupDir + "/Backup_ward5_"));
		// The first line "Backup Completed Successfully" has no " : ", so indexOf finds the
		// separator before the path, and +3 skips its three characters.
		File backup = new File(shown.substring(shown.indexOf(" : ") + 3));
		assertTrue(backup.isFile());
		File dec = new File(backupDir, "check.db");
		// The backup file is not opened directly. It goes through decBackupFile into check.db
		// first, and only that file is opened as a database.
		new DBConnectionForBackup(TestData.context()).decBackupFile(backup.getPath(), dec.getPath());
		SQLiteDatabase db = new DBConnectionForBackup(TestData.context()).openDataBase(dec.getPath());
		// The finally block closes the database even when the assertion fails.
		try {
			assertEquals("9800000001", android.database.DatabaseUtils.stringForQuery(db, "SELECT mobile_no1 FROM voters WHERE id = 1", null));
		} finally {
			db.close();
		}
	}

	@Test
	public void backupThatCannotBeWrittenSaysFailed() throws Exception {
		backupDir.getParentFile().mkdirs();
		// An empty regular file now sits where the backup directory should be, so the directory
		// cannot be created and the screen must report failure.
		Files.write(backupDir.toPath(), new byte[0]);
		BackupActivity screen = Robolectric.buildActivity(BackupActivity.class).setup().get();
		screen.backUp(null);
		TextView status = screen.findViewById(R.id.txtStatus);
		// Failure has no fixed prefix to wait for, so the wait ends on any text and the assertion
		// then pins the exact message.
		waitFor(() -> status.getText().length() > 0);
		assertEquals("Backup Failed", status.getText().toString());
	}

	@Test
	public void restoreOfChosenValidBackupPutsChangedVoterBack() throws Exception {
		backupDir.mkdirs();
		// Written straight to a fixed name with no suffix, so the test can name it when it answers
		// the chooser.
		new DBConnectionForBackup(TestData.context()).backup(new File(backupDir, "Backup_ward5").getPath());
		// Both the voter and the parts table are changed after the backup, so the restore's effect
		// can be seen in two tables.
		TestData.exec("UPDATE voters SET mobile_no1 = '1111111111', color = 'red' WHERE id = 1");
		TestData.exec("DELETE FROM assembly_parts");

		RestoreActivity screen = Robolectric.buildActivity(RestoreActivity.class).setup().get();
		TextView status = screen.findViewById(R.id.txtStatus);
		choose(screen, new File(backupDir, "Backup_ward5"));
		waitFor(() -> "Backup File Valid".equals(status.getText().toString()));
		assertEquals("Backup_ward5", ((TextView) screen.findViewById(R.id.backupFileName)).getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.restore).getVisibility());

		screen.restore(null);
		waitFor(() -> "Data Restored Successfully".equals(status.getText().toString()));
		assertEquals("9800000001|green", TestData.value("SELECT mobile_no1 || '|' || color FROM voters WHERE id = 1"));
		assertEquals("1", TestData.value("SELECT count(*) FROM assembly_parts"));
		// The activation row must still read activated after the database is replaced.
		assertEquals("1", TestData.value("SELECT activated FROM activation"));
		// The restore must leave no bdec.temp behind in the election folder.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "election/bdec.temp").exists());

		assertTrue(new File(backupDir, "Backup_ward5").delete());
		// The screen keeps the previously chosen file. With that file deleted, the second restore
		// must end with "Restore Failed".
		screen.restore(null);
		// Waits only for the success text to change, because the earlier success is still showing;
		// the assertion below fixes the final text.
		waitFor(() -> !"Data Restored Successfully".equals(status.getText().toString()));
		assertEquals("Restore Failed", status.getText().toString());
	}

	@Test
	public void analysisRefusesOtherAppsBackupAndFilesThatAreNoBackup() throws Exception {
		backupDir.mkdirs();
		new DBConnectionForBackup(TestData.context()).backup(new File(backupDir, "Backup_own").getPath());
		TestData.exec("UPDATE applicationinfo SET app_id = '2002'");
		// Taken while app_id is 2002. Setting it back to 1001 afterwards means only Backup_other
		// carries a different app_id from the live database.
		new DBConnectionForBackup(TestData.context()).backup(new File(backupDir, "Backup_other").getPath());
		TestData.exec("UPDATE applicationinfo SET app_id = '1001'");
		File notes = new File(backupDir, "notes.txt");
		// A plain text file, which analysis must reject as not a backup.
		Files.write(notes.toPath(), "not a backup".getBytes(StandardCharsets.UTF_8));

		RestoreActivity screen = Robolectric.buildActivity(RestoreActivity.class).setup().get();
		TextView status = screen.findViewById(R.id.txtStatus);
		choose(screen, new File(backupDir, "Backup_own"));
		waitFor(() -> "Backup File Valid".equals(status.getText().toString()));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "election/bdec.temp").exists());
		// Analysing a valid backup must leave no bdec.temp in either the election folder or the
		// screen's cache directory.
		assertFalse(new File(screen.getCacheDir(), "bdec.temp").exists());
		choose(screen, new File(backupDir, "Backup_other"));
		waitFor(() -> "App Id Does Not Match".equals(status.getText().toString()));
		// A rejected file must hide the restore button again after an earlier valid choice showed
		// it.
		assertEquals(View.GONE, screen.findViewById(R.id.restore).getVisibility());
		choose(screen, notes);
		waitFor(() -> "Backup File Invalid : Error1".equals(status.getText().toString()));
		assertEquals(View.GONE, screen.findViewById(R.id.restore).getVisibility());
	}

	/** Opens the file chooser as the screen does and answers it with the file, as the chooser returns a chosen file. */
	private static void choose(RestoreActivity screen, File file) {
		// The screen starts the chooser for a result. The shadow hands that intent back so the
		// test can check it and answer it.
		screen.selectFile(null);
		Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(FileChooser.class.getName(), chooser.getComponent().getClassName());
		// The chooser must open at the election folder under external storage.
		assertEquals(Environment.getExternalStorageDirectory() + "/election", chooser.getStringExtra("currentpath"));
		// The answer splits the file into its folder (GetPath) and its name (GetFileName), as the
		// screen reads them.
		shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().putExtra("GetPath", file.getParent()).putExtra("GetFileName", file.getName()));
	}

}
