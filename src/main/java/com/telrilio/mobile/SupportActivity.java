/*
 * Shows the support layout under a toolbar whose own text view holds the support title. The
 * toolbar's back arrow calls onBackPressed, which leaves the screen. Nothing else happens on this
 * screen.
 */
package com.telrilio.mobile;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

/**
 * The support page opened from registration, before the user has an account: how to reach
 * customer care.
 */
public class SupportActivity extends AppCompatActivity {

    TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_support);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title text view is looked up inside the toolbar.
        titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        // The action bar's own title is hidden, so only the custom title view shows text.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        titleView.setText(getResources().getString(R.string.support));
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_action_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
