// Stand-in for the com.ktb.fileexplorer file chooser library, not served here: lists the folders and
// files of extra "currentpath"; a file returns RESULT_OK with "GetPath" (its folder) and "GetFileName".
package com.ktb.fileexplorer;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class FileChooser extends ListActivity {

	private File currentDir;
	private TextView pathView;
	private final List<File> entries = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		pathView = new TextView(this);
		pathView.setPadding(16, 16, 16, 16);
		layout.addView(pathView);
		ListView list = new ListView(this);
		list.setId(android.R.id.list);
		layout.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(layout);

		String path = getIntent().getStringExtra("currentpath");
		File dir = path == null ? null : new File(path);
		if (dir == null || !dir.isDirectory()) {
			dir = Environment.getExternalStorageDirectory();
		}
		fill(dir);
	}

	/** Shows the folder: ".." (when it has a parent), then its folders, then its files, by name. */
	private void fill(File dir) {
		currentDir = dir;
		pathView.setText(dir.getAbsolutePath());
		entries.clear();
		List<String> names = new ArrayList<String>();
		File parent = dir.getParentFile();
		if (parent != null) {
			entries.add(parent);
			names.add("..");
		}
		File[] children = dir.listFiles();
		if (children == null) {
			children = new File[0];
		}
		Arrays.sort(children, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				if (a.isDirectory() != b.isDirectory()) {
					return a.isDirectory() ? -1 : 1;
				}
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
		for (File f : children) {
			entries.add(f);
			names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	/** The folder shown. */
	public File getCurrentDir() {
		return currentDir;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		File chosen = entries.get(position);
		if (chosen.isDirectory()) {
			fill(chosen);
		} else {
			Intent result = new Intent();
			result.putExtra("GetPath", currentDir.getAbsolutePath());
			result.putExtra("GetFileName", chosen.getName());
			setResult(RESULT_OK, result);
			finish();
		}
	}
}
