/*
 * Runs the same contact-pick flow as the plan-level listener, but for a package tapped in the
 * grid. It stores the tapped position on the shop activity before it asks for the contacts
 * permission or opens the phone-contact picker.
 */
package com.telrilio.mobile;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

class GiftContactClickListener implements View.OnClickListener {
	final PlanItemClickListener planItemListener;
	/**
	 * Index into packageList of the package that PlanItemClickListener handled when it created
	 * this listener.
	 */
	final int position;

	@Override
	public void onClick(View view) {
		planItemListener.shopActivity.isRefreshing = true;
		planItemListener.dialog.dismiss();
		// selectedIndex is set before the permission check, so both paths see the chosen package.
		planItemListener.shopActivity.selectedIndex = position;
		if (planItemListener.shopActivity.needsContactsPermission()) {
			planItemListener.shopActivity.requestContactsPermission();
		} else {
			Intent pickContact = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
			planItemListener.shopActivity.startActivityForResult(pickContact, 22);
		}
	}

	GiftContactClickListener(PlanItemClickListener planItemClickListener, int i) {
		this.planItemListener = planItemClickListener;
		this.position = i;
	}
}
