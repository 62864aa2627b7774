/*
 * Lets the user pick GPS log files from the recorder's folder in the user data directory and mail
 * the chosen ones as attachments. onCreate lists the files, and populateFileList fills the list
 * with every entry checked. checkedStates holds one flag per position; row taps toggle it, and
 * both the adapter and the next button read it. The next button turns checked positions into file
 * URIs and hands them to MailHelper. A result for request code 100 closes the screen.
 */
package com.tortafen.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.ui.BaseActivity;
import com.tortafen.utility.DataDirectoryHelper;
import com.tortafen.utility.MailHelper;
import com.tortafen.utility.navi.RecordGpsLogManager;


import java.io.File;
import java.util.ArrayList;

public class UISelectGpsFiles extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The next button indexes into gpsFiles, while populateFileList lists the folder again to
		// build the adapter.
		gpsFiles = getLogFiles();
		populateFileList();
	}

	@Override
	public void findViews() {
		nextButton = (Button) findViewById(R.id.btn_next);
		fileListView = (ListView) findViewById(R.id.listview);
	}

	@Override
	public void setListener() {
		nextButton.setOnClickListener(nextClickListener);
	}

	ArrayList<Boolean> checkedStates;
	File[] gpsFiles;
	Button nextButton;
	ListView fileListView;

	View.OnClickListener nextClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// List position i maps to gpsFiles[i] and checkedStates[i]. For example, with three
			// files and the second one unchecked, files 0 and 2 are attached.
			ArrayList<Uri> uris = new ArrayList<Uri>();

			int filesCount = fileListView.getCount();

			for (int i = 0; i < filesCount; i++) {
				if (checkedStates.get(i)) {
					uris.add(Uri.fromFile(gpsFiles[i]));
				}
			}

			MailHelper.sendMailWithFile(
					UISelectGpsFiles.this,
					new String[]{getString(R.string.ui_tv_tortafen_e_mail)},
					MailHelper.getAppNameAndReportSubject(UISelectGpsFiles.this),
					MailHelper.getAppAndDeviceInfo(UISelectGpsFiles.this),
					uris, true);

		}
	};

	void populateFileList() {
		File[] gpsLogFiles = getLogFiles();
		String[] fileNames = new String[gpsLogFiles.length];

		int index = 0;
		for (File file : gpsLogFiles) {
			fileNames[index++] = file.getName();
		}

		gpsFileAdapter = new GpsFileAdapter(this, gpsLogFiles);
		fileListView.setAdapter(gpsFileAdapter);
		fileListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		// Every file starts checked, and this list must be filled before the rows draw, because
		// getView reads it.
		checkedStates = new ArrayList<Boolean>();
		for (int i = 0; i < gpsLogFiles.length; i++) {
			checkedStates.add(true);
		}

		fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Toggles the box in the tapped row and records the new state by position, so a
				// recycled row redraws with the correct state.
				CheckedTextView cv = (CheckedTextView) view.findViewById(R.id.checkbox);
				boolean checked = !cv.isChecked();
				cv.setChecked(checked);
				checkedStates.set(i, checked);
			}
		});
	}

	@Override
	public int getLayoutId() {
		return R.layout.info_gps_log_files;
	}

	GpsFileAdapter gpsFileAdapter;

	public class GpsFileAdapter extends BaseAdapter {

		private Activity activity;
		private File[] files;
		private LayoutInflater inflater = null;

		public GpsFileAdapter(Activity a, File[] files) {
			activity = a;
			this.files = files;
			inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return files.length;
		}

		@Override
		public Object getItem(int i) {
			return files[i];
		}

		@Override
		public long getItemId(int i) {
			// Positions double as item ids.
			return i;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup viewGroup) {
			View vi = convertView;
			ViewHolder holder;

			// A new row is inflated once and its views are cached in a ViewHolder tag; a recycled
			// row reuses the holder and only has its text and check state refilled.
			if (convertView == null) {
				vi = inflater.inflate(R.layout.listview_select_gps_files, null);

				holder = new ViewHolder();
				holder.title = (TextView) vi.findViewById(R.id.title);
				holder.checkbox = (CheckedTextView) vi.findViewById(R.id.checkbox);

				vi.setTag(holder);

			} else {
				holder = (ViewHolder) vi.getTag();
			}

			holder.title.setText(files[i].getName());
			holder.checkbox.setChecked(checkedStates.get(i));

			return vi;
		}
	}

	/**
	 * Caches a row's title and check box so that getView can skip repeated lookups.
	 */
	static class ViewHolder {
		public TextView title;
		public CheckedTextView checkbox;
	}

	@Override
	public String getPageViewName() {
		return getString(R.string.ga_page_view_pref_contact_customer_service);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 closes this screen whatever the result code is.
		if (requestCode == 100) {
			this.finish();
		}
	}

	@Override
	public void getBundle(Bundle savedInstanceState) {
	}

	/** The GPS logs that the recorder writes into the user data folder. */
	File[] getLogFiles() {
		// listFiles returns null when the folder is missing or unreadable, and the empty array
		// used instead gives an empty list with nothing to attach.
		File[] files = new File(DataDirectoryHelper.getUserDataFolderPath(this) + RecordGpsLogManager.LOG_FOLDER_NAME).listFiles();
		return files == null ? new File[0] : files;
	}

}
