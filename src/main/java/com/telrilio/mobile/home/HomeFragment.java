/*
 * Builds the tabbed home screen from the stored menu sections. onCreate reads the sections once
 * and, for each section whose id is one of six known values, appends a list fragment and a padded
 * title to two parallel lists in section order. onCreateView picks a tab typeface from the saved
 * language and attaches an anonymous FragmentStatePagerAdapter that serves those lists. When a
 * page becomes primary, the adapter stores selectedPosition and recolors the header from that
 * tab's section; the logo click handler later reads the same field. sectionForTab maps a tab back
 * to its section by the same id filter, so it must stay in step with onCreate.
 */
package com.telrilio.mobile.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.astuetz.PagerSlidingTabStrip;
import com.github.florent37.materialviewpager.MaterialViewPager;
import com.telrilio.classes.AppConfig;
import com.telrilio.classes.AppUtils;
import com.telrilio.classes.TypefaceLoader;
import com.telrilio.database.MenuStore;
import com.telrilio.mobile.MainActivity;
import com.telrilio.mobile.R;
import com.telrilio.mobile.home.fragments.BundleListFragment;
import com.telrilio.mobile.home.fragments.ServiceListFragment;
import com.telrilio.mobile.home.fragments.VodListFragment;

import model.MenuItem2;

import java.util.ArrayList;

public class HomeFragment extends Fragment {

	/**
	 * Static, so the header pager is shared by every HomeFragment instance and is reassigned on
	 * each onCreateView.
	 */
	public static MaterialViewPager materialViewPager;
	/**
	 * Kept index-aligned with titles: onCreate adds one entry to each list per matching section,
	 * and the pager reads both by the same position.
	 */
	ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	ArrayList<String> titles = new ArrayList<String>();
	Toolbar toolbar;
	ArrayList<MenuItem2> homeSections;
	Typeface typeface;
	String language;
	FragmentStatePagerAdapter pagerAdapter;
	SharedPreferences preferences;
	View contentView;
	TextView logoView;
	/**
	 * Written by setPrimaryItem and read by the logo click handler; it stays 0 until the first
	 * page becomes primary.
	 */
	int selectedPosition;
	

	public HomeFragment() {
	}

