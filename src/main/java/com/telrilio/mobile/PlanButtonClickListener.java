/*
 * Switches the purchase dialog of ShopVODDetailsActivity to the plan view and fills it from the
 * first entry of the activity's package list. onClick selects that package, builds new package and
 * episode adapters, and reads the package's types from the local database. It also writes a
 * validity line from the package duration in hours and labels the gift button with the price. The
 * fields it sets on the shop activity (selectedPackage, selectedId, packageAdapter, audioTracks,
 * detailAdapter2) are shared with PlanItemClickListener, and the contact-pick listener reads the
 * dialog held here.
 */
package com.telrilio.mobile;

import android.app.AlertDialog;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.telrilio.classes.HorizontalListView;
import com.telrilio.database.VodPackageTypeDao;
import com.telrilio.mobile.home.adapters.EpisodeAdapter;
import com.telrilio.mobile.home.adapters.PackageListAdapter;

class PlanButtonClickListener implements Button.OnClickListener {
	PlanButtonClickListener(ShopVODDetailsActivity shopVODDetailsActivity, Button button, Button button2, HorizontalListView horizontalListView, GridView gridView, LinearLayout linearLayout, LinearLayout linearLayout2, TextView textView, Button button3,
			AlertDialog alertDialog, LinearLayout linearLayout3, LinearLayout linearLayout4, View view, View view2) {
		this.shopActivity = shopVODDetailsActivity;
		this.planButton = button;
		this.contactButton = button2;
		this.packageListView = horizontalListView;
		this.episodeGridView = gridView;
		this.loadingLayout = linearLayout;
		this.contentLayout = linearLayout2;
		this.validityText = textView;
		this.giftButton = button3;
		this.dialog = alertDialog;
		this.planLayout = linearLayout3;
		this.giftLayout = linearLayout4;
		this.topDivider = view;
		this.bottomBar = view2;
	}

	final ShopVODDetailsActivity shopActivity;
	final Button planButton;
	final Button contactButton;
	final HorizontalListView packageListView;
	final GridView episodeGridView;
	final LinearLayout loadingLayout;
	final LinearLayout contentLayout;
	final TextView validityText;
	final Button giftButton;
	final AlertDialog dialog;
	final LinearLayout planLayout;
	final LinearLayout giftLayout;
	final View topDivider;
	final View bottomBar;

