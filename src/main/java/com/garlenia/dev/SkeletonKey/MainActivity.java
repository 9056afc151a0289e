/*
 * Main screen: gives Configurator, UIHelper and Preferences the application context, requires
 * authentication, then lists the accounts returned by the application service. Tapping an account
 * checks authentication again before opening PlaceShowRoomActivity with that account's id. The add
 * button opens PlaceEditActivity and the menu opens BackupManagerActivity, all through
 * startActivityForResult with request code 0. onActivityResult reloads the account list when a
 * child returns RESULT_OK with an UpdateRequired extra. Quitting or pressing back invalidates the
 * shared AuthenticationContext.
 */
package com.garlenia.dev.SkeletonKey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.garlenia.dev.SkeletonKey.Common.AuthenticationContext;
import com.garlenia.dev.SkeletonKey.Common.Configurator;
import com.garlenia.dev.SkeletonKey.Common.Preferences;
import com.garlenia.dev.SkeletonKey.Common.ProjectConstants;
import com.garlenia.dev.SkeletonKey.DomainModel.Account;
import com.garlenia.dev.SkeletonKey.Service.IApplicationService;

import java.util.ArrayList;

public class MainActivity extends Activity {
	private IApplicationService service;
	private ArrayList<Account> accounts;
	private ListView placesListView;
		
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // The shared helpers get the application context before any service or UIHelper call
        // below.
        Configurator.configure(getApplicationContext());
        UIHelper.getInstance().setContext(getApplicationContext());
        Preferences.setContext(getApplicationContext());
        
        //ensure default preferences are loaded
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        // The second Runnable closes this activity; the first leaves it as it is.
        UIHelper.ensureAuthentification(this, new Runnable() {
			public void run() {
				//do nothing - already authenticated
			}
        }, new Runnable() {
			public void run() {
				MainActivity.this.finish();
			}			
		});
        
        service = Configurator.getApplicationService();
        
        // The cast needs getAccounts to return an ArrayList, or it throws ClassCastException. This
        // list is the one handed to the adapter below.
        accounts = (ArrayList<Account>) service.getAccounts();
        placesListView = (ListView)findViewById(R.id.PlacesList);
        placesListView.setAdapter(new AccountsAdapter(this, R.layout.placesrow, accounts));
        placesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent,final View v, final int position, long id) {
				// Authentication is checked again on every tap. If it fails, the tap does nothing.
				UIHelper.ensureAuthentification(v.getContext(), new Runnable() {
					public void run() {
						Account selectedAccount = (Account)placesListView.getItemAtPosition(position);
						Intent iShowRoom = new Intent(getBaseContext(),PlaceShowRoomActivity.class);
						iShowRoom.putExtra(Account.ID, selectedAccount.getId());
						// Request code 0 is shared by every child started here; onActivityResult
						// ignores it and acts only on resultCode and the extra.
						startActivityForResult(iShowRoom, 0);								
					}					
				}, new Runnable() {
					public void run() {
						//do nothing
					}					
				});
			}
		});
        ImageButton addNewPlaceBtn = (ImageButton)findViewById(R.id.AddNewPlaceButton);
        addNewPlaceBtn.setOnClickListener(new View.OnClickListener() {        	
			@Override
			public void onClick(View v) {
				Intent iEdit = new Intent(getBaseContext(),PlaceEditActivity.class);
				startActivityForResult(iEdit, 0);
			}
		});
        ImageButton quitBtn = (ImageButton)findViewById(R.id.QuitButton);
        quitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the shared authentication state before leaving, as onBackPressed also
				// does.
				AuthenticationContext.getInstance().invalidate();
				MainActivity.this.finish();
			}
		});
        ImageButton changeKeyButton = (ImageButton)findViewById(R.id.ChangeKeyButton);
        changeKeyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both callbacks are empty, so nothing on this screen reacts to the dialog's
				// outcome.
				UIHelper.showSkeletonKeyDialog(v.getContext(),new Runnable() {				
					@Override
					public void run() {
						//do nothing on cancel
					}
				}, new Runnable() {
					@Override					
					public void run() {
						//do nothing
					}					
				});				
			}
		});
        ImageButton settingsButton = (ImageButton)findViewById(R.id.ChangeSettingsButton);
        settingsButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent iPreferences = new Intent(getBaseContext(),PreferencesActivity.class);
				// Started without a result, so returning from settings never reaches
				// onActivityResult.
				startActivity(iPreferences);
			}
		});
    }
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK) {
			// Shown callers always attach an Intent with this extra when they return RESULT_OK. A
			// missing extra defaults to LIST_NO_UPDATE.
			int refreshData = data.getExtras().getInt("UpdateRequired",ProjectConstants.LIST_NO_UPDATE);
			// Only LIST_AUTO_UPDATE and LIST_FORCE_UPDATE act, and the latter also invalidates the
			// adapter and views. Any other value leaves the list as it is.
			switch(refreshData) {
			case ProjectConstants.LIST_AUTO_UPDATE:
				accounts = (ArrayList<Account>) service.getAccounts();
				((ArrayAdapter)placesListView.getAdapter()).notifyDataSetChanged();
				break;
			case ProjectConstants.LIST_FORCE_UPDATE:
				accounts = (ArrayList<Account>) service.getAccounts();
				((ArrayAdapter)placesListView.getAdapter()).notifyDataSetChanged();
				((ArrayAdapter)placesListView.getAdapter()).notifyDataSetInvalidated();
				placesListView.invalidateViews();
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after the default back handling, which finishes the activity, so leaving by back
		// clears authentication just like the quit button.
		AuthenticationContext.getInstance().invalidate();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mainmenu, menu);		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		switch(item.getItemId()) {
			case R.id.backupManager:					
					Intent iManageBackups = new Intent(getBaseContext(), BackupManagerActivity.class);
					// Started for a result so that a successful restore, which returns
					// LIST_AUTO_UPDATE, reaches onActivityResult.
					startActivityForResult(iManageBackups, 0);
					return true;
			case R.id.about:
					UIHelper.showAboutDialog(this);
					return true;
		}
		// Items not handled here fall back to the default handling.
		return super.onOptionsItemSelected(item);
	}
}
