/*
 * Handles a tap on one package in the grid of the ShopVODDetailsActivity purchase dialog. It makes
 * that package the selection, refreshes the existing package adapter, and loads the package's
 * types from the local database into a new episode adapter. Then it rewrites the validity text and
 * the gift button for that package. The steps match PlanButtonClickListener, but for the tapped
 * position instead of the first package, and shopActivity.packageAdapter must already be set. The
 * gift button passes the position on to GiftContactClickListener.
 */
package com.telrilio.mobile;

import android.app.AlertDialog;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrilio.database.VodPackageTypeDao;
import com.telrilio.mobile.home.adapters.EpisodeAdapter;

class PlanItemClickListener implements GridView.OnItemClickListener {
	final ShopVODDetailsActivity shopActivity;
	final GridView episodeGridView;
	final LinearLayout loadingLayout;
	final LinearLayout contentLayout;
	final TextView validityText;
	final Button giftButton;
	final AlertDialog dialog;

	PlanItemClickListener(ShopVODDetailsActivity shopVODDetailsActivity, GridView gridView, LinearLayout linearLayout, LinearLayout linearLayout2, TextView textView, Button button, AlertDialog alertDialog) {
		this.shopActivity = shopVODDetailsActivity;
		this.episodeGridView = gridView;
		this.loadingLayout = linearLayout;
		this.contentLayout = linearLayout2;
		this.validityText = textView;
		this.giftButton = button;
		this.dialog = alertDialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		shopActivity.isRefreshing = true;
		// position from the grid is used directly as an index into packageList, so the grid has to
		// show that list in the same order.
		shopActivity.selectedPackage = shopActivity.packageList.get(position);
		String intent_selectedPackage = shopActivity.selectedPackage.packageId;
		String selectedPackageId = shopActivity.packageList.get(position).packageId;
		// Every entry is unflagged, then those with the tapped packageId are flagged. selectedId
		// takes that id as an int, which throws on a non-numeric id.
		for (int i = 0; i < shopActivity.packageList.size(); i++) {
			shopActivity.packageList.get(i).selected = false;
			String id2 = shopActivity.packageList.get(i).packageId;
			if (id2.equals(selectedPackageId)) {
				shopActivity.packageList.get(i).selected = true;
				shopActivity.selectedId = Integer.parseInt(id2);
			}
		}
		shopActivity.packages.addAll(shopActivity.packageList);
		// Only notifies the existing adapter; a null packageAdapter throws here.
		shopActivity.packageAdapter.notifyDataSetChanged();

		VodPackageTypeDao vodPackageTypeDao = new VodPackageTypeDao(shopActivity);
		vodPackageTypeDao.open();
		// Clearing first leaves an empty episode list when isPurchased is anything but "0".
		shopActivity.audioTracks.clear();
		shopActivity.isRefreshing = true;
		if (shopActivity.selectedPackage.isPurchased.equals("0")) {
			shopActivity.audioTracks = vodPackageTypeDao.getTypesByPackageIdWithoutUser(shopActivity.selectedPackage.packageId);
		}
		vodPackageTypeDao.close();
		shopActivity.detailAdapter2 = new EpisodeAdapter(shopActivity, shopActivity.audioTracks);
		episodeGridView.setAdapter(shopActivity.detailAdapter2);
		loadingLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);
		// duration is in hours. "36" gives days 1.5, a day count of "1" and a fraction of 12
		// hours. "24" gives exactly 1 day and takes the days-only branch. "0" shows the
		// permanent_access string.
		float days = Float.parseFloat(shopActivity.selectedPackage.duration) / 24;
		float decValue = days - (int) days;
		String daysDescription1 = String.valueOf((int) days);
		float hoursDecimal = decValue * 24;
		String formattedHours = String.format("%.0f", hoursDecimal);
		String daysText = "";
		String daysText2 = "";
		String hoursOnlyText = "";
		if (days == 0) {
			validityText.setText(shopActivity.getResources().getString(R.string.permanent_access));
		} else if (days < 1) {
			daysText = shopActivity.getResources().getString(R.string.valid_for) + " ";
			hoursOnlyText = " " + shopActivity.getResources().getString(R.string.hours);
			String day_desc_complete = daysText + formattedHours + hoursOnlyText;
			SpannableString ss = new SpannableString(day_desc_complete);
			RelativeSizeSpan rss = new RelativeSizeSpan(1.25f);
			// The size span starts after the valid_for prefix and covers the hour digits, such as
			// "5" for a duration of 5.
			ss.setSpan(rss, daysText.length(), daysText.length() + formattedHours.length(), 0); // set size
			ss.setSpan(new ForegroundColorSpan(Color.WHITE), 0, formattedHours.length(), 0);
			validityText.setText(ss);
		} else if (days >= 1) {
			if (hoursDecimal > 0) {
				daysText = shopActivity.getResources().getString(R.string.valid_for) + " ";
				daysText2 = " " + shopActivity.getResources().getString(R.string.days) + " ";
				hoursOnlyText = " " + shopActivity.getResources().getString(R.string.hours);
				String day_desc_complete = daysText + daysDescription1 + daysText2 + formattedHours + hoursOnlyText;
				SpannableString ss = new SpannableString(day_desc_complete);
				RelativeSizeSpan rss = new RelativeSizeSpan(1.25f);
				ss.setSpan(rss, daysText.length(), daysText.length() + daysDescription1.length(), 0); // set size
				rss = new RelativeSizeSpan(1.25f);
				// This second size span skips the prefix, the day count and the days word to reach
				// the hour digits.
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
		String buyText = shopActivity.selectedPackage.price;
		String buyText2 = " " + shopActivity.getResources().getString(R.string.currency);
		SpannableString buyText3 = new SpannableString(giftDetail + buyText + buyText2);
		RelativeSizeSpan rss = new RelativeSizeSpan(1.50f);
		// Enlarges only the price, which comes after the gift label and its line break.
		buyText3.setSpan(rss, giftDetail.length(), giftDetail.length() + buyText.length(), 0); // set size
		buyText3.setSpan(new ForegroundColorSpan(Color.WHITE), 0, buyText.length(), 0);
		giftButton.setText(buyText3);
		// Each tap builds a new listener that carries this position, so the contact pick stores it
		// as selectedIndex.
		giftButton.setOnClickListener(new GiftContactClickListener(this, position));

	}
}
