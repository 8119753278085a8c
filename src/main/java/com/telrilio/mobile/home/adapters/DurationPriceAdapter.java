/*
 * Builds one list row per model.ServiceItem, showing a price, a discount or plain buy/gift label,
 * and a validity text made from the item's duration and disconnect time. The caller passes the
 * Activity, which is used to inflate rows and read string resources, the item list, and a gift
 * flag that picks the gift wording over the buy wording. getView parses the item's numeric string
 * fields. It turns duration (divided by 24) into whole days plus leftover hours, and
 * disconnectTime (divided by 60 or 3600) into whole minutes or tenths of hours. It then picks the
 * texts and visibilities from planModel ("0" or "1"), whether disconnectTime is "0", and the size
 * of the duration. Any failure while filling a row is caught and logged inside getView.
 */
package com.telrilio.mobile.home.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrilio.mobile.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Rows are rebuilt in full on every getView call, and nothing about a row is kept between calls.
 */
public class DurationPriceAdapter extends BaseAdapter {

    /**
     * The constructor replaces this empty list with the caller's list reference, not a copy, so
     * getCount and getView see later changes made to that list.
     */
    private ArrayList<model.ServiceItem> items = new ArrayList<model.ServiceItem>();
    /**
     * Used both as the Context for the layout inflater and as the source of every string resource
     * shown in a row.
     */
    private Activity activity;
    /**
     * When true, the buy and discount views use the gift string in place of the buy string.
     */
    boolean gift;

