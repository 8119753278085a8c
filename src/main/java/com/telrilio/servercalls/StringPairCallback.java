package com.telrilio.servercalls;

/**
 * Passes an auto-renew switch change from an owned-content row to its screen.
 */
public interface StringPairCallback {

    /**
     * orderId and renewValue fit the single-order arguments of SubscriptionRenewTask.
     */
    public void onSwitchSelected(String id, String renewValue, String orderId);
}
