package com.telrilio.servercalls;

import android.app.Activity;

/**
 * Orders a service subscription at NEW_ORDER_URL with caller-supplied {name, value} pairs
 * (service_id, duration, balance, disconnect_time, and optionally increaseSpeed, is_renew,
 * payment_mode). The reply is passed on as it came.
 */
public class ServicePurchaseTask extends ApiAccess {

	/**
	 * name() returns this constant. It differs from MakeServicePurchaseCall.callName, so the two
	 * names never clash.
	 */
	public static String REQUEST_NAME = "ServicePurchase";

	public ServicePurchaseTask(Activity activity, StatusCallback listener) {
		super(activity, listener);
	}

	@Override
	protected String name() {
		return REQUEST_NAME;
	}
}
