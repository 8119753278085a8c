package com.telrilio.mobile;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.telrilio.mobile.profile.ProfileFragment;

/**
 * The user's profile (balance, recharge, owned content) as a screen of its own, opened by the
 * shop screens and players when the balance is too low. ProfileFragment talks to its host as a
 * MainActivity (toolbar title and colour), so this screen is a MainActivity showing that fragment
 * in place of the home tab. Opened from a shop ("fromshop"), back returns to the shop.
 */
public class UserProfile extends MainActivity {

    String fromShop = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first: it builds the MainActivity screen whose container_body the profile
        // replaces.
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("fromshop")) {
            fromShop = extras.getString("fromshop", "");
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container_body, new ProfileFragment());
        // Allows the commit even after state was saved, at the cost of the swap being lost on
        // restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // Any non-empty "fromshop" value counts; without it back follows MainActivity.
        if (!fromShop.equals("")) {
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
