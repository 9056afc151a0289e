/*
 * Gives the screens one shared holder of a context, a drawable cache and a lazily read map from
 * lowercase place names to icon asset paths, plus static helpers that build the app's dialogs.
 * getIconPathFor reads res/xml/places_icons.xml on its first call, using the context from
 * setContext, so setContext must be called first. The skeleton key dialog writes the typed key
 * into AuthenticationContext before running the caller's continuation. ensureAuthentification
 * skips the dialog while the stored key is still valid.
 */
package com.garlenia.dev.SkeletonKey;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.XmlResourceParser;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.garlenia.dev.SkeletonKey.Common.AuthenticationContext;
import com.garlenia.dev.SkeletonKey.Common.ProjectConstants;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide singleton for the place icons, and the dialogs the screens share.
 */
public class UIHelper {
	/**
	 * Created on the first request; getInstance is synchronized so concurrent first calls still
	 * share a single instance.
	 */
	private static UIHelper _instance = null;

	public synchronized static UIHelper getInstance() {
		if (_instance == null) {
			_instance = new UIHelper();
		}
		return _instance;
	}

	/**
	 * Set through setContext; only loadIconPaths uses it, to reach the XML resource.
	 */
	private Context context;
	private DrawableManager drawableManager = new DrawableManager();
	/**
	 * Null until the first icon lookup; keys are stored lowercase so lookups can ignore case.
	 */
	private Map<String, String> iconPaths = null;
	private String defaultIconPath;

	private UIHelper() {
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public DrawableManager getDrawableManager() {
		return drawableManager;
	}

	/**
	 * The asset path of the place's icon as res/xml/places_icons.xml lists it, ignoring case, or
	 * the default icon's path for names it doesn't list.
	 */
	public String getIconPathFor(String serviceName) {
		if (iconPaths == null) {
			loadIconPaths();
		}
		// Lowercasing the name matches the stored keys, so a service named "BANK" finds the entry
		// read for a place named "Bank". A null serviceName throws here.
		String path = iconPaths.get(serviceName.toLowerCase());
		return path != null ? path : defaultIconPath;
	}

	private void loadIconPaths() {
		// The map is assigned before parsing starts, so after a parse failure it keeps the entries
		// read so far, and later calls do not read the file again.
		iconPaths = new HashMap<String, String>();
		XmlResourceParser parser = context.getResources().getXml(R.xml.places_icons);
		try {
			// Only start tags matter. The places tag supplies the default path, and each place tag
			// adds one name-to-icon entry, a later duplicate name replacing the earlier one.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG) continue;
				if (parser.getName().equals("places")) {
					defaultIconPath = parser.getAttributeValue(null, "default");
				} else if (parser.getName().equals("place")) {
					iconPaths.put(parser.getAttributeValue(null, "name").toLowerCase(), parser.getAttributeValue(null, "icon"));
				}
			}
		} catch (Exception e) {
			// Any error, including a place tag without a name attribute, is only logged. Lookups
			// then fall back to the entries read so far, or to the default path, which stays null
			// if the places tag was never reached.
			Log.e(UIHelper.class.getName(), "Unable to read the places' icons", e);
		} finally {
			parser.close();
		}
	}

	/**
	 * Runs onAuthenticated at once while the skeleton key is valid. Else asks for the key: a key
	 * given runs onAuthenticated, cancel or Back runs onDeclined.
	 */
	public static void ensureAuthentification(Context context, Runnable onAuthenticated, Runnable onDeclined) {
		// No dialog when the key is still valid, so onAuthenticated runs synchronously within this
		// call.
		if (AuthenticationContext.getInstance().isValid()) {
			onAuthenticated.run();
		} else {
			// The arguments are passed in the dialog's own order, cancel action first and OK
			// action second.
			showSkeletonKeyDialog(context, onDeclined, onAuthenticated);
		}
	}

	/**
	 * Asks for the skeleton key. OK sets the key and runs onOk; cancel or Back runs onCancel.
	 */
	public static void showSkeletonKeyDialog(Context context, final Runnable onCancel, final Runnable onOk) {
		View layout = LayoutInflater.from(context).inflate(R.layout.passworddialog, null);
		final EditText skeletonKeyEdit = (EditText)layout.findViewById(R.id.SkeletonKeyEdit);
		new AlertDialog.Builder(context)
			.setTitle(R.string.skeleton_key_dialog_title)
			.setView(layout)
			.setPositiveButton(R.string.skeleton_key_dialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The key is stored before onOk runs, so the continuation can already use it.
					AuthenticationContext.getInstance().setSkeletonKey(skeletonKeyEdit.getText().toString());
					onOk.run();
				}
			})
			.setNegativeButton(R.string.skeleton_key_dialog_back, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Cancelling, rather than dismissing, fires the cancel listener, so this
					// button and the Back key both end in onCancel.
					dialog.cancel();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					onCancel.run();
				}
			})
			.show();
	}

	/**
	 * OK runs onConfirm, the back button only closes the alert.
	 */
	public static void showConfirmationAlert(Context context, String message, DialogInterface.OnClickListener onConfirm) {
		new AlertDialog.Builder(context)
			.setTitle(R.string.dialog_title_warning)
			.setMessage(message)
			.setPositiveButton(R.string.dialog_ok, onConfirm)
			.setNegativeButton(R.string.dialog_back, null)
			.show();
	}

	/**
	 * A single OK button that only closes the alert; the message is shown as given.
	 */
	public static void showValidationAlert(Context context, String message) {
		new AlertDialog.Builder(context)
			.setTitle(R.string.validation_error_title)
			.setMessage(message)
			.setPositiveButton(R.string.dialog_ok, null)
			.show();
	}

	public static void showAboutDialog(Activity activity) {
		final Dialog dialog = new Dialog(activity);
		dialog.setContentView(R.layout.aboutdialog);
		// The title string resource is formatted with the project version as its argument.
		dialog.setTitle(activity.getString(R.string.about_dialog_title, ProjectConstants.VERSION));
		dialog.findViewById(R.id.ContinueButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
