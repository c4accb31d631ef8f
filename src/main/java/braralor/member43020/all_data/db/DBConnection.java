package braralor.member43020.all_data.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The app's SQLite database, a file in the app's databases folder. createDataBase makes it on
 * the first start from assets/schema.sql (tables and shipped rows); openDataBase hands out a new
 * read-write connection on each call and never creates the file.
 */
public class DBConnection {

	public static final String DB_NAME = "election.db";
	private static final String SCHEMA_ASSET = "schema.sql";

	private Context context;
	private File dbFile;
	// Connections handed out by this object; close() closes those the callers left open.
	private ArrayList<SQLiteDatabase> connections = new ArrayList<SQLiteDatabase>();

	public DBConnection(Context context) {
		this.context = context;
		// getDatabasePath only names the file; nothing is created here.
		this.dbFile = context.getDatabasePath(DB_NAME);
	}

	/**
	 * Creates the database from assets/schema.sql when it does not exist yet; does nothing when
	 * it does. The file is built under a temporary name and renamed when complete, so a failed
	 * first start leaves no half-made database behind.
	 */
	public void createDataBase() throws IOException {
		if (dbFile.exists()) {
			return;
		}
		File folder = dbFile.getParentFile();
		// The databases folder may not exist on the first start, and SQLite cannot create the file
		// without it.
		if (folder != null && !folder.exists() && !folder.mkdirs()) {
			throw new IOException("Cannot create " + folder);
		}
		File newFile = new File(dbFile.getPath() + ".new");
		// Removes a temporary file, and its journal, left by an earlier failed start.
		SQLiteDatabase.deleteDatabase(newFile);

		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(newFile, null);
		// A rollback journal (not WAL) keeps the whole database in the one file that is renamed.
		db.disableWriteAheadLogging();
		try {
			// All statements run in one transaction, so a failing statement leaves no part of the
			// schema applied.
			db.beginTransaction();
			try {
				for (String statement : readStatements()) {
					db.execSQL(statement);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (SQLException ex) {
			// Closed before deleting, so the file is not deleted while still open.
			db.close();
			SQLiteDatabase.deleteDatabase(newFile);
			throw new IOException("Database not created: " + ex.getMessage(), ex);
		}
		db.close();

		if (!newFile.renameTo(dbFile)) {
			SQLiteDatabase.deleteDatabase(newFile);
			throw new IOException("Cannot rename " + newFile + " to " + dbFile);
		}
		// A journal still carrying the temporary name would not belong to the renamed file.
		new File(newFile.getPath() + "-journal").delete();
		Log.i("DBConnection", "Database created : " + dbFile);
	}

	/**
	 * Opens a new read-write connection; the caller closes it. Throws a SQLiteException when
	 * the database has not been created yet (no empty file is made).
	 */
	public SQLiteDatabase openDataBase() {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		// Synchronised because connections may be opened and closed from different threads.
		synchronized (connections) {
			connections.add(db);
		}
		return db;
	}

	/**
	 * Closes every connection opened through this object that is still open.
	 */
	public void close() {
		synchronized (connections) {
			for (SQLiteDatabase db : connections) {
				if (db.isOpen()) {
					db.close();
				}
			}
			// Cleared so the closed connections are not held any longer.
			connections.clear();
		}
	}

	/**
	 * The statements of the schema asset: split at each ';' outside quotes, with "--" comments
	 * left out.
	 */
	private ArrayList<String> readStatements() throws IOException {
		String sql = readAsset(SCHEMA_ASSET);
		ArrayList<String> statements = new ArrayList<String>();
		StringBuilder statement = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			// "--" starts a comment only outside quotes. The loop stops before the newline, so the
			// newline is still appended. For example, "a; -- x\nb;" gives "a" and "b".
			if (!quoted && c == '-' && i + 1 < sql.length() && sql.charAt(i + 1) == '-') {
				while (i + 1 < sql.length() && sql.charAt(i + 1) != '\n') {
					i++;
				}
			} else if (!quoted && c == ';') {
				addStatement(statements, statement);
			} else {
				// A doubled quote toggles twice and so stays inside the string. For example,
				// 'it''s' is one string.
				if (c == '\'') {
					quoted = !quoted;
				}
				statement.append(c);
			}
		}
		// Keeps a final statement that has no ';'. Blank pieces are dropped by addStatement.
		addStatement(statements, statement);
		return statements;
	}

	private void addStatement(ArrayList<String> statements, StringBuilder statement) {
		String s = statement.toString().trim();
		if (!s.isEmpty()) {
			statements.add(s);
		}
		statement.setLength(0);
	}

	private String readAsset(String name) throws IOException {
		InputStream in = context.getAssets().open(name);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}
}
