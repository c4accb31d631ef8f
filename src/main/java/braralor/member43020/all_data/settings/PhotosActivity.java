/*
 * Manages the voter photos kept on external storage in a folder per election. deletePhotos asks
 * for confirmation and then runs DeletePhotoTask, which removes that whole tree. downloadPhotos,
 * if appInfo allows photos, runs DownloadPhotoTask, which fetches the missing images part by part
 * on worker threads. Both tasks disable the two buttons and set downloading while they run.
 * showCloseWarning reads that flag to decide whether leaving needs confirming and whether to raise
 * stop, which the download loop and its waits check.
 */
package braralor.member43020.all_data.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import braralor.member43020.all_data.BaseActivity;
import braralor.member43020.all_data.R;
import braralor.member43020.all_data.db.VoterDao;
import braralor.member43020.all_data.model.AssemblyPartBean;
import braralor.member43020.all_data.model.PhotoDownloadBean;

public class PhotosActivity extends BaseActivity {

	private TextView txtStatus;
	private TextView txtMsg;
	/**
	 * Set by stopt. This class never sets it back to false.
	 */
	private boolean stop;
	private Button btnDelete;
	private Button btnDownload;
	/**
	 * Progress number shown as n/totalVoters. It lives on the activity, starts at 1 and advances
	 * once for each photo queued.
	 */
	int count = 1;
	VoterDao voterDao;
	private String photosHome;
	/**
	 * True from a task's onPreExecute to its onPostExecute. While it is set, leaving the screen
	 * asks for confirmation first.
	 */
	public boolean downloading;
	private int totalVoters;
	private CheckBox chkDownloadFinalPhotos;
	private CheckBox chkMatchOnVcard;
	private DeletePhotoTask deletePhotoTask;
	public DownloadPhotoTask downLoadPhotoTask;

