/*
 * Creates a new account or edits an existing one, depending on whether the launching Intent
 * carries an Account.ID extra. An id the service cannot find ends the activity with
 * RESULT_CANCELED. onCreate fills the form from the stored account or from the default
 * specification in Preferences, then registers the validators that run on save. Saving builds a
 * password Specification from the form, checks it against the validators and its own isValid, and
 * then either updates the account inside a batch edit job or adds a new one. markAsUpdated sets
 * RESULT_OK with an UpdateRequired extra, and isUpdated keeps the back button from replacing that
 * result with a cancel.
 */
package com.garlenia.dev.SkeletonKey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.garlenia.dev.SkeletonKey.Common.Configurator;
import com.garlenia.dev.SkeletonKey.Common.Preferences;
import com.garlenia.dev.SkeletonKey.Common.ProjectConstants;
import com.garlenia.dev.SkeletonKey.DomainModel.Account;
import com.garlenia.dev.SkeletonKey.DomainModel.ExpirationPeriod;
import com.garlenia.dev.SkeletonKey.DomainModel.Password.Specification;
import com.garlenia.dev.SkeletonKey.DomainModel.PasswordSettings;
import com.garlenia.dev.SkeletonKey.Service.IApplicationService;
import com.garlenia.dev.SkeletonKey.Validation.AbstractValidator;
import com.garlenia.dev.SkeletonKey.Validation.CallbackValidator;
import com.garlenia.dev.SkeletonKey.Validation.NumberValidator;
import com.garlenia.dev.SkeletonKey.Validation.RegExpressionValidator;
import com.garlenia.dev.SkeletonKey.Validation.ValidationHandler;
import com.garlenia.dev.SkeletonKey.Validation.ValidationResult;
import com.garlenia.dev.SkeletonKey.Validation.Validator;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

