/*
 * Starts contact selection for a gift from the plan view that PlanButtonClickListener builds. It
 * marks the shop activity as refreshing and closes the plan dialog, then either asks for the
 * contacts permission or opens the phone-contact picker.
 */
package com.telrilio.mobile;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

class ContactPickClickListener implements View.OnClickListener {
	final PlanButtonClickListener planButtonListener;

	@Override
	public void onClick(View view) {
		planButtonListener.shopActivity.isRefreshing = true;
		planButtonListener.dialog.dismiss();
		// Without the contacts permission it is asked for first, instead of opening the picker.
		if (planButtonListener.shopActivity.needsContactsPermission()) {
			planButtonListener.shopActivity.requestContactsPermission();
		} else {
			Intent pickContact = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
			// Request code 22 sends the picked phone entry back to the shop activity's
			// onActivityResult.
			planButtonListener.shopActivity.startActivityForResult(pickContact, 22);
		}
	}

	ContactPickClickListener(PlanButtonClickListener planButtonClickListener) {
		this.planButtonListener = planButtonClickListener;
	}
}
