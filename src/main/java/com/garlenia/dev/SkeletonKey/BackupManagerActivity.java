/*
 * Lists the backup files returned by the application service and, after the user confirms a
 * prompt, restores the one that was tapped. The activity starts with RESULT_CANCELED, so leaving
 * by the back button or after a failed restore reports a cancel. Only a successful
 * revertToBackupFile replaces that with RESULT_OK and an UpdateRequired extra before finishing.
 */
package com.garlenia.dev.SkeletonKey;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.garlenia.dev.SkeletonKey.Common.Configurator;
import com.garlenia.dev.SkeletonKey.Common.ProjectConstants;
import com.garlenia.dev.SkeletonKey.Service.IApplicationService;

import java.io.File;

public class BackupManagerActivity extends Activity {
	private IApplicationService service;
	private File[] backups;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backupmanager);
		// Set first so that any exit other than a successful restore reports a cancel to the
		// caller.
		setResult(RESULT_CANCELED);

		service = Configurator.getApplicationService();
		// Read once in onCreate. The adapter is built from this array, and nothing shown here
		// reloads it.
		backups = service.getBackupFiles();
		
		ImageButton backBtn = (ImageButton)findViewById(R.id.BackButton);
		backBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final ListView backupsListView = (ListView)findViewById(R.id.BackupsList);
		backupsListView.setAdapter(new BackupsAdapter(this, R.layout.backuprow, backups));
		backupsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View v, final int position, long id) {
				UIHelper.showConfirmationAlert(v.getContext(),getResources().getString(R.string.backup_restore_prompt), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The file is looked up from the position captured when the row was
						// tapped, but only after the user confirms.
						File backup = (File)backupsListView.getItemAtPosition(position);
						if(service.revertToBackupFile(backup)) {
							Toast.makeText(getBaseContext(), getResources().getString(R.string.msg_backup_restore_success), Toast.LENGTH_SHORT).show();
							Intent iData = new Intent();
							// MainActivity reloads its account list only on RESULT_OK with this
							// extra set to LIST_AUTO_UPDATE.
							iData.putExtra("UpdateRequired",ProjectConstants.LIST_AUTO_UPDATE);
							setResult(RESULT_OK, iData);
							finish();							
						} else {
							Toast.makeText(getBaseContext(), getResources().getString(R.string.msg_backup_restore_fail), Toast.LENGTH_SHORT).show();
						}
					}
				});			
			}			
		});
	}
	
}
