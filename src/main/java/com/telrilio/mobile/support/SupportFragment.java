/*
 * Inflates the support page's layout and sets the hosting MainActivity's toolbar for it: home icon
 * hidden, the support string as title, and the primary toolbar color.
 */
package com.telrilio.mobile.support;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.telrilio.mobile.MainActivity;
import com.telrilio.mobile.R;

/**
 * The drawer's support page: how to reach customer care.
 */
public class SupportFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself; the
        // casts below throw ClassCastException if the host is not a MainActivity.
        View view = inflater.inflate(R.layout.screen_support_content, container, false);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);
        ((MainActivity) getActivity()).setToolbarTitle(getResources().getString(R.string.support));
        ((MainActivity) getActivity()).setToolbarColor(R.color.ToolbarcolorPrimary);
        return view;
    }
}
