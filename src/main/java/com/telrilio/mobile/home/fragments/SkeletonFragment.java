/*
 * Fills a vertical list with 100 placeholder items drawn by ListCardAdapter, wraps it in the
 * material pager adapter and registers it with the pager header. onCreateView inflates the layout,
 * and onViewCreated then builds the list on the inflated view.
 */
package com.telrilio.mobile.home.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.florent37.materialviewpager.MaterialViewPagerHelper;
import com.github.florent37.materialviewpager.adapter.RecyclerViewMaterialAdapter;
import com.telrilio.mobile.R;
import com.telrilio.mobile.home.adapters.ListCardAdapter;

import java.util.ArrayList;
import java.util.List;

public class SkeletonFragment extends Fragment {

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;

    public static SkeletonFragment newInstance() {
        return new SkeletonFragment();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // Plain objects with no data; they only give ListCardAdapter one entry for each of the 100
        // rows.
        List<Object> contents = new ArrayList<>();
        for(int i=0;i<100;i++){
            contents.add(new Object());
        }
        // Unlike ServiceListFragment, this one passes no count argument to the material adapter.
        adapter = new RecyclerViewMaterialAdapter(new ListCardAdapter(contents));
        recyclerView.setAdapter(adapter);
        // Registered after the adapter is set, in the same order as ServiceListFragment.
        MaterialViewPagerHelper.registerRecyclerView(getActivity(),recyclerView,null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recyclerview, container, false);

        return view;
    }

}