    public DurationPriceAdapter(Activity activity, ArrayList<model.ServiceItem> items, boolean gift) {
        this.activity = activity;
        this.items = items;
        this.gift = gift;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * -1 is Adapter.IGNORE_ITEM_VIEW_TYPE, which tells the list not to hand these rows back for
     * reuse, even though getViewTypeCount reports one type.
     */
    @Override
    public int getItemViewType(int position) {
        return -1;
    }


    /**
     * The first branch is chosen by planModel: "0" shows a validity text, while "1" hides the
     * duration view in some cases and otherwise labels it with additional disconnect time. The
     * second branch is whether disconnectTime is the string "0". The last is totalDays (zero,
     * under one, or at least one), and in some paths whether disconnect time is under an hour.
     * Numbers inside texts are enlarged with RelativeSizeSpan.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        DurationRowHolder holder;
        try {
            // A fresh holder is made each call and never attached to the view as a tag, so all
            // findViewById lookups run again for every row.
            holder = new DurationRowHolder();
            if (view == null) {
                LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflating with a null parent drops the root's layout_ attributes; the
                // SuppressLint on the method silences the lint warning about this.
                view = vi.inflate(R.layout.prices_duration_day_row_new, null);
            }


            // A position outside the list throws here and goes to the catch below, returning the
            // view unfilled.
            final model.ServiceItem item = items.get(position);
            holder.durationView = (TextView) view.findViewById(R.id.duration);
            holder.priceView = (TextView) view.findViewById(R.id.price);
            holder.timeLayout = (LinearLayout) view.findViewById(R.id.time_linearlayout);
            holder.streamingTimeView = (TextView) view.findViewById(R.id.straming_time);
            holder.discountView = (TextView) view.findViewById(R.id.discount_percentage);

            holder.buyView = (TextView) view.findViewById(R.id.buy);
            if (gift)
                holder.buyView.setText(activity.getResources().getString(R.string.gift));
            else
                holder.buyView.setText(activity.getResources().getString(R.string.buy));
            // The buy label is set and then always hidden, so only the discount view shows the buy
            // or gift wording.
            holder.buyView.setVisibility(View.GONE);

            // Prints up to four decimals with no trailing zeros, so 2.0 becomes "2" and 1.5 stays
            // "1.5".
            NumberFormat formatter = new DecimalFormat("#.####");
            // disconnectTime is parsed before duration, balance and oldBalance, so if it is not
            // numeric, none of the texts below are set.
            Double disconnect_time_sec = Double.parseDouble(item.disconnectTime);
            Double disconnect_time_min = (disconnect_time_sec / 60);
            Double disconnect_time_hour = (disconnect_time_sec / 3600);
            // Minutes are rounded to a whole number, e.g. 90 s gives 1.5 min, which Math.round
            // turns into 2 and prints as "2".
            String display_disconnect_time_min = formatter.format(Double.valueOf(String.valueOf(Math.round(disconnect_time_min))));
            // hours rounded to one decimal place
            long display_disconnect_time_hour_int = Math.round(disconnect_time_hour * 10);
            // Example: 4000 s is 1.111 h; times 10 that is 11.11, which rounds to 11, then divides
            // to 1.1 and prints as "1.1". 7200 s gives 2.0, printed as "2".
            double display_disconnect_time_hour = (double) display_disconnect_time_hour_int / 10;
            String display_disconnect_time_hour_format = formatter.format(Double.valueOf(String.valueOf(display_disconnect_time_hour)));
            Log.v("Service disconnect_time", "" + display_disconnect_time_hour_format);
            float oneDay = 24;
            // duration is divided by 24, so the code treats it as hours: "36" gives totalDays 1.5,
            // days_int 1 and days "1".
            float totalDays = Float.parseFloat(item.duration) / oneDay;
            BigDecimal b = new BigDecimal(totalDays);
            int days_int = (int) totalDays;
            String days = String.valueOf(days_int);
            // hours left over after the whole days
            float remainingHours = totalDays - days_int;
            // Continuing the example: 1.5 - 1 = 0.5, and 0.5 × 24 gives 12 leftover hours, which
            // prints as "12".
            remainingHours = remainingHours * 24;
            // %.0f prints no decimals, so a leftover such as 12.4 hours shows as "12".
            String hours = String.format("%.0f", remainingHours);

            float orginal_price = Float.parseFloat(item.balance);
            float old_price = Float.parseFloat(item.oldBalance);
            // A label with a percentage appears only when oldBalance is strictly greater than
            // balance; equal or lower old prices take the else branch.
            float diffe = old_price - orginal_price;
            if (diffe > 0) {
                // Percent off the old price: an old price of 10 and a balance of 8 give 100 - 80 =
                // 20.
                float discount = (float) 100 - ((orginal_price * 100) / old_price);
                // Formatting with %.0f and parsing back rounds the percentage to a whole int, e.g.
                // 33.33 gives 33.
                int discount_int = Integer.parseInt(String.format("%.0f", discount));
                holder.discountView.setVisibility(View.VISIBLE);
                if (!gift)
                    holder.discountView.setText(activity.getResources().getString(R.string.buy) + " " + discount_int + "%");
                else

                    holder.discountView.setText(activity.getResources().getString(R.string.gift) + " " + discount_int + "%");
            } else {
                // With no discount, the view shows only the buy or gift word and its visibility is
                // left as it already was.
                if (!gift)
                    holder.discountView.setText(activity.getResources().getString(R.string.buy));
                else
                    holder.discountView.setText(activity.getResources().getString(R.string.gift));
            }

            // Item strings are compared with equals, so a null planModel throws and is caught
            // below. Values other than "0" and "1" set no duration, price or time text at all.
            if (item.planModel.equals("0")) {
                // This is a string comparison, so a disconnect time written as "0.0" goes to the
                // else branch even though it parses to zero.
                if (item.disconnectTime.equals("0")) {
                    // totalDays is exactly zero only when duration parses to zero; the row then
                    // shows the permanent access text and hides both time views.
                    if (totalDays == 0) {
                        String text = activity.getResources().getString(R.string.permanent_access);
                        holder.durationView.setText(text);
                        holder.priceView.setText(" " + item.balance + " " + activity.getResources().getString(R.string.currency));
                        holder.streamingTimeView.setText("");
                        holder.timeLayout.setVisibility(View.GONE);
                        holder.streamingTimeView.setVisibility(View.GONE);
                    } else if (totalDays < 1) {
                        String str1 = activity.getResources().getString(R.string.valid_for) + " ";
                        String str2 = " " + activity.getResources().getString(R.string.hours);
                        Spannable span = new SpannableString(str1 + hours + str2);
                        // The enlarged range starts right after str1 and covers just the digits of
                        // hours.
                        span.setSpan(new RelativeSizeSpan(1.3F), str1.length(), str1.length() + hours.length(), 0);
                        span.setSpan(new ForegroundColorSpan(Color.WHITE), 0, hours.length(), 0);
                        holder.durationView.setText(span);
                        holder.priceView.setText(" " + item.balance + " " + activity.getResources().getString(R.string.currency));
                        holder.streamingTimeView.setText("");
                        holder.timeLayout.setVisibility(View.GONE);
                        holder.streamingTimeView.setVisibility(View.GONE);
                    } else if (totalDays >= 1) {
                        // With duration "36" this branch shows 1 day and 12 hours; with "48",
                        // remainingHours is 0 and the else branch shows only "2" days.
                        if (remainingHours > 0) {
                            String str1 = activity.getResources().getString(R.string.valid_for) + " ";
                            String str2 = " " + activity.getResources().getString(R.string.days) + " ";
                            String str3 = " " + activity.getResources().getString(R.string.hours);
                            Spannable span = new SpannableString(str1 + days + str2 + hours + str3);
                            span.setSpan(new RelativeSizeSpan(1.3F), str1.length(), str1.length() + days.length(), 0);
                            // The second range skips str1, the day digits and str2, so it covers
                            // only the hour digits.
                            span.setSpan(new RelativeSizeSpan(1.3F), str1.length() + days.length() + str2.length(), str1.length() + days.length() + str2.length() + hours.length(), 0);
                            span.setSpan(new ForegroundColorSpan(Color.WHITE), 0, days.length(), 0);


                            holder.durationView.setText(span);
                            holder.priceView.setText(" " + item.balance + " " + activity.getResources().getString(R.string.currency));
                            holder.streamingTimeView.setText("");
                            holder.timeLayout.setVisibility(View.GONE);
                            holder.streamingTimeView.setVisibility(View.GONE);
                        } else {
                            String str1 = activity.getResources().getString(R.string.valid_for) + " ";
                            String str2 = " " + activity.getResources().getString(R.string.days);
                            Spannable span = new SpannableString(str1 + days + str2);
                            span.setSpan(new RelativeSizeSpan(1.3F), str1.length(), str1.length() + days.length(), 0);
                            span.setSpan(new ForegroundColorSpan(Color.WHITE), 0, days.length(), 0);


                            holder.durationView.setText(span);
                            holder.priceView.setText(" " + item.balance + " " + activity.getResources().getString(R.string.currency));
                            holder.streamingTimeView.setText("");
                            holder.timeLayout.setVisibility(View.GONE);
                            holder.streamingTimeView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // A non-zero disconnect time with a zero duration keeps the permanent access
                    // text, and adds the disconnect time in streamingTimeView.
                    if (totalDays == 0) {
                        String text = activity.getResources().getString(R.string.permanent_access);
                        holder.durationView.setText(text);
                        holder.priceView.setText(" " + item.balance + " " + activity.getResources().getString(R.string.currency));

                        // The unrounded hours decide the unit: 1800 s is 0.5 h and shows "30"
                        // minutes, while 3600 s is 1.0 h and takes the hours branch as "1".
                        if (disconnect_time_hour < 1) {
                            String text1 = " " + activity.getResources().getString(R.string.minutes);
                            Spannable span = new SpannableString(display_disconnect_time_min + text1);
                            span.setSpan(new RelativeSizeSpan(1.3F), 0, display_disconnect_time_min.length() + 0, 0);
                            span.setSpan(new ForegroundColorSpan(Color.WHITE), 0, display_disconnect_time_min.length(), 0);
                            holder.streamingTimeView.setText(span);

                        } else {
                            String text1 = activity.getResources().getString(R.string.valid_for) + " ";
                            String text2 = " " + activity.getResources().getString(R.string.hours);
                            Spannable span = new SpannableString(text1 + display_disconnect_time_hour_format + text2);
                            // This hours text is enlarged by 1.25 rather than the 1.3 used in the
                            // other paths.
                            span.setSpan(new RelativeSizeSpan(1.25F), text1.length(), text1.length() + display_disconnect_time_hour_format.length(), 0);
                            span.setSpan(new ForegroundColorSpan(Color.WHITE), 0, display_disconnect_time_hour_format.length(), 0);
                            holder.streamingTimeView.setText(span);

                        }


                    } else {
                        // This is the same days/hours choice as the disconnectTime "0" case, but
                        // the price and streaming time are set after it, once for both
                        // sub-branches.
                        if (totalDays < 1) {
                            String str1 = activity.getResources().getString(R.string.valid_for) + " ";
                            String str2 = " " + activity.getResources().getString(R.string.hours);
                            Spannable span = new SpannableString(str1 + hours + str2);
                            span.setSpan(new RelativeSizeSpan(1.3F), str1.length(), str1.length() + hours.length(), 0);
                            span.setSpan(new ForegroundColorSpan(Color.WHITE), 0, hours.length(), 0);
                            holder.durationView.setText(span);

                        } else if (totalDays >= 1) {
                            if (remainingHours > 0) {
                                String str1 = activity.getResources().getString(R.string.valid_for) + " ";
                                String str2 = " " + activity.getResources().getString(R.string.days) + " ";
                                String str3 = " " + activity.getResources().getString(R.string.hours);
                                Spannable span = new SpannableString(str1 + days + str2 + hours + str3);
                                span.setSpan(new RelativeSizeSpan(1.3F), str1.length(), str1.length() + days.length(), 0);
                                span.setSpan(new RelativeSizeSpan(1.3F), str1.length() + days.length() + str2.length(), str1.length() + days.length() + str2.length() + hours.length(), 0);
                                span.setSpan(new ForegroundColorSpan(Color.WHITE), 0, days.length(), 0);


                                holder.durationView.setText(span);
                            } else {
                                String str1 = activity.getResources().getString(R.string.valid_for) + " ";
                                String str2 = " " + activity.getResources().getString(R.string.days);
                                Spannable span = new SpannableString(str1 + days + str2);
                                span.setSpan(new RelativeSizeSpan(1.3F), str1.length(), str1.length() + days.length(), 0);
                                span.setSpan(new ForegroundColorSpan(Color.WHITE), 0, days.length(), 0);


                                holder.durationView.setText(span);
                            }
                        }

                        holder.priceView.setText(" " + item.balance + " " + activity.getResources().getString(R.string.currency));
                        // Here the disconnect time is shown as a bare number and unit, without the
                        // valid_for prefix used in the totalDays == 0 case.
                        if (disconnect_time_hour < 1) {
                            String text3 = " " + activity.getResources().getString(R.string.minutes);
                            Spannable span2 = new SpannableString(display_disconnect_time_min + text3);
                            span2.setSpan(new RelativeSizeSpan(1.3F), 0, display_disconnect_time_min.length() + 0, 0);
                            span2.setSpan(new ForegroundColorSpan(Color.WHITE), 0, display_disconnect_time_min.length(), 0);
                            holder.streamingTimeView.setText(span2);

                        } else {
                            String text3 = " " + activity.getResources().getString(R.string.hours);
                            Spannable span2 = new SpannableString(display_disconnect_time_hour_format + text3);
                            span2.setSpan(new RelativeSizeSpan(1.3F), 0, display_disconnect_time_hour_format.length() + 0, 0);
                            span2.setSpan(new ForegroundColorSpan(Color.WHITE), 0, display_disconnect_time_hour_format.length(), 0);
                            holder.streamingTimeView.setText(span2);

                        }
                    }


                }
            } else if (item.planModel.equals("1")) {
                // For planModel "1" with no disconnect time, every path sets the duration text and
                // then hides durationView, time layout and streaming view, so the row shows only
                // the price and the discount label.
                if (item.disconnectTime.equals("0")) {
                    if (totalDays == 0) {
                        String text = activity.getResources().getString(R.string.permanent_access);
                        holder.durationView.setText(text);
                        holder.durationView.setVisibility(View.GONE);
                        holder.priceView.setText(" " + item.balance + " " + activity.getResources().getString(R.string.currency));
                        holder.streamingTimeView.setText("");
                        holder.timeLayout.setVisibility(View.GONE);
                        holder.streamingTimeView.setVisibility(View.GONE);
                    } else if (totalDays < 1) {
                        String str1 = activity.getResources().getString(R.string.additional_disconnect_time) + " ";
                        String str2 = " " + activity.getResources().getString(R.string.hours);
                        Spannable span = new SpannableString(str1 + hours + str2);
                        span.setSpan(new RelativeSizeSpan(1.3F), str1.length(), str1.length() + hours.length(), 0);
                        span.setSpan(new ForegroundColorSpan(Color.WHITE), 0, hours.length(), 0);
                        holder.durationView.setText(span);
                        holder.priceView.setText(" " + item.balance + " " + activity.getResources().getString(R.string.currency));
                        holder.streamingTimeView.setText("");
                        holder.durationView.setVisibility(View.GONE);
                        holder.timeLayout.setVisibility(View.GONE);
                        holder.streamingTimeView.setVisibility(View.GONE);
                    } else if (totalDays >= 1) {
                        if (remainingHours > 0) {
                            String str1 = activity.getResources().getString(R.string.additional_disconnect_time) + " ";
                            String str2 = " " + activity.getResources().getString(R.string.days) + " ";
                            String str3 = " " + activity.getResources().getString(R.string.hours);
                            Spannable span = new SpannableString(str1 + days + str2 + hours + str3);
                            span.setSpan(new RelativeSizeSpan(1.3F), str1.length(), str1.length() + days.length(), 0);
                            span.setSpan(new RelativeSizeSpan(1.3F), str1.length() + days.length() + str2.length(), str1.length() + days.length() + str2.length() + hours.length(), 0);
                            span.setSpan(new ForegroundColorSpan(Color.WHITE), 0, days.length(), 0);


                            holder.durationView.setText(span);
                            holder.priceView.setText(" " + item.balance + " " + activity.getResources().getString(R.string.currency));
                            holder.streamingTimeView.setText("");
                            holder.durationView.setVisibility(View.GONE);
                            holder.timeLayout.setVisibility(View.GONE);
                            holder.streamingTimeView.setVisibility(View.GONE);
                        } else {
                            String str1 = activity.getResources().getString(R.string.additional_disconnect_time) + " ";
                            String str2 = " " + activity.getResources().getString(R.string.days);
                            Spannable span = new SpannableString(str1 + days + str2);
                            span.setSpan(new RelativeSizeSpan(1.3F), str1.length(), str1.length() + days.length(), 0);
                            span.setSpan(new ForegroundColorSpan(Color.WHITE), 0, days.length(), 0);


                            holder.durationView.setText(span);
                            holder.priceView.setText(" " + item.balance + " " + activity.getResources().getString(R.string.currency));
                            holder.streamingTimeView.setText("");
                            holder.durationView.setVisibility(View.GONE);
                            holder.timeLayout.setVisibility(View.GONE);
                            holder.streamingTimeView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Both sub-branches build the same row: the time views are hidden and
                    // durationView carries the additional disconnect time, in minutes under an
                    // hour and in tenths of hours otherwise. So the value of duration does not
                    // change what is shown.
                    if (item.duration.equals("0")) {
                        holder.timeLayout.setVisibility(View.GONE);
                        holder.streamingTimeView.setVisibility(View.GONE);
                        holder.priceView.setText(" " + item.balance + " " + activity.getResources().getString(R.string.currency));
                        if (disconnect_time_hour < 1) {
                            String text = activity.getResources().getString(R.string.additional_disconnect_time) + " ";
                            String text1 = " " + activity.getResources().getString(R.string.minutes);
                            Spannable span = new SpannableString(text + display_disconnect_time_min + text1);
                            span.setSpan(new RelativeSizeSpan(1.3F), text.length(), text.length() + display_disconnect_time_min.length(), 0);
                            span.setSpan(new ForegroundColorSpan(Color.WHITE), 0, display_disconnect_time_min.length(), 0);
                            holder.durationView.setText(span);


                        } else {
                            String str1 = activity.getResources().getString(R.string.additional_disconnect_time) + " ";
                            String str3 = " " + activity.getResources().getString(R.string.hours);
                            Spannable span = new SpannableString(str1 + display_disconnect_time_hour_format + str3);
                            span.setSpan(new RelativeSizeSpan(1.3F), str1.length(), str1.length() + display_disconnect_time_hour_format.length(), 0);
                            span.setSpan(new ForegroundColorSpan(Color.WHITE), 0, display_disconnect_time_hour_format.length(), 0);
                            holder.durationView.setText(span);

                        }
                    } else {
                        holder.timeLayout.setVisibility(View.GONE);
                        holder.streamingTimeView.setVisibility(View.GONE);
                        holder.priceView.setText(" " + item.balance + " " + activity.getResources().getString(R.string.currency));
                        if (disconnect_time_hour < 1) {
                            String text = activity.getResources().getString(R.string.additional_disconnect_time) + " ";
                            String text1 = " " + activity.getResources().getString(R.string.minutes);
                            Spannable span = new SpannableString(text + display_disconnect_time_min + text1);
                            span.setSpan(new RelativeSizeSpan(1.3F), text.length(), text.length() + display_disconnect_time_min.length(), 0);
                            span.setSpan(new ForegroundColorSpan(Color.WHITE), 0, display_disconnect_time_min.length(), 0);
                            holder.durationView.setText(span);


                        } else {
                            String str1 = activity.getResources().getString(R.string.additional_disconnect_time) + " ";
                            String str3 = " " + activity.getResources().getString(R.string.hours);
                            Spannable span = new SpannableString(str1 + display_disconnect_time_hour_format + str3);
                            span.setSpan(new RelativeSizeSpan(1.3F), str1.length(), str1.length() + display_disconnect_time_hour_format.length(), 0);
                            span.setSpan(new ForegroundColorSpan(Color.WHITE), 0, display_disconnect_time_hour_format.length(), 0);
                            holder.durationView.setText(span);

                        }
                    }
                }
            }


            // The hours value is logged in its display form, after rounding to tenths.
            Log.v("Services Duration", item.duration + " " + item.balance + " " + display_disconnect_time_hour_format);


        } catch (Exception e) {

            // Catches any exception from parsing or lookups, logs it, and still returns the row as
            // far as it was filled.
            Log.e("ServicesPricesListViewAdapter GetView", "Error!", e);
        }

        return view;
    }

    @Override
    public int getCount() {
        // Reads the current size of the caller's list on every call, so an empty list gives zero
        // rows.
        return items.size();
    }

    @Override
    public Object getItem(int position) {

        // Always returns null, so the list cannot give back the ServiceItem for a row; callers
        // must index the list they passed in.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so row ids cannot tell items apart.
        return 0;
    }

    /**
     * Bundles the views looked up in one inflated row so that getView can refer to them by field.
     */
    public class DurationRowHolder {
        TextView durationView;
        TextView priceView;
        TextView discountView;
        TextView buyView;
        TextView streamingTimeView;
        LinearLayout timeLayout;

    }


}
