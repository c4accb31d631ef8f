package braralor.member43020.all_data.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Backup and restore of the app's database.
 * <p>
 * A backup file is a GZIP-compressed SQLite database holding every table of the app's database
 * (schema and rows, without indexes). decBackupFile unpacks it into a plain database file,
 * openDataBase(path) opens such a file read-only, and restore copies the voter-list and survey
 * tables of a backup back into the app's database. The licence tables (activation,
 * activation_details, applicationinfo) are never restored: activation and the paid modules come
 * from the activation form and the control panel, not from a file.
 */
public class DBConnectionForBackup {

	private static final String TAG = "DBConnectionForBackup";

	/**
	 * The tables restore puts back, each replaced as a whole.
	 */
	private static final String[] RESTORED_TABLES = new String[]{
			"voters",
			"assembly_parts",
			"new_voters",
			"cast_master",
			"profession_master",
			"memberinfo"
	};

	private Context context;

	public DBConnectionForBackup(Context context) {
		this.context = context;
	}

	/**
	 * Writes a backup of the app's database to backupPath. All tables are copied in one read
	 * transaction, so the backup is a consistent snapshot.
	 */
	public void backup(String backupPath) throws IOException {
		// The plain copy lives in the cache folder and is deleted in the finally below, whether
		// the backup succeeds or not.
		File plain = new File(context.getCacheDir(), "backup.db.tmp");
		SQLiteDatabase.deleteDatabase(plain);
		File appDb = context.getDatabasePath(DBConnection.DB_NAME);
		// Checked first so that a missing database is reported as an IOException, not as an
		// SQLiteException from openDataBase.
		if (!appDb.exists()) {
			throw new IOException("No database to back up : " + appDb);
		}
		try {
			ArrayList<String> tables = new ArrayList<String>();
			ArrayList<String> schema = new ArrayList<String>();
			SQLiteDatabase app = new DBConnection(context).openDataBase();
			try {
				// Only tables, so no indexes, views or triggers. ESCAPE makes '_' literal; a bare
				// 'sqlite_%' would also match names like "sqliteX". Internal sqlite_ tables and
				// android_metadata are left out.
				Cursor cur = app.rawQuery("SELECT name,sql FROM sqlite_master WHERE type='table'"
						+ " AND name NOT LIKE 'sqlite\\_%' ESCAPE '\\' AND name!='android_metadata'", null);
				try {
					while (cur.moveToNext()) {
						tables.add(cur.getString(0));
						// The CREATE TABLE text is reused, so each backup table has the same
						// columns in the same order.
						schema.add(cur.getString(1));
					}
				} finally {
					cur.close();
				}
			} finally {
				app.close();
			}

			SQLiteDatabase db = openPlain(plain, SQLiteDatabase.CREATE_IF_NECESSARY);
			try {
				for (String sql : schema) {
					// Tables are created before ATTACH, outside the copy transaction.
					db.execSQL(sql);
				}
				db.execSQL("ATTACH DATABASE ? AS app", new Object[]{appDb.getPath()});
				try {
					db.beginTransaction();
					try {
						for (String table : tables) {
							// SELECT * depends on matching column order, which the copied CREATE
							// statements guarantee.
							db.execSQL("INSERT INTO main." + quote(table) + " SELECT * FROM app." + quote(table));
						}
						db.setTransactionSuccessful();
					} finally {
						db.endTransaction();
					}
				} finally {
					// SQLite cannot detach inside a transaction, which is why the transaction ends
					// first.
					db.execSQL("DETACH DATABASE app");
				}
			} finally {
				db.close();
			}
			// Compressed only after close, when the file is complete.
			compress(plain, new File(backupPath));
			Log.i(TAG, "Backup written : " + backupPath);
		} finally {
			// deleteDatabase also removes the temporary file's journal files.
			SQLiteDatabase.deleteDatabase(plain);
		}
	}

	/**
	 * Unpacks the backup file backupPath into the database file decPath (replaced if present).
	 * When backupPath is not a backup (not GZIP data), no file is left at decPath, so opening
	 * it fails and the backup counts as invalid.
	 */
	public void decBackupFile(String backupPath, String decPath) {
		File dec = new File(decPath);
		// Removed first, so a failed unpack cannot leave an older file at decPath.
		SQLiteDatabase.deleteDatabase(dec);
		try {
			decompress(new File(backupPath), dec);
		} catch (IOException ex) {
			Log.w(TAG, "Not a backup file : " + backupPath + " : " + ex);
			// Removes the partly written output.
			SQLiteDatabase.deleteDatabase(dec);
		}
	}