public class PlaceEditActivity extends Activity {
	private IApplicationService service;
	/**
	 * True when the activity was launched with an account id. It chooses between update and add on
	 * save and changes how the duplicate check is judged.
	 */
	private boolean inEditMode;
	/**
	 * Loaded only in edit mode; it stays null for a new entry.
	 */
	private Account account;
	/**
	 * Filled once by addValidators and run together on save. Only the message of the first
	 * returned result is shown.
	 */
	private List<Validator> validators = new ArrayList<Validator>();
	private AutoCompleteTextView serviceNameEdit;
	private EditText loginInfoEdit;
	private EditText minLengthEdit;
	private EditText maxLengthEdit;
	private CheckBox useUpperAlphaEdit;
	private CheckBox useLowerAlphaEdit;
	private CheckBox useDigitsEdit;
	private CheckBox useSpecialEdit;
	private CheckBox makeReadableEdit;
	private Spinner expirationPeriodEdit;
	/**
	 * Set by markAsUpdated. Once it is true, the back button leaves the RESULT_OK already set in
	 * place, so MainActivity still reloads.
	 */
	private boolean isUpdated = false;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editplace);
        
        service = Configurator.getApplicationService();
        // Missing extras and a missing id both mean new-account mode.
        final String accountId = getIntent().getExtras() != null ? getIntent().getExtras().getString(Account.ID) : null;
        inEditMode = accountId!=null;
        if(inEditMode) {
        	account = service.getAccount(accountId);
        	// The return skips all view setup, because the form below reads from the loaded
        	// account.
        	if(account == null) {
        		setResult(RESULT_CANCELED);
        		finish();
        		return;
        	}
        }
        setTitle(inEditMode ? R.string.edit_activity_title_edit : R.string.edit_activity_title_new);
        
        ImageButton backBtn = (ImageButton)findViewById(R.id.BackFromEditButton);
        backBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(!isUpdated){ setResult(RESULT_CANCELED); }
				PlaceEditActivity.this.finish();
			}
        });
        
        // Only one of the two warnings is ever shown: a new entry hides the password-settings
        // warning, and an edit hides the new-place warning.
        if(inEditMode) {        	
        	TextView tv = (TextView)findViewById(R.id.NewPlaceWarningView);
        	tv.setVisibility(View.GONE);
        } else {
        	TextView tv = (TextView)findViewById(R.id.PasswordSettingsWarningView);
        	tv.setVisibility(View.GONE);
        }
        serviceNameEdit = (AutoCompleteTextView)findViewById(R.id.PlaceNameEdit);
        loginInfoEdit = (EditText)findViewById(R.id.PlaceLoginEdit);
        expirationPeriodEdit = (Spinner)findViewById(R.id.ExpirationEdit);        
        minLengthEdit = (EditText)findViewById(R.id.MinLengthEdit);
        maxLengthEdit = (EditText)findViewById(R.id.MaxLengthEdit);
        useLowerAlphaEdit = (CheckBox)findViewById(R.id.UseLowerAlphaEdit);
        useUpperAlphaEdit = (CheckBox)findViewById(R.id.UseUpperAlphaEdit);
        useDigitsEdit = (CheckBox)findViewById(R.id.UseDigitsEdit);
        useSpecialEdit = (CheckBox)findViewById(R.id.UseSpecialEdit);
        makeReadableEdit = (CheckBox)findViewById(R.id.MakeReadableEdit);
        
        String[] suggestions = getResources().getStringArray(R.array.place_suggestions_array);
        serviceNameEdit.setAdapter(new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line, suggestions));
        
        fillFormFields();        
        addValidators();
        
        ImageButton saveBtn = (ImageButton)findViewById(R.id.SavePlaceButton);
        saveBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				List<ValidationResult> results = AbstractValidator.validateAll(validators);
				// Reached only when no validator failed, so both length fields have passed the
				// NumberValidator checks before Integer.valueOf parses them.
				if(results.size() == 0 ) {
					Specification specification = new Specification("Twister1",
						Integer.valueOf(minLengthEdit.getText().toString()),
						Integer.valueOf(maxLengthEdit.getText().toString()),
						useUpperAlphaEdit.isChecked(),
						useLowerAlphaEdit.isChecked(),
						useDigitsEdit.isChecked(),
						useSpecialEdit.isChecked(),
						makeReadableEdit.isChecked());
					// isValid is a separate check on the combined settings. If it fails, an alert
					// is shown and the form stays open.
					if(!specification.isValid()) {
						UIHelper.showValidationAlert(v.getContext(), getResources().getString(R.string.edit_activity_specification_error));
					} else {
						// Spinner positions map to periods in the same order fillFormFields uses:
						// 0 Never, 1 Year, 2 Month, 3 Week. Any other position keeps Never.
						ExpirationPeriod ePeriod = ExpirationPeriod.Never; 
						switch(expirationPeriodEdit.getSelectedItemPosition()) {
						case 0:
							ePeriod = ExpirationPeriod.Never;
							break;
						case 1:
							ePeriod = ExpirationPeriod.Year;
							break;
						case 2:
							ePeriod = ExpirationPeriod.Month;
							break;
						case 3:
							ePeriod = ExpirationPeriod.Week;
							break;
						}
						
						if(inEditMode) {
							try {
								// The batch job wraps both the base-info change and the settings
								// change. The finally block calls finishBatchEditJob even if an
								// update throws.
								service.startBatchEditJob();
								service.updateAccountBaseInfo(account, serviceNameEdit.getText().toString(), loginInfoEdit.getText().toString());
								
								// The expiration period is changed on the current settings in
								// place, even when the specification has not changed.
								account.getCurrentSettings().setExpirationPeriod(ePeriod);
								// A changed specification creates new settings dated now with the
								// variation raised by one, for example 3 becomes 4. An equal
								// specification keeps the current settings.
								if(!specification.equals(account.getCurrentSettings().getSpecification())) {
								
									PasswordSettings nextSettings = new PasswordSettings(specification,
										account.getCurrentSettings().getVariation()+1, new GregorianCalendar(), ePeriod);
									service.updateSettingsFor(account,nextSettings);
								}
								// Skipped if an update call throws, in which case the result is
								// not set to RESULT_OK.
								markAsUpdated();
							} finally {
								service.finishBatchEditJob();
							}
						} else {
							// A new account starts at variation 1, dated now.
							PasswordSettings settings = new PasswordSettings(specification, 1, new GregorianCalendar(), ePeriod);
							Account account = new Account(serviceNameEdit.getText().toString(),loginInfoEdit.getText().toString(),null,settings);
							// On failure the activity stays open and the result is left unchanged.
							if(!service.addAccount(account)) {
								UIHelper.showValidationAlert(v.getContext(), getResources().getString(R.string.edit_activity_saving_failed));
								return;
							} else {
								markAsUpdated();
							}
						}
						// Reached after either branch succeeds, with RESULT_OK already set by
						// markAsUpdated.
						finish();
					}
				} else {
					UIHelper.showValidationAlert(v.getContext(),results.get(0).getMessage());
				}				
			}
		});
        
    }
	
	/**
	 * UpdateRequired LIST_AUTO_UPDATE tells MainActivity to reload its accounts.
	 */
	private void markAsUpdated() {
		isUpdated = true;
		Intent iData = new Intent();
		iData.putExtra("UpdateRequired",ProjectConstants.LIST_AUTO_UPDATE);
		setResult(RESULT_OK, iData);
	}
	
	/**
	 * Fills the form from Preferences' default specification for a new account, with the spinner
	 * at position 2 (Month). When editing, it uses the account's name, login and current settings
	 * instead. Both paths then copy the specification's lengths and character-class flags into the
	 * fields.
	 */
	private void fillFormFields() {
		Specification specification;
		if(!inEditMode) {
			expirationPeriodEdit.setSelection(2);
			specification = Preferences.getDefaultSpecification();
		} else {
			serviceNameEdit.setText(account.getServiceName());
			loginInfoEdit.setText(account.getLoginInfo());
			// Positions match the save handler's mapping; an unlisted period leaves the spinner
			// where it was.
			switch(account.getCurrentSettings().getExpirationPeriod()) {
			case Never:
				expirationPeriodEdit.setSelection(0);
				break;
			case Year:
				expirationPeriodEdit.setSelection(1);
				break;
			case Month:
				expirationPeriodEdit.setSelection(2);
				break;
			case Week:
				expirationPeriodEdit.setSelection(3);
				break;				
			}
			specification = account.getCurrentSettings().getSpecification();
		}
		minLengthEdit.setText(String.valueOf(specification.getMinLength()));
		maxLengthEdit.setText(String.valueOf(specification.getMaxLength()));
		useLowerAlphaEdit.setChecked(specification.shouldUseLowerAlpha());
		useUpperAlphaEdit.setChecked(specification.shouldUseUpperAlpha());
		useDigitsEdit.setChecked(specification.shouldUseDigits());
		useSpecialEdit.setChecked(specification.shouldUseSpecial());
		makeReadableEdit.setChecked(specification.shouldMakeReadable());
	}
	
	/**
	 * Registers checks for name and login length, numeric range for both lengths, min not above
	 * max, and uniqueness of the name and login pair.
	 */
	private void addValidators() {
		// ^.{1,30}$ needs 1 to 30 characters. An empty name fails, and a 30-character one passes.
		validators.add(new RegExpressionValidator(serviceNameEdit, "^.{1,30}$",
			this.getResources().getString(R.string.validation_service_name_format)));
		validators.add(new RegExpressionValidator(loginInfoEdit, "^.{1,30}$",
				this.getResources().getString(R.string.validation_login_info_format)));		
		// Each length must be a number bounded by Specification's MIN_LENGTH and MAX_LENGTH, with
		// separate messages for missing and out-of-range values.
		validators.add(new NumberValidator(minLengthEdit, Specification.MIN_LENGTH, Specification.MAX_LENGTH,
				this.getResources().getString(R.string.validation_min_length_required),
				this.getResources().getString(R.string.validation_min_length_range)));		
		validators.add(new NumberValidator(maxLengthEdit, Specification.MIN_LENGTH, Specification.MAX_LENGTH,
				this.getResources().getString(R.string.validation_max_length_required),
				this.getResources().getString(R.string.validation_max_length_range)));
		// Compares as numbers: min 8 with max 6 fails, and 8 with 8 passes. An empty or
		// non-numeric field throws, the exception is caught, and res stays false.
		validators.add(new CallbackValidator(minLengthEdit, new ValidationHandler() {
			@Override
			public boolean validate(View v) {
				boolean res = false;
				try {
					res = Long.valueOf(((EditText)v).getText().toString()) <= Long.valueOf(maxLengthEdit.getText().toString());
				} catch (Exception e) { 
					//unparsable values fail validation
				}
				return res;
			}
		}, this.getResources().getString(R.string.validation_min_max_length_invalid)));
		validators.add(new CallbackValidator(serviceNameEdit, new ValidationHandler() {
				@Override
				public boolean validate(View v) {
					// Looks up any stored account with the entered name and login pair.
					Account existingAcc = service.getAccount(((EditText)v).getText().toString(), loginInfoEdit.getText().toString());
					// A new account passes only when no match exists. An edit also passes when the
					// match is the account being edited, so saving without renaming is allowed.
					return !inEditMode ? 
						existingAcc == null : //account should not exist
						existingAcc == null || existingAcc.getId().equals(account.getId()); //either saving the same account or no such account exists
				}
			}, this.getResources().getString(R.string.validation_item_already_exists)));
	}
}
