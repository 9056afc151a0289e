/*
 * Displays one stored account, chosen by the id in the launching intent: its icon, name, login
 * info, current password, optional previous password and expiry date. Filling the views goes
 * through an authentication check that closes the screen on failure. In paranoia mode, onPause
 * invalidates the shared authentication context and onResume fills the views again, so the user
 * must authenticate again. With touch protection on, passwords stay invisible and fade in only
 * while a finger rests on them. Buttons copy or clear the clipboard, open the editor, remove the
 * account or its previous settings, or create a new variation; changes set an OK result asking the
 * caller to refresh its list.
 */
package com.garlenia.dev.SkeletonKey;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlenia.dev.SkeletonKey.Common.AuthenticationContext;
import com.garlenia.dev.SkeletonKey.Common.Configurator;
import com.garlenia.dev.SkeletonKey.Common.Preferences;
import com.garlenia.dev.SkeletonKey.Common.ProjectConstants;
import com.garlenia.dev.SkeletonKey.DomainModel.Account;
import com.garlenia.dev.SkeletonKey.Service.IApplicationService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PlaceShowRoomActivity extends Activity {
	
	/**
	 * Milliseconds taken by each fade-in and fade-out of a protected password; also the divisor
	 * used to estimate how far a fade-in got.
	 */
	private final int FADE_SPAN = 1000;
	/**
	 * Opaque ARGB colours for the expiry line: grey while the settings are valid, red once they
	 * have expired.
	 */
	private final int TEXT_COLOR_NORMAL = 0xFFAAAAAA;
	private final int TEXT_COLOR_WARNING = 0xFFFF2222;
	
	private TextView placeNameView;
	private TextView placeDetailsView;
	private TextView passwordAreaView;
	private TextView prevPasswordAreaView;
	private TextView passwordDateView;
	/**
	 * The password view currently held by a finger, or null; set on ACTION_DOWN and cleared on
	 * release or when the scroll view sees a move.
	 */
	private TextView touchingView;
	private LinearLayout prevLayout;
	private ImageView placeIconView;
	private IApplicationService service;
	private Account account;
	
	/**
	 * Two-digit day, two-digit month and four-digit year, separated by dots.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
	
	/**
	 * Wall-clock milliseconds when the latest fade-in began, read by startReverseAnimationOn.
	 */
	private long animationStartTime;	
	/**
	 * Once true, the back button keeps the OK result already set instead of replacing it with a
	 * cancel.
	 */
	private boolean isUpdated = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showroom);
		// Default result is cancel, so leaving without changes tells the caller nothing needs
		// refreshing.
		setResult(RESULT_CANCELED);
		touchingView = null;
		service = Configurator.getApplicationService();
		
		// The launching intent must carry extras; the string under Account.ID selects the account.
		String accountId = getIntent().getExtras().getString(Account.ID);
		account = service.getAccount(accountId);

		// Without an account no view can be filled, so the screen reports the error and closes
		// before any listener is attached.
		if (account == null) {
			Intent resultIntent = new Intent();
			setResult(RESULT_CANCELED, resultIntent);
			Toast.makeText(this, getResources().getString(R.string.error_unable_to_find_item), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		
		placeIconView = (ImageView)findViewById(R.id.PlaceIcon);
		placeNameView = (TextView)findViewById(R.id.PlaceName);
		placeDetailsView = (TextView)findViewById(R.id.PlaceDetails); 
	
		// A zero-to-zero alpha animation with fill-after keeps a view fully transparent for good
		// while it still receives touches.
		Animation transparency = new AlphaAnimation(0.0f, 0.0f);
		transparency.setDuration(1);
        transparency.setFillAfter(true);

        View.OnTouchListener touchListener = new View.OnTouchListener() {
        	  
        	public boolean onTouch(View view, MotionEvent event) {
        	        // Pressing fades the password in over FADE_SPAN and records the start time and
        	        // view, so a release or scroll can fade it out from the alpha reached.
        	        if(event.getAction() == MotionEvent.ACTION_DOWN)
        	        {
        	        	Animation fi = new AlphaAnimation(0,1);
        	        	fi.setDuration(FADE_SPAN);
        	        	fi.setFillAfter(true);
        	        	view.startAnimation(fi);
        	        	animationStartTime = new Date().getTime();
        	        	touchingView = (TextView)view;
        	        }
        	        
        	        if(event.getAction() == MotionEvent.ACTION_UP){
        	        	startReverseAnimationOn((TextView)view);
        	        	touchingView = null;
        	        }
        	        
        	        // Consuming the event is what lets this view receive the matching ACTION_UP.
        	        return true;
        	    }
        	};
		
        passwordAreaView = (TextView)findViewById(R.id.PasswordArea);
        prevLayout = (LinearLayout)findViewById(R.id.PrevLayout);
        prevPasswordAreaView = (TextView)findViewById(R.id.PrevPasswordArea);
        passwordDateView = (TextView)findViewById(R.id.PasswordDateView);
        
		// Runs before the listeners are set up; if authentication fails, the failure callback
		// finishes the activity.
		safeFillAccountInfo();

		if (Preferences.useTouchProtection()) {
	        prevPasswordAreaView.setOnTouchListener(touchListener);
	        prevPasswordAreaView.startAnimation(transparency);
	
	        passwordAreaView.setOnTouchListener(touchListener);
	        passwordAreaView.startAnimation(transparency);

	        //detect move of finger anywhere on the screen and deactivate password
	        ScrollView v = (ScrollView)findViewById(R.id.ShowRoomScrollView);
			// Every branch returns false so the scroll view keeps scrolling; a move while a
			// password is held fades it out, so dragging cannot leave it visible.
			v.setOnTouchListener(new View.OnTouchListener() {
	        	public boolean onTouch(View view, MotionEvent event) {
	        		if (event.getAction() == MotionEvent.ACTION_MOVE) {
	        			if (touchingView == null) return false;
	        			startReverseAnimationOn(touchingView);
	        			touchingView = null;
	        			return false; //allow scrolling
	        		}
	        		
	        		if (event.getAction() == MotionEvent.ACTION_UP)
	        			touchingView = null;
	        		
	        		return false;
	        	}
			});	
		}
       
        Button copyToCBButton = (Button)findViewById(R.id.CopyToClipboardButton);
        copyToCBButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The text-only clipboard receives whatever the view currently shows, even while
				// it is faded out.
				ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE); 
				clipboard.setText(passwordAreaView.getText());
				Toast.makeText(getBaseContext(), getResources().getString(R.string.msg_clipboard_current), Toast.LENGTH_SHORT).show();
			}
		});
        
        Button copyPrevToCBButton = (Button)findViewById(R.id.CopyPrevToClipboardButton);
        copyPrevToCBButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE); 
				clipboard.setText(prevPasswordAreaView.getText());
				Toast.makeText(getBaseContext(), getResources().getString(R.string.msg_clipboard_previous), Toast.LENGTH_SHORT).show();
			}
		});
        
        Button clearCBButton = (Button)findViewById(R.id.ClearClipboardButton);
        Button clearPrevCBButton = (Button)findViewById(R.id.ClearPrevClipboardButton);
        View.OnClickListener onCBClear = new View.OnClickListener() {
			public void onClick(View view) {
				ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE); 
				// Both clear buttons share this listener because they empty the same clipboard.
				clipboard.setText("");
				Toast.makeText(getBaseContext(), getResources().getString(R.string.msg_clipboard_cleared), Toast.LENGTH_SHORT).show();
			}
		};
		clearCBButton.setOnClickListener(onCBClear);
		clearPrevCBButton.setOnClickListener(onCBClear);
		
		ImageButton backButton = (ImageButton)findViewById(R.id.BackToMainButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// After a change, markAsUpdated has already set RESULT_OK, so only an unchanged
				// visit resets the result to cancel.
				if (!isUpdated) {
					Intent resultIntent = new Intent();
					setResult(RESULT_CANCELED, resultIntent);
				}
				finish();
			}
		});
        
		ImageButton editButton = (ImageButton)findViewById(R.id.EditPlaceButton);
		editButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
                Intent intent = new Intent(getBaseContext(),
                		PlaceEditActivity.class);
                intent.putExtra(Account.ID, account.getId());
                // The editor's answer arrives in onActivityResult, which reloads the account only
                // on RESULT_OK.
                startActivityForResult(intent, 0);
			}
		});

		ImageButton removeButton = (ImageButton)findViewById(R.id.DeletePlaceButton);
		removeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				UIHelper.showConfirmationAlert(
						view.getContext(),
						getResources().getString(R.string.item_remove_confirmation_prompt),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int i) {
								// The account no longer exists, so the screen closes at once with
								// an OK result telling the caller to refresh.
								service.removeAccount(account);
	                			Intent resultIntent = new Intent();
	                			resultIntent.putExtra("UpdateRequired", ProjectConstants.LIST_AUTO_UPDATE);
	            				setResult(RESULT_OK, resultIntent);
	            				dialog.dismiss();
								finish();
							}
						});
			}
		});
		
		ImageButton removePrevButton = (ImageButton)findViewById(R.id.RemovePreviousButton);
		removePrevButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				UIHelper.showConfirmationAlert(
						view.getContext(),
						getResources().getString(R.string.settings_remove_confirmation_prompt),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int i) {
								// Only the previous block is hidden; the result is left unchanged.
								service.removePreviousSettingsFrom(account);
				        		prevLayout.setVisibility(View.GONE);
								dialog.dismiss();
							}
						});
			}
		});
	    
		ImageButton updateButton = (ImageButton)findViewById(R.id.UpdatePasswordButton);
        updateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				UIHelper.showConfirmationAlert(
						view.getContext(),
						String.format(getResources().getString(R.string.new_variation_confirmation_prompt), account.getServiceName()),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int i) {
								// The service replaces the current credentials; the views are
								// refilled through the authentication check and the result is
								// marked OK.
								service.updateVariationFor(account);
								safeFillAccountInfo();
								markAsUpdated();
								Toast.makeText(getBaseContext(), getResources().getString(R.string.msg_variation_updated), Toast.LENGTH_SHORT).show();
								dialog.dismiss();
							}
						});		
				
			}
		});
	}
    
   private void startReverseAnimationOn(TextView view) {
	   
	   	// Used when no fade-in is still running: the fade-out starts from fully visible.
	   	float startWith = 1.0f;
	   	Animation aa = view.getAnimation();
	   	if (aa != null && !aa.hasEnded()) {
	   		// Example: a release 400 ms into a 1000 ms fade-in gives startWith 0.4, so the
	   		// fade-out begins from the alpha reached instead of jumping to full; it still lasts
	   		// the whole FADE_SPAN.
	   		long timePosition = (new Date().getTime() - animationStartTime);
	   		startWith = ((float)timePosition) / FADE_SPAN;
	   	}
	   	
    	Animation fo = new AlphaAnimation(startWith, 0);
    	fo.setDuration(FADE_SPAN);
        fo.setFillAfter(true);
        view.startAnimation(fo);
    }
  
	@Override
	protected void onPause(){
		super.onPause();
		//invalidate authentication context if paranoia mode is enabled
		if (Preferences.isParanoiaModeEnabled())
			AuthenticationContext.getInstance().invalidate();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		//if authentication context was invalidated check authentication again
		if (Preferences.isParanoiaModeEnabled())
			safeFillAccountInfo();
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
        	//get actual account from the service
        	account = service.getAccount(account.getId());
        	// The account is read again first because the editor may have changed it.
        	fillPlaceInfo();
        	markAsUpdated();
        }
	}
	
	/**
	 * Safe method with authentication needed
	 */
	private void safeFillAccountInfo() {
		//we should check if user is authenticated first
		UIHelper.ensureAuthentification(this, new Runnable() {
			@Override
			public void run() {
				// Runs only after authentication succeeds.
				fillPlaceInfo();
			}
		}, new Runnable() {
			@Override
			public void run() {
				//if failed  - close activity
				markAsUpdated();
				finish();
			}
		});
	}
	
	private void fillPlaceInfo() {
		// The icon path is derived from the service name and the image is loaded from the app
		// assets.
		placeIconView.setImageDrawable(
				UIHelper.getInstance().getDrawableManager()
					.fetchDrawableFromAssets(getApplicationContext(),
						UIHelper.getInstance().getIconPathFor(account.getServiceName()))
				);
		
		placeNameView.setText(account.getServiceName());
		placeDetailsView.setText(account.getLoginInfo());
		passwordAreaView.setText(account.getCurrentCredentials().getPassword());
		
		// The previous block appears only when previous settings exist, and its password comes
		// from the previous credentials.
		if (account.getPreviousSettings() != null) {
			prevLayout.setVisibility(View.VISIBLE);
			prevPasswordAreaView.setText(account.getPreviousCredentials().getPassword());
		}
		else {
			prevLayout.setVisibility(View.GONE);
		}
		
		// Expired settings switch the label to the expired wording and the colour to red;
		// otherwise the expires wording is shown in grey.
		String expirationInfo = getResources().getString(R.string.expires_on);
		if (account.getCurrentSettings().hasExpired()) {
			passwordDateView.setTextColor(TEXT_COLOR_WARNING);
			expirationInfo = getResources().getString(R.string.expired_on);
		}
		else {
			passwordDateView.setTextColor(TEXT_COLOR_NORMAL);
		}
		
		Calendar expirationDate = account.getCurrentSettings().getExpirationDate();
		// A null expiry date means the password never expires; otherwise the text is the label
		// followed by the formatted date.
		if (expirationDate != null) {
			passwordDateView.setText(String.format("%s %s", expirationInfo, 
					dateFormat.format(expirationDate.getTime())));
		}
		else
			passwordDateView.setText(getResources().getString(R.string.expires_never));
		
	}
   
	/**
	 * Notify application to update 
	 */
	private void markAsUpdated() {
		// Setting isUpdated first lets the back button keep this OK result.
		isUpdated = true;
    	Intent resultIntent = new Intent();
    	resultIntent.putExtra("UpdateRequired", ProjectConstants.LIST_AUTO_UPDATE);
		setResult(RESULT_OK, resultIntent);
	}
}
