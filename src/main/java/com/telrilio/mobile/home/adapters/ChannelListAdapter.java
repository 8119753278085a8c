/*
 * Renders EPG entries as side-menu rows, each with a title, a start time and an animated logo
 * background. getView runs three guarded stages. First it inflates a row when none is reused,
 * using the Arabic layout when the stored language is "ar". Then it binds title, start and stop
 * text. Last it builds a looping frame animation for the logo and sets fixed colours and
 * visibility. A failure in the first two stages logs and returns the row as it stands, skipping
 * later stages. A failure while building the animation only leaves the logo unchanged.
 */
package com.telrilio.mobile.home.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.telrilio.classes.AppConfig;
import com.telrilio.mobile.R;

import java.util.ArrayList;

import model.EpgEntry;

public class ChannelListAdapter extends BaseAdapter {

    Context context;
    /**
     * Held by reference from the constructor; no method here replaces it.
     */
    ArrayList<EpgEntry> items ;

    LayoutInflater inflater;
    SharedPreferences prefs;
    /**
     * Overwritten on every getView call, so it refers only to the animation of the most recently
     * bound row.
     */
    AnimationDrawable animation;


    /**
     * Created fresh on each call and never attached to the row, so each bind looks up the child
     * views again.
     */
    class EpgViewHolder {
        TextView titleView,startTimeView,endTimeView,startLabel,endLabel;
        ImageView logoView;
        LinearLayout layout;
    }
    /**
     * Read only when a new row is inflated. Reused rows keep the layout they were built with, so a
     * language change reaches only newly inflated rows.
     */
    String language="";
    public ChannelListAdapter(Context context,ArrayList<EpgEntry> _items){
        this.context= context;
        items= _items;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        prefs = context.getSharedPreferences(AppConfig.PREFS_NAME,
                Context.MODE_PRIVATE);
    }


    @Override
    public int getCount() {

        // Logs on every call, as getItem, getItemId and getView do too.
        Log.v("getCount", "1");
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        Log.v("getItem", "1");
        // Every position yields null, and getItemId below returns 0.
        return null;
    }

    @Override
    public long getItemId(int position) {

        Log.v("getItemId", "1");
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        EpgViewHolder epgViewHolder;

        try {
            epgViewHolder = new EpgViewHolder();

            if (convertView == null) {

                 language = prefs.getString(AppConfig.LANGUAGES_KEY,
                         "");
                 // Any stored value other than "ar", including the default "", selects the
                 // standard layout.
                 if (language.equals("ar"))
                 {
                     convertView = inflater.inflate(R.layout.right_side_menu_item_arabic, null);

                 }else {
                     convertView = inflater.inflate(R.layout.right_side_menu_item, null);
                 }



            }


        }
        catch (Exception ex){

            Log.v("getView EPGListAdapter",ex.getMessage());

            // If inflation itself threw, convertView is still the argument passed in, which is
            // null when no row was offered for reuse.
            return convertView;
        }


        try {

            Log.v("getView","1");
           epgViewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
            epgViewHolder.logoView = (ImageView) convertView.findViewById(R.id.channel_selected_logo);
            epgViewHolder.startTimeView = (TextView) convertView.findViewById(R.id.starttime);
            epgViewHolder.endTimeView = (TextView) convertView.findViewById(R.id.endtime);
            epgViewHolder.startLabel = (TextView) convertView.findViewById(R.id.starttimelabel);
            epgViewHolder.endLabel = (TextView) convertView.findViewById(R.id.endtimelabel);
            Log.v("getView","2");



           // An out-of-range position throws here, so the row is returned with no text bound.
           epgViewHolder.titleView.setText(items.get(position).title);
            Log.v("getView",items.get(position).title);

            epgViewHolder.startTimeView.setText(items.get(position).start);
            Log.v("getView",items.get(position).start);

            // The stop time is written even though endTimeView is hidden further down on every
            // bind.
            epgViewHolder.endTimeView.setText(items.get(position).stop);
            Log.v("getView",items.get(position).start);

        }
        catch (Exception ex){

            Log.v("getView EPGListAdapter",ex.getMessage());

            return convertView;
        }

        try {

            try {

                // Each cast assumes the resource is a bitmap. Any other drawable type throws
                // ClassCastException, which the inner catch logs, leaving the logo background as
                // it was.
                BitmapDrawable b1 = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.b1);
                BitmapDrawable b2 = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.b2);
                BitmapDrawable b3 = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.b3);
                BitmapDrawable b4 = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.b4);
                BitmapDrawable b5 = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.b5);
                BitmapDrawable b6 = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.b6);
                BitmapDrawable b7 = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.b7);
                BitmapDrawable b8 = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.b8);
                BitmapDrawable b9 = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.b9);
                BitmapDrawable b10 = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.b10);
                BitmapDrawable b11 = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.b11);
                BitmapDrawable b12 = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.b12);
                BitmapDrawable b13 = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.b13);
                BitmapDrawable b14 = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.b14);


                // Fourteen frames at 200 ms each give a 2.8 second cycle. Because setOneShot is
                // false, the cycle repeats until stopped.
                animation = new AnimationDrawable();
                animation.addFrame(b1, 200);
                animation.addFrame(b2, 200);
                animation.addFrame(b3, 200);
                animation.addFrame(b4, 200);
                animation.addFrame(b5, 200);
                animation.addFrame(b6, 200);
                animation.addFrame(b7, 200);
                animation.addFrame(b8, 200);
                animation.addFrame(b9, 200);
                animation.addFrame(b10, 200);
                animation.addFrame(b11, 200);
                animation.addFrame(b12, 200);
                animation.addFrame(b13, 200);
                animation.addFrame(b14, 200);

                animation.setOneShot(false);

                // Set as the background rather than the image, and each row gets its own
                // AnimationDrawable instance.
                epgViewHolder.logoView.setBackground(animation);
                animation.start();



            }
            catch (Exception e){

                Log.e("Error: Anim", e.getMessage());

            }

            Log.v("getView","3");
            epgViewHolder.layout = (LinearLayout)convertView.findViewById(R.id.layout);

                // The colour is reset on every bind, so a reused row never keeps a colour set
                // elsewhere.
                epgViewHolder.titleView.setTextColor(Color.parseColor("#000000"));


                // The same visibility applies to every row: logo and start time shown, end time
                // and both labels hidden.
                epgViewHolder.logoView.setVisibility(View.VISIBLE);
                epgViewHolder.startTimeView.setVisibility(View.VISIBLE);
                epgViewHolder.endTimeView.setVisibility(View.GONE);
                epgViewHolder.startLabel.setVisibility(View.GONE);
                epgViewHolder.endLabel.setVisibility(View.GONE);



            Log.v("getView","4");
            return convertView;
        }
        catch (Exception ex){

            Log.v("getView EPGListAdapter",ex.getMessage());

            return convertView;
        }



    }
}
