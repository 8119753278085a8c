package com.telrilio.servercalls;

import android.app.Activity;

/**
 * Orders a VOD package at NEW_ORDER_URL with caller-supplied {name, value} pairs (pkg_id, pkg_price,
 * pkg_duration, and optionally increaseSpeed, is_renew, payment_mode). The reply is passed on as it
 * came: on success "msg" holds the user's packages.
 */
public class MakeServicePurchaseCall extends ApiAccess {

	/**
	 * name() returns this, so compare results against callName rather than against a copied
	 * literal.
	 */
	public static String callName = "MakeServicePurchase";

	public MakeServicePurchaseCall(Activity activity, StatusCallback listener) {
		super(activity, listener);
	}

	@Override
	protected String name() {
		return callName;
	}
}