	/**
	 * Opens an unpacked backup read-only; the caller closes it. Throws a SQLiteException when
	 * the file is missing or not a database (the connection is then closed here).
	 */
	public SQLiteDatabase openDataBase(String path) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null,
				SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		try {
			// Forces a first read of the file, so a file that is not a database fails here and not
			// in the caller.
			firstValue(db, "SELECT count(*) FROM sqlite_master");
		} catch (RuntimeException ex) {
			db.close();
			throw ex;
		}
		return db;
	}

	/**
	 * Puts the data of the backup file backupPath (as written by backup) back into the app's
	 * database: each table of RESTORED_TABLES is emptied and refilled with the backup's rows, by
	 * the columns both have, in one transaction.
	 */
	public void restore(String backupPath) throws IOException {
		File plain = new File(context.getCacheDir(), "restore.db.tmp");
		File appDb = context.getDatabasePath(DBConnection.DB_NAME);
		try {
			SQLiteDatabase.deleteDatabase(plain);
			decompress(new File(backupPath), plain);

			// Flags 0 means no create: the file must exist, and decompress has just written it.
			SQLiteDatabase db = openPlain(plain, 0);
			try {
				db.execSQL("ATTACH DATABASE ? AS app", new Object[]{appDb.getPath()});
				try {
					// One transaction spans the attached database, so either all listed tables are
					// replaced or none are.
					db.beginTransaction();
					try {
						for (String table : RESTORED_TABLES) {
							restoreTable(db, table);
						}
						db.setTransactionSuccessful();
					} finally {
						db.endTransaction();
					}
				} finally {
					db.execSQL("DETACH DATABASE app");
				}
			} finally {
				db.close();
			}
			Log.i(TAG, "Restored : " + backupPath);
		} finally {
			SQLiteDatabase.deleteDatabase(plain);
		}
	}

	/**
	 * Replaces the rows of app.table with those of main.table (the backup). Tables missing in
	 * the backup are left as they are.
	 */
	private void restoreTable(SQLiteDatabase db, String table) {
		ArrayList<String> backupColumns = columns(db, "main", table);
		if (backupColumns.isEmpty()) {
			Log.w(TAG, "Not in backup : " + table);
			return;
		}
		String columnList = "";
		// Columns of the app table, in its order, that the backup also has. For example, app (a,
		// b, c) and backup (a, c, d) give "a","c". b gets its default value.
		for (String column : columns(db, "app", table)) {
			if (backupColumns.contains(column)) {
				columnList += (columnList.isEmpty() ? "" : ",") + quote(column);
			}
		}
		// Every row is removed before the refill, so the table becomes exactly the backup's rows.
		db.execSQL("DELETE FROM app." + quote(table));
		db.execSQL("INSERT INTO app." + quote(table) + " (" + columnList + ") SELECT "
				+ columnList + " FROM main." + quote(table));
	}

	private ArrayList<String> columns(SQLiteDatabase db, String schema, String table) {
		ArrayList<String> columns = new ArrayList<String>();
		Cursor cur = db.rawQuery("PRAGMA " + schema + ".table_info(" + quote(table) + ")", null);
		try {
			int nameIndex = cur.getColumnIndex("name");
			while (cur.moveToNext()) {
				columns.add(cur.getString(nameIndex));
			}
		} finally {
			cur.close();
		}
		return columns;
	}

	private String firstValue(SQLiteDatabase db, String query) {
		Cursor cur = db.rawQuery(query, null);
		try {
			// null when the query returns no row.
			return cur.moveToFirst() ? cur.getString(0) : null;
		} finally {
			cur.close();
		}
	}

	/**
	 * A database file of this class's own (not the app's database): no android_metadata table,
	 * and a rollback journal so that the whole database stays in the one file.
	 */
	private SQLiteDatabase openPlain(File file, int flags) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null,
				SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS | flags);
		db.disableWriteAheadLogging();
		return db;
	}

	private static String quote(String name) {
		// Inner quotes are doubled. For example, my"t becomes "my""t".
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	private static void compress(File from, File to) throws IOException {
		InputStream in = new FileInputStream(from);
		try {
			OutputStream out = new FileOutputStream(to);
			try {
				GZIPOutputStream gzip = new GZIPOutputStream(new BufferedOutputStream(out));
				copy(in, gzip);
				// Closing the GZIP stream writes its trailer before out is closed; without it the
				// file cannot be unpacked.
				gzip.close();
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	private static void decompress(File from, File to) throws IOException {
		InputStream in = new FileInputStream(from);
		try {
			// Throws a ZipException when the file is not GZIP data.
			InputStream gunzip = new GZIPInputStream(new BufferedInputStream(in));
			OutputStream out = new FileOutputStream(to);
			try {
				copy(gunzip, out);
				gunzip.close();
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Copies until end of stream; neither stream is closed here.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[65536];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}
}
