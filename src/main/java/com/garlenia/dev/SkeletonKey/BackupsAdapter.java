/*
 * Binds each backup file to a row of the given layout. The top line shows its last-modified time,
 * formatted with date and time for the device's locale. The bottom line shows its file name and
 * its size in bytes.
 */
package com.garlenia.dev.SkeletonKey;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;

public class BackupsAdapter extends ArrayAdapter<File> {
	private int rowLayout;

	public BackupsAdapter(Context context, int rowLayout, File[] backups) {
		super(context, rowLayout, backups);
		this.rowLayout = rowLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused; both text lines are overwritten, so nothing from the previous
		// file shows.
		View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
		File backup = getItem(position);
		// lastModified gives milliseconds since the epoch, the unit formatDateTime expects; a file
		// that no longer exists reports 0.
		String madeOn = DateUtils.formatDateTime(getContext(), backup.lastModified(), DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_SHOW_TIME);
		((TextView)row.findViewById(R.id.toptext)).setText(getContext().getString(R.string.backup_restore_point, madeOn));
		((TextView)row.findViewById(R.id.bottomtext)).setText(getContext().getString(R.string.backup_info, backup.getName(), backup.length()));
		return row;
	}
}
