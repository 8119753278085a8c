/*
 * Shows favorite entries as rows and reports removal requests. Each row displays either a service
 * or a video, chosen by the entry's contentType. Its remove icon passes the entry's id to the
 * StringCallback supplied by the owner. updateData swaps both the list and the callback and
 * refreshes the view. The adapter never removes entries itself; that is left to whoever handles
 * the callback.
 */
package com.telrilio.mobile.home.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrilio.mobile.MainActivity;
import com.telrilio.mobile.R;
import com.telrilio.servercalls.StringCallback;

import java.util.ArrayList;

import model.FavoriteItem;

public class FavoritesAdapter extends BaseAdapter {

    private Activity activity;
    ArrayList<FavoriteItem> items = new ArrayList<>();
    LayoutInflater inflater;
     /**
      * Receives the id of the favorite whose remove icon was tapped.
      */
     StringCallback favoritesApi;


    public class FavoritesViewHolder {
        TextView idText,nameText,descriptionText;
        ImageView imageView,removeButton;
    }

    public FavoritesAdapter(Activity activity, ArrayList<FavoriteItem> items, StringCallback favoritesApi
    ) {
        this.activity = activity;
        this.items = items;
        this.favoritesApi = favoritesApi;

        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * Replaces list and callback together, so later taps reach the new callback.
     */
    public void updateData(ArrayList<FavoriteItem> items,StringCallback favoritesApi){

        this.items = items;
        this.favoritesApi = favoritesApi;
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {

        // Both branches return the list size; an empty list gives 0.
        if(items.size() == 0){

            return 0;

        }
        else {


            return items.size();
        }



    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;

        try {

            // Built fresh on every call and not stored on the row view.
            final FavoritesViewHolder holder = new FavoritesViewHolder();
            if (convertView == null)
                vi = inflater.inflate(R.layout.favorites_row, null);


            // An out-of-range position throws here; the catch logs it and returns the unbound row.
            final FavoriteItem favorite = items.get(position);


            holder.idText =
                    (TextView) vi.findViewById(R.id.serviceid);
            holder.nameText =
                    (TextView) vi.findViewById(R.id.servicename);
            holder.descriptionText =
                    (TextView) vi.findViewById(R.id.description);
            holder.imageView =
                    (ImageView) vi.findViewById(R.id.serviceimage);
            holder.removeButton =
                    (ImageView) vi.findViewById(R.id.remove);


            // Setting all values in listview


            if(favorite.contentType.equals("service")){

                // For "service" entries every value comes from the nested service object.
                holder.idText.setText(favorite.service.id);
                holder.nameText.setText(favorite.service.name);
                holder.descriptionText.setText(favorite.service.description);
                MainActivity.imageLoader.displayImage(favorite.service.logo, holder.imageView, MainActivity.displayOptions);
                Log.v("ClFavorites.serv.logo",""+favorite.service.logo);
                holder.removeButton.setVisibility(View.VISIBLE);

            }

            else if(favorite.contentType.equals("video")){

                // For "video" entries the values come from the nested video object. A contentType
                // matching neither branch leaves the row's text and image as they were inflated or
                // last bound.
                holder.idText.setText(favorite.video.videoId);
                holder.nameText.setText(favorite.video.videoTitle);
                holder.descriptionText.setText(favorite.video.videoDescription);
                MainActivity.imageLoader.displayImage(favorite.video.logo, holder.imageView, MainActivity.displayOptions);
                holder.removeButton.setVisibility(View.VISIBLE);

            }

            // Re-attached on each bind so the tap reports this row's favorite. For example,
            // tapping the icon on a row whose favorite id is "42" calls onResult("42").
            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(favorite != null){

                     favoritesApi.onResult(favorite.id);

                    }
                }
            });




        }
        catch(Exception ex){

            // Failures are only logged; the row is still returned below.
            Log.v("SearchAdapter", ""+ex.getMessage());
        }

        return vi;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }
}
