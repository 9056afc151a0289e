/*
 * Binds each account to a row of the given layout. The row shows the icon found for the account's
 * service name, the service name itself and the login info.
 */
package com.garlenia.dev.SkeletonKey;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlenia.dev.SkeletonKey.DomainModel.Account;

import java.util.ArrayList;

/**
 * Shows the list it is given, so notifyDataSetChanged shows changes made to that list.
 */
public class AccountsAdapter extends ArrayAdapter<Account> {
	private int rowLayout;

	public AccountsAdapter(Context context, int rowLayout, ArrayList<Account> accounts) {
		super(context, rowLayout, accounts);
		this.rowLayout = rowLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is used as it is, but the icon and both text lines are set again below,
		// so nothing from the account it showed before remains.
		View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
		Account account = getItem(position);
		// The icon path comes from the shared UIHelper, whose first lookup reads the icon list
		// through the context given to setContext. Drawables are cached by path, so rows of the
		// same service get the same Drawable instance.
		UIHelper helper = UIHelper.getInstance();
		((ImageView)row.findViewById(R.id.icon)).setImageDrawable(
				helper.getDrawableManager().fetchDrawableFromAssets(getContext(), helper.getIconPathFor(account.getServiceName())));
		((TextView)row.findViewById(R.id.toptext)).setText(account.getServiceName());
		((TextView)row.findViewById(R.id.bottomtext)).setText(account.getLoginInfo());
		return row;
	}
}