	@Override
	public void onClick(View view) {
		shopActivity.isRefreshing = true;
		planButton.setEnabled(false);
		contactButton.setEnabled(true);
		// The first package is always the default choice here, so packageList must not be empty,
		// or get(0) throws.
		shopActivity.selectedPackage = shopActivity.packageList.get(0);
		// Every entry is unflagged, then those whose packageId equals the chosen one are flagged.
		// selectedId takes that id parsed as an int, and a non-numeric id throws
		// NumberFormatException.
		for (int i = 0; i < shopActivity.packageList.size(); i++) {
			shopActivity.packageList.get(i).selected = false;
			String id = shopActivity.packageList.get(i).packageId;
			if (id.equals(shopActivity.selectedPackage.packageId)) {
				shopActivity.packageList.get(i).selected = true;
				shopActivity.selectedId = Integer.parseInt(id);
			}
		}
		shopActivity.packages.addAll(shopActivity.packageList);
		// A new adapter is set here; PlanItemClickListener later only calls notifyDataSetChanged
		// on this one.
		shopActivity.packageAdapter = new PackageListAdapter(shopActivity, shopActivity.packageList, true);
		packageListView.setAdapter(shopActivity.packageAdapter);
		VodPackageTypeDao vodPackageTypeDao = new VodPackageTypeDao(shopActivity);
		// The database is opened for this one query and closed before the episode adapter is
		// built.
		vodPackageTypeDao.open();
		// The list is cleared first, so a package whose isPurchased is anything but "0" shows an
		// empty episode grid.
		shopActivity.audioTracks.clear();
		if (shopActivity.selectedPackage.isPurchased.equals("0")) {
			shopActivity.audioTracks = vodPackageTypeDao.getTypesByPackageIdWithoutUser(shopActivity.selectedPackage.packageId);
		}
		vodPackageTypeDao.close();
		shopActivity.detailAdapter2 = new EpisodeAdapter(shopActivity, shopActivity.audioTracks);
		episodeGridView.setAdapter(shopActivity.detailAdapter2);
		loadingLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);
		// duration is in hours. "36" gives days 1.5, so "1" becomes the day count and the 0.5
		// fraction becomes 12 hours. "48" gives 2 days with no hours, and "5" gives 0.208 days,
		// shown as 5 hours.
		float days = Float.parseFloat(shopActivity.selectedPackage.duration) / 24;
		float decValue = days - (int) days;
		String daysDescription1 = String.valueOf((int) days);
		float hoursDecimal = decValue * 24;
		// Rounds half up to whole hours: a duration of "31.5" leaves 7.5 hours and prints 8.
		String formattedHours = String.format("%.0f", hoursDecimal);
		String daysText = "";
		String daysText2 = "";
		String hoursOnlyText = "";
		// A duration of 0 shows the permanent_access string instead of any count.
		if (days == 0) {
			validityText.setText(shopActivity.getResources().getString(R.string.permanent_access));
		} else if (days < 1) {
			daysText = shopActivity.getResources().getString(R.string.valid_for) + " ";
			hoursOnlyText = " " + shopActivity.getResources().getString(R.string.hours);
			String day_desc_complete = daysText + formattedHours + hoursOnlyText;
			SpannableString ss = new SpannableString(day_desc_complete);
			RelativeSizeSpan rss = new RelativeSizeSpan(1.25f);
			ss.setSpan(rss, daysText.length(), daysText.length() + formattedHours.length(), 0); // set size
			ss.setSpan(new ForegroundColorSpan(Color.WHITE), 0, formattedHours.length(), 0);
			validityText.setText(ss);
		} else if (days >= 1) {
			// hoursDecimal above 0 adds an hours part; a whole number of days, such as 48 hours,
			// takes the days-only branch.
			if (hoursDecimal > 0) {
				daysText = shopActivity.getResources().getString(R.string.valid_for) + " ";
				daysText2 = " " + shopActivity.getResources().getString(R.string.days) + " ";
				hoursOnlyText = " " + shopActivity.getResources().getString(R.string.hours);
				String day_desc_complete = daysText + daysDescription1 + daysText2 + formattedHours + hoursOnlyText;
				SpannableString ss = new SpannableString(day_desc_complete);
				RelativeSizeSpan rss = new RelativeSizeSpan(1.25f);
				ss.setSpan(rss, daysText.length(), daysText.length() + daysDescription1.length(), 0); // set size
				rss = new RelativeSizeSpan(1.25f);
				// Offset past the prefix, the day count and the days word, so this span covers
				// just the hour digits.
				ss.setSpan(rss, daysText.length() + daysText2.length() + daysDescription1.length(), daysText.length() + daysText2.length() + daysDescription1.length() + formattedHours.length(), 0); // set size
				ss.setSpan(new ForegroundColorSpan(Color.WHITE), 0, daysDescription1.length(), 0);
				validityText.setText(ss);
			} else {
				daysText = shopActivity.getResources().getString(R.string.valid_for) + " ";
				daysText2 = " " + shopActivity.getResources().getString(R.string.days);
				String day_desc_complete = daysText + daysDescription1 + daysText2;
				SpannableString ss = new SpannableString(day_desc_complete);
				RelativeSizeSpan rss = new RelativeSizeSpan(1.25f);
				ss.setSpan(rss, daysText.length(), daysText.length() + daysDescription1.length(), 0); // set size
				ss.setSpan(new ForegroundColorSpan(Color.WHITE), 0, daysDescription1.length(), 0);
				validityText.setText(ss);

			}
		}
		/*
		 * Set gift button
		 */
		String giftDetail = shopActivity.getResources().getString(R.string.gift)
				+ " \n";
		// The price text is used as given and enlarged to 1.5 times, after the gift label and its
		// line break.
		String buyText = shopActivity.selectedPackage.price;
		String buyText2 = " " + shopActivity.getResources().getString(R.string.currency);
		SpannableString buyText3 = new SpannableString(giftDetail + buyText + buyText2);
		RelativeSizeSpan rss = new RelativeSizeSpan(1.50f);
		buyText3.setSpan(rss, giftDetail.length(), giftDetail.length() + buyText.length(), 0); // set size
		buyText3.setSpan(new ForegroundColorSpan(Color.WHITE), 0, buyText.length(), 0);
		giftButton.setText(buyText3);
		// Tapping the gift button then closes the dialog and picks a contact for the plan without
		// setting selectedIndex.
		giftButton.setOnClickListener(new ContactPickClickListener(this));

		loadingLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);
		// The giftLayout section replaces planLayout, and the bottom bar appears with the primary
		// background.
		planLayout.setVisibility(View.GONE);
		giftLayout.setVisibility(View.VISIBLE);
		contactButton.setTextColor(ContextCompat.getColor(shopActivity, R.color.grey));
		planButton.setTextColor(ContextCompat.getColor(shopActivity, R.color.white));
		topDivider.setVisibility(View.GONE);
		bottomBar.setVisibility(View.VISIBLE);
		bottomBar.setBackgroundColor(ContextCompat.getColor(shopActivity, R.color.background_primary));
	}
}