	private void animateScale(Drawable newDrawable, final int listener, final int duration) {
	
		AnimatorSet animSetXY = new AnimatorSet();
		float scale = 0;
		animSetXY.setDuration(duration);
		animSetXY.playTogether(ObjectAnimator.ofFloat(contentView, "scaleX", new float[] { scale }), ObjectAnimator.ofFloat(contentView, "scaleY", new float[] { scale }));
		final AnimatorSet animSetXY2 = new AnimatorSet();
		animSetXY2.setDuration(duration);
		animSetXY2.playTogether(ObjectAnimator.ofFloat(contentView, "scaleX", new float[] { 1 }), ObjectAnimator.ofFloat(contentView, "scaleY", new float[] { 1 }));

		animSetXY.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				animSetXY2.start();
			}
		});
		
		animSetXY.start();
	}

	/**
	 * Counts only sections whose id produces a tab, in list order. With ids ["3","1","7","2"], tab
	 * 0 maps to "1" and tab 1 maps to "2": "3" and "7" are skipped and do not advance the counter.
	 */
	private MenuItem2 sectionForTab(int position) {
		int tab = 0;
		for (MenuItem2 item : homeSections) {
			if (item.id.equals("1") || item.id.equals("2") || item.id.equals("5") || item.id.equals("8") || item.id.equals("9") || item.id.equals("13")) {
				if (tab == position) {
					return item;
				}
				tab++;
			}
		}
		// Reached only when position is at or past the number of tab-producing sections; it then
		// returns the raw list entry at that index.
		return homeSections.get(position);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The store is opened, read and closed within onCreate, so the menu is loaded once per
		// fragment instance.
		MenuStore newmenudb = new MenuStore(getActivity());
		newmenudb.open();
		homeSections = newmenudb.getMenuItems();
		newmenudb.close();
		
		// Each section id matches at most one branch, so tab order follows the order of the stored
		// sections. Sections with other ids add no tab.
		for (int i = 0; i < homeSections.size(); i++) {
			
			MenuItem2 mItem = homeSections.get(i);
			
			if (mItem.id.equals("2")) {
				fragments.add(VodListFragment.newInstance("1"));
				String vodTitle = "  " + getResources().getString(R.string.movie) + "  ";
				titles.add(vodTitle);
			}
			
			if (mItem.id.equals("8")) {
				fragments.add(VodListFragment.newInstance("0"));
				String vodTitle = "  " + getResources().getString(R.string.clip) + "  ";
				titles.add(vodTitle);
			}
			
			if (mItem.id.equals("9")) {
				fragments.add(VodListFragment.newInstance("2"));
				String vodTitle = "  " + getResources().getString(R.string.series) + "  ";
				titles.add(vodTitle);
			}
			
			if (mItem.id.equals("13")) {
				fragments.add(VodListFragment.newInstance("3"));
				String vodTitle = "  " + getResources().getString(R.string.plays) + "  ";
				titles.add(vodTitle);
			}
			
			if (mItem.id.equals("5")) {
				fragments.add(BundleListFragment.newInstance());
				String vodTitle = "  " + getResources().getString(R.string.bundles) + "  ";
				titles.add(vodTitle);
			}
			
			
			if (mItem.id.equals("1")) {
				fragments.add(ServiceListFragment.newInstance());
				String vodTitle = "  " + getResources().getString(R.string.channel) + "  ";
				titles.add(vodTitle);
			}
			
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, container, false);

		((MainActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
		((MainActivity) getActivity()).setToolbarTitle("");
		((MainActivity) getActivity()).setToolbarColor(android.R.color.transparent);

		preferences = getActivity().getSharedPreferences(AppConfig.PREFS_NAME, Activity.MODE_PRIVATE);
		// Defaults to an empty string when no language is saved, which falls through to the last
		// typeface branch.
		language = preferences.getString(AppConfig.LANGUAGES_KEY, "");
		
		// "ar" uses the regular font and "en"/"fr" use the bold font, both with
		// AppConfig.FLAG_ENABLED; any other value uses the regular font with true.
		if (language.equals("ar")) {
			typeface = TypefaceLoader.overrideFont(getActivity().getApplicationContext(), "SERIF", AppConfig.FONT_REGULAR_PATH, AppConfig.FLAG_ENABLED);
		}
		else if (language.equals("en") || language.equals("fr")) {
			typeface = TypefaceLoader.overrideFont(getActivity().getApplicationContext(), "SERIF", AppConfig.FONT_BOLD_PATH, AppConfig.FLAG_ENABLED);
		}
		else
		{
			typeface = TypefaceLoader.overrideFont(getActivity().getApplicationContext(), "SERIF", AppConfig.FONT_REGULAR_PATH, true);
		}
		
		PagerSlidingTabStrip pagerTitleStrip = (PagerSlidingTabStrip) view.findViewById(R.id.materialviewpager_pagerTitleStrip);
		pagerTitleStrip.setTypeface(typeface, Typeface.BOLD);
		pagerTitleStrip.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.tab_strip_color));
		
		logoView = (TextView) view.findViewById(R.id.headerLogoContent);
		logoView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Logs the menu section of the current tab.
				AppUtils.logMenuItemClick(getActivity(), homeSections, homeSections.indexOf(sectionForTab(selectedPosition)));
			}
		});
		
		materialViewPager = (MaterialViewPager) view.findViewById(R.id.materialViewPager);
		Log.v("FragmentHome", "1");
		// Behavior 0 is passed to the FragmentStatePagerAdapter constructor, and the adapter reads
		// fragments and titles by position, so onCreate must have filled both lists before this
		// point.
		pagerAdapter = new FragmentStatePagerAdapter(getChildFragmentManager(), 0) {

			// Starts at -1 so the first setPrimaryItem call always runs the header update,
			// whatever the page index.
			int currentPosition = -1;
			
			@Override
			public void setPrimaryItem(ViewGroup container, int position, Object object) {
				super.setPrimaryItem(container, position, object);
			
				// ViewPager calls setPrimaryItem repeatedly for the same page, so the header is
				// restyled only when the primary page actually changes.
				if (currentPosition == position) {
					return;
				}
				currentPosition = position;
				selectedPosition = position;
				// If no section matches, color stays empty. The parse below then reads "#" alone
				// and fails, so the catch sets the default header.
				String imageURL = "null";
				String color = "";
				
				
				// Every pass reads the section of the selected tab, not entry i, so imageURL and color
				// always come from the selected position. The search view is reset on each pass.
				for ( int i = 0; i < homeSections.size();i++) {
					  if (MainActivity.searchView != null){
						  MainActivity.searchView.setQuery("", true);
						  MainActivity.searchView.setIconified(true);
					  }
					  
					  MenuItem2 mItem = sectionForTab(position);
					  		
					  	  if (mItem.id.equals("8") ) {
						  imageURL = mItem.mobileLogo;
						  color = mItem.mobileColor;
								
								Log.v("Movies Image URL", "URL: "+ homeSections.get(i).mobileLogo);
								Drawable iconDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ticket);
								
							} else if (mItem.id.equals("2")) {
						
								imageURL = mItem.mobileLogo;
								color = mItem.mobileColor;
							
							Log.v("Clips Image URL", "URL: "+ homeSections.get(i).mobileLogo);
							Drawable iconDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ticket);
						}
						
						else if (mItem.id.equals("9") ) {
						
						 imageURL = mItem.mobileLogo;
							color = mItem.mobileColor;
								
								Log.v("Series Image URL", "URL: "+ homeSections.get(i).mobileLogo);
								Drawable iconDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ticket);
								
							}
						
						else if (mItem.id.equals("5") ) {
							
							 imageURL = mItem.mobileLogo;
								color = mItem.mobileColor;
									
									Log.v("Bundles Image URL", "URL: "+ homeSections.get(i).mobileLogo);
									Drawable iconDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ticket);
									
								}
						else 	if (mItem.id.equals("1")) {
						
							imageURL = mItem.mobileLogo;
							color = mItem.mobileColor;
						
						Log.v("Channels Image URL", "URL: "+ homeSections.get(i).mobileLogo);
						Drawable iconDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ticket);
							}
						else if (mItem.id.equals("13")) {
						
						imageURL = mItem.mobileLogo;
						color = mItem.mobileColor;
							
						Log.v("Channels Image URL", "URL: "+ homeSections.get(i).mobileLogo);
						Drawable iconDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ticket);
					
			}
			}
				
				// Apply the selected section's header color and image, falling back to the default logo
				try
				{
					// Prefixes a hash to the stored hex color: a section color "ff5722" becomes
					// "#FF5722". Both the color and the image use a 175 duration.
					int iColor = Color.parseColor('#' + (color.toUpperCase()));
					materialViewPager.setColor(iColor, 175);
					materialViewPager.setImageUrl(imageURL, 175);
				}
				catch(Exception ex)
				{
					Log.v("SQLITE INSERT MENU", ex.getMessage());
					
					// Any parse or header failure falls back to a blue header and the default logo
					// resource.
					int iColor = Color.BLUE;
					materialViewPager.setColor(iColor, 175);
					materialViewPager.setImageUrl(String.valueOf(R.drawable.aplitvlogo1), 175);
				}
				
			}
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}


			@Override
			public int getCount() {
				return fragments.size();
			}


			@Override
			public CharSequence getPageTitle(int position) {
				return titles.get(position);
			}


		};
		
		
		materialViewPager.getViewPager().setAdapter(pagerAdapter);
		// The limit equals the section count, which is at least the tab count, so every tab page
		// is kept alive after it is first created.
		materialViewPager.getViewPager().setOffscreenPageLimit(homeSections.size());
		materialViewPager.getPagerTitleStrip().setViewPager(materialViewPager.getViewPager());

		
		 // The header toolbar is shown with its navigation icon removed.
		 toolbar = materialViewPager.getToolbar();
		if (toolbar != null) {
			toolbar.setNavigationIcon(null);
			toolbar.setVisibility(View.VISIBLE);
		}

		return view;
	}

	@Override
	public void onDestroy() {
		// Empties the list first so getCount is 0 when the adapter is notified, then drops the
		// adapter reference.
		fragments.clear();
		if (pagerAdapter != null) {
			pagerAdapter.notifyDataSetChanged();
		}
		 pagerAdapter = null;
		super.onDestroy();
		Log.v("onDestroy", "Home onDestroy");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.v("OnDetach", "Home");
	}


}
