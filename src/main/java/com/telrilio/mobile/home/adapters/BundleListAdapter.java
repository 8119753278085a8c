/*
 * Binds a list of VodItem records as chat rows. A row goes on the sent side when its sender number
 * matches the "msisdn" stored in shared preferences, and on the received side otherwise. getView
 * inflates or reuses a row, fills the chosen side, and starts a slide animation picked through the
 * shouldAnimate flag. It also makes both avatars open a popup with a larger copy of the image.
 * setMessages goes through notifyDataSetChanged, which raises that flag so the last row can
 * animate after a data change.
 */
package com.telrilio.mobile.home.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrilio.classes.AppConfig;
import com.telrilio.mobile.MainActivity;
import com.telrilio.mobile.R;
import com.telrilio.mobile.VideoPlayerEXOWatchNow;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import model.VodItem;

public  class BundleListAdapter extends BaseAdapter {

    private Activity activity;
     /**
      * Held by reference: the constructor and setMessages assign the caller's list, and getCount
      * reads its size directly.
      */
     ArrayList<VodItem> messages = new ArrayList<>();
    LayoutInflater inflater;

    /**
     * Read for the stored "msisdn" that decides the row side, and for the test flag that shows the
     * sender number in the popup.
     */
    SharedPreferences prefs;
    Animation rowAnimation;
    /**
     * Set true by notifyDataSetChanged and by binding any row that takes the else branch in
     * getView. Cleared only when the last row animates while the flag is true.
     */
    private boolean shouldAnimate = false;


    /**
     * Built anew on every getView call and never stored on the row view, so every bind looks up
     * each child view again.
     */
    public class ChatViewHolder {
        TextView idText;
        LinearLayout receivedLayout,sentLayout;
        TextView receivedMessage,sentMessage;
        CircleImageView receivedImage,sentImage;



    }

    /**
     * The inflater and preferences are fetched once here and reused for every row and popup.
     */
    public BundleListAdapter(Activity activity,ArrayList<VodItem> messages) {
        this.activity = activity;
        this.messages = messages;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        prefs = this.activity.getSharedPreferences(AppConfig.PREFS_NAME,
                Context.MODE_PRIVATE);
    }
    /**
     * Opens a title-less dialog showing the drawable of the tapped avatar. The user argument is
     * shown only in test mode.
     */
    private  void showImagePopup(final ImageView imageView,final String user)
    {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.photopopup_load_chat);
        final ImageView imageview = (ImageView)dialog.findViewById(R.id.imageview);
        final TextView usernumber = (TextView)dialog.findViewById(R.id.usernumber);
        // Only the exact value "1" reveals the number. A missing key yields "" and leaves the
        // number view as the layout defines it.
        String isTest=prefs.getString(AppConfig.IS_TEST_KEY,"");
        if(isTest.equals("1"))
        {
            usernumber.setVisibility(View.VISIBLE);
            usernumber.setText(user);

        }
        // Reuses the drawable already loaded into the row avatar, so the popup shows whatever
        // image or placeholder the row currently holds.
        imageview.setImageDrawable(imageView.getDrawable());
        // A null background removes the dialog window's default frame, so only the inflated layout
        // is drawn.
        dialog.getWindow().setBackgroundDrawable(null);
        dialog.show();

    }

    /**
     * Replaces the list and refreshes, which through the override below also sets shouldAnimate to
     * true.
     */
    public void setMessages(ArrayList<VodItem> messages){

        this.messages = messages;
        notifyDataSetChanged();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;

        try {

            final ChatViewHolder holder = new ChatViewHolder();

            if (convertView == null)
                vi = inflater.inflate(R.layout.activity_chat_row, null);


            // A position outside the list throws here. The outer catch then logs it and returns
            // the row without binding.
            final VodItem message = messages.get(position);


            holder.idText =
                    (TextView) vi.findViewById(R.id.id);


            holder.receivedLayout =
                    (LinearLayout) vi.findViewById(R.id.linearlayout_recieved);
            holder.receivedMessage =
                    (TextView) vi.findViewById(R.id.msg_recieved);
            holder.receivedImage =
                    (CircleImageView) vi.findViewById(R.id.user_image_recieved);




            holder.sentLayout =
                    (LinearLayout) vi.findViewById(R.id.linearlayout_sent);
            holder.sentMessage =
                    (TextView) vi.findViewById(R.id.msg_sent);
            holder.sentImage =
                    (CircleImageView) vi.findViewById(R.id.user_image_sent);



            // Setting all values in listview


            holder.idText.setText(message.id);


            try {

                // With no number stored the default "" matches only a message whose senderMsisdn
                // is also "", so such rows land on the received side.
                String sender=prefs.getString("msisdn","");


                    if(sender.equals(message.senderMsisdn)){


                        // Both layouts get an explicit visibility on every bind, because a reused
                        // row may still show the other side from its last message.
                        holder.receivedLayout.setVisibility(View.GONE);
                        holder.sentLayout.setVisibility(View.VISIBLE);
                        holder.sentMessage.setText(message.text);
                        MainActivity.imageLoader.displayImage(message.userImage, holder.sentImage, VideoPlayerEXOWatchNow.imageLoaderOptions);


                    }

                    else {

                        holder.sentLayout.setVisibility(View.GONE);
                        holder.receivedLayout.setVisibility(View.VISIBLE);
                        holder.receivedMessage.setText(message.text);
                        MainActivity.imageLoader.displayImage(message.userImage, holder.receivedImage, VideoPlayerEXOWatchNow.imageLoaderOptions);


                    }


                int row_index = position;

                // The last row animates once after a data change; other rows always animate
                if (row_index == getCount() - 1 && shouldAnimate) {
                    // With 5 messages after setMessages, binding row 4 while the flag is true
                    // plays down_from_top and clears the flag. Binding row 4 again later animates
                    // the same way only if another row was bound in between.
                    vi.startAnimation(rowAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.down_from_top_chatlist));
                    shouldAnimate = false;
                }
                else
                {
                    // For valid positions row_index never exceeds getCount() - 1, so this branch
                    // loads down_from_top_chatlist. It then raises the flag again for the next
                    // bind of the last row.
                    vi.startAnimation(rowAnimation = AnimationUtils.loadAnimation(this.activity, row_index > getCount() - 1? R.anim.up_from_botton_chatlist : R.anim.down_from_top_chatlist));
                    shouldAnimate = true;

                }



// Listeners are replaced on each bind so they capture this row's message rather than the one the
// reused view showed before.
holder.receivedImage.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {
        showImagePopup(holder.receivedImage,message.senderMsisdn);
    }
});
holder.sentImage.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {
        showImagePopup(holder.sentImage,message.senderMsisdn);
    }
});




            }
            catch(Exception ex){

                // Failures while filling or animating the row are logged here, and the partly
                // bound row is still returned.
                Log.v("Exception chat adapter",""+ex.getMessage());
            }

            return vi;

        } catch (Exception ex) {

            Log.v("SearchAdapter", ex.getMessage());

        }

        return vi;
    }



    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        shouldAnimate = true;
    }


    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {



        return 1;
    }



    @Override
    public int getCount() {



        return messages.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for every position, and getItemId below returns 0. Row data is reached only
        // through messages.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

}