	/**
	 * Number of download threads currently running. The download loop counts a thread in before it
	 * starts it, and the thread counts itself out when it ends.
	 */
	final AtomicInteger threadCount = new AtomicInteger();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_setting);
		setActionBarTitle(braralorLabels.get("photo"), R.layout.titleview);

		txtStatus = (TextView) findViewById(R.id.txtStatus);
		txtMsg = (TextView) findViewById(R.id.showmsg);
		btnDelete = (Button) findViewById(R.id.btnDelete);
		btnDownload = (Button) findViewById(R.id.btnDownload);
		chkDownloadFinalPhotos = (CheckBox) findViewById(R.id.chkDownloadFinalPhotos);
		chkMatchOnVcard = (CheckBox) findViewById(R.id.chkMatchOnVcard);
		// Root folder for this election's photos. The per-part mkdirs in the download task
		// recreates it after DeletePhotoTask has removed it.
		photosHome = Environment.getExternalStorageDirectory()
				+ "/election/.photos/" + BaseActivity.appInfo.getElectionid();
		new File(photosHome).mkdirs();
		voterDao = new VoterDao(getApplicationContext());
		// Denominator for the download progress text: the dao's voter total, read once here.
		totalVoters = voterDao.getTotalVoters();
	}

	public void deletePhotos(View view) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("Confirm");
		alertDialog.setMessage("Are you sure to delete existing photos ?");
		alertDialog.setNegativeButton("NO",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		alertDialog.setPositiveButton("YES",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deletePhotoTask = new DeletePhotoTask();
						deletePhotoTask.execute();
						btnDelete.setEnabled(false);
						btnDownload.setEnabled(false);
					}
				});
		alertDialog.show();
	}

	public void downloadPhotos(View view) {
		if (BaseActivity.appInfo.isPhotoAllowed()) {
			downLoadPhotoTask = new DownloadPhotoTask();
			downLoadPhotoTask.execute();
			btnDelete.setEnabled(false);
			btnDownload.setEnabled(false);
		} else {
			Toast.makeText(getApplicationContext(),
					"Not Allowed ! Contact Admin", Toast.LENGTH_LONG).show();
		}
	}

	public class DeletePhotoTask extends AsyncTask<String, String, String> {

		String response = "";
		int number;
		int count = 1;

		@Override
		protected void onPreExecute() {
			downloading = true;
		}

		public void stopt() {
			stop = true;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			txtStatus.setText("Deleted.." + progress[0]);
		}

		/**
		 * Works depth first, deleting the children before their directory, since File.delete fails
		 * on a non-empty directory. The first failure returns false at once and leaves the rest in
		 * place. Each entry reached, file or folder, advances the count before its delete is
		 * tried.
		 */
		public boolean deleteDir(File dir) {
			if (dir.isDirectory()) {
				String[] children = dir.list();
				for (int i = 0; i < children.length; i++) {
					boolean success = deleteDir(new File(dir, children[i]));
					if (!success) {
						return false;
					}
				}
			}
			// The directory is now empty so delete it
			publishProgress(count++ + "");
			return dir.delete();
		}

		@Override
		protected String doInBackground(String... params) {
			deleteDir(new File(photosHome));
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			TextView txtMsg = (TextView) findViewById(R.id.showmsg);
			txtMsg.setText("Done Successfully!");
			downloading = false;
			btnDelete.setEnabled(true);
			btnDownload.setEnabled(true);
		}
	}

	/**
	 * Downloads the photos still missing for every downloaded part, running at most four threads
	 * at once.
	 */
	public class DownloadPhotoTask extends AsyncTask<String, String, String> {

		String response = "";
		int number;

		@Override
		protected void onPreExecute() {
			downloading = true;
		}

		public void stopt() {
			stop = true;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			if (progress[0].equals("NA"))
				txtMsg.setText("Not Downloaded : " + progress[1]);
			else
				txtStatus.setText("Downloading.." + progress[0] + "/"
						+ totalVoters);
		}

		@Override
		protected String doInBackground(String... params) {
			ArrayList<AssemblyPartBean> assemblyPartsFromDb = new VoterDao(
					getApplicationContext()).getDownloadedAssemblyParts();

			publishProgress("0");
			// Parts are handled one after another with no wait between them, so threads from the
			// previous part may still be writing when the next part starts.
			for (AssemblyPartBean assemblyPartFromDb : assemblyPartsFromDb) {
				ArrayList<PhotoDownloadBean> photosToDownload = voterDao
						.getPhotosToDownload(assemblyPartFromDb);
				// Per-part folder named <assemblyno>_<partno>, so assembly 101 part 7 gives
				// .../101_7.
				String photoFinalPath = photosHome + "/"
						+ assemblyPartFromDb.getAssemblyno() + "_"
						+ assemblyPartFromDb.getPartno();
				new File(photoFinalPath).mkdirs();
				for (final PhotoDownloadBean photo : photosToDownload) {
					try {
						if (stop)
							break;
						// Each photo is fetched on its own thread so that up to four transfers
						// overlap.
						threadCount.incrementAndGet();
						new Thread(new Runnable() {

							@Override
							public void run() {
								String fp = "";
								try {
									String localPhotoName;
									String serverPhotoName;
									// With vCard matching, the local and server names are both
									// v_<vcard id>.jpg, or v_<assembly mapping>.jpg when the id is
									// empty, with '/' replaced by '_'; an id of "AB/12" gives
									// v_AB_12.jpg. Otherwise the local file is
									// v_<booth>_<srno>.jpg, and the server name uses 0 in place of
									// the booth when final photos is checked. Booth 5, serial 34
									// is then fetched as v_0_34.jpg and saved as v_5_34.jpg.
									if (chkMatchOnVcard.isChecked()) {
										localPhotoName = "/v_"
												+ (photo.getVcardid().isEmpty() ? photo
														.getAssemblyMapping()
														.replace('/', '_')
														: photo.getVcardid()
																.replace('/',
																		'_'))
												+ ".jpg";
										serverPhotoName = localPhotoName;
									} else {
										localPhotoName = "/v_"
												+ photo.getBoothno() + "_"
												+ photo.getSrno() + ".jpg";
										serverPhotoName = "/v_" + (chkDownloadFinalPhotos
												.isChecked() ? "0" : photo
												.getBoothno())
												+ "_" + photo.getSrno()
												+ ".jpg";
									}
									fp = photoFinalPath + localPhotoName;
									System.out.println(fp);
									// An existing file is skipped, so a rerun fetches only what is
									// missing. For the same reason, a failed transfer deletes its
									// partial file below.
									if (!new File(fp).exists()) {
										// The server path is <photo server>/photos/<election
										// identifier>/<assemblyno>/dv<photoversion>/<assemblyno>_<partno>
										// followed by the server name.
										URL url = new URL(
												BaseActivity.appInfo
														.getPhotoServerUrl()
														+ "/photos/"
														+ BaseActivity.appInfo
																.getElectionIdentifier()
														+ "/"
														+ assemblyPartFromDb
																.getAssemblyno()
														+ "/dv"
														+ photo.getPhotoversion()
														+ "/"
														+ assemblyPartFromDb
																.getAssemblyno()
														+ "_"
														+ assemblyPartFromDb
																.getPartno()
														+ "/" + serverPhotoName);

										url.openConnection();
										// Read and write file
										try (InputStream is = url.openStream();
												OutputStream os = new FileOutputStream(
														fp)) {
											byte[] data = new byte[10000];
											int c;
											while ((c = is.read(data)) != -1) {
												os.write(data, 0, c);
											}
										}

									}
								} catch (Exception ex) {
									ex.printStackTrace();
									publishProgress(
											"NA",
											photo.getPartNo() + "_"
													+ photo.getSrno());
									// Removes any partly written file so that the exists check
									// does not skip this photo on the next run.
									new File(fp).delete();
								}
								// Reached both after success and after a caught exception, which
								// keeps threadCount in step with the threads still running.
								threadCount.decrementAndGet();
							}
						}).start();
						// Throttle: while four or more threads are counted, the loop sleeps in 100
						// ms steps, so the next thread starts only after one ends. stop ends the
						// wait early.
						while (threadCount.get() >= 4) {
							if (stop)
								break;
							Thread.sleep(100);
						}
						// The photo counts as handled once its thread has started, not when its
						// file is written.
						publishProgress(count++ + "");
					} catch (Exception ex) {
						ex.printStackTrace();
						publishProgress(
								"NA",
								photo.getPartNo() + "_" + photo.getSrno());
					}
				}
			}
			// The last transfers may still be running: done is reported once they have ended.
			try {
				// Raising stop skips this wait, so onPostExecute may run while threads are still
				// writing.
				while (threadCount.get() > 0 && !stop)
					Thread.sleep(100);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}

			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			TextView txtMsg = (TextView) findViewById(R.id.showmsg);
			txtMsg.setText("Done Successfully!");
			downloading = false;
			btnDelete.setEnabled(true);
			btnDownload.setEnabled(true);
		}
	}

	/**
	 * Free space on the filesystem holding filepath, in whole megabytes. Casting to long before
	 * multiplying keeps blocks times block size from overflowing int: 250000 blocks of 4096 bytes
	 * is 1,024,000,000 bytes, which divides down to 976.
	 */
	public static long getInternalFreeSpace(String filepath) {
		StatFs stat = new StatFs(filepath);
		long megAvailable = (long) stat.getAvailableBlocks()
				* stat.getBlockSize() / 1048576;
		Log.e("", "Available MB : " + megAvailable);
		return megAvailable;
	}

	@Override
	public void onBackPressed() {
		showCloseWarning();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		showCloseWarning();
		return true;
	}

	/**
	 * Back and any options item both come here. With no task running the activity closes at once;
	 * otherwise YES raises stop on the download task before finishing.
	 */
	private void showCloseWarning() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("Confirm");
		alertDialog.setMessage("Are you sure to go back?");
		alertDialog.setNegativeButton("NO",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		alertDialog.setPositiveButton("YES",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						System.out.println("BackPressed");
						if (downLoadPhotoTask != null)
							downLoadPhotoTask.stopt();
						finish();
					}
				});
		if (downloading)
			alertDialog.show();
		else
			finish();
	}
}
