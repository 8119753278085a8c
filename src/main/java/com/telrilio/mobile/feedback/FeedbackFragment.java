/*
 * Shows a feedback screen where the user picks a rating (dislike, like or awesome, stored as "1",
 * "2" or "3") and enters a title. Submitting sends both to the server in the background through
 * FeedBackTask. The task reports back through onResult, which picks a dialog or action from the
 * status code. The rating field is shared state: the radio-group listener writes it, the submit
 * handler reads it, and a 200 result resets it together with the title. Both dialog helpers
 * inflate the same layout and hide its cancel button; only the success one blocks dismissal and
 * leaves the screen when confirmed.
 */
package com.telrilio.mobile.feedback;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telrilio.classes.AppConfig;
import com.telrilio.classes.AppUtils;
import com.telrilio.mobile.MainActivity;
import com.telrilio.mobile.R;
import com.telrilio.servercalls.FeedBackTask;
import com.telrilio.servercalls.StatusCallback;

/**
 * Implements StatusCallback so the FeedBackTask started from the submit button can deliver its
 * outcome to onResult on this fragment.
 */
public class FeedbackFragment extends Fragment implements StatusCallback {
    RadioButton likeButton, awesomeButton, dislikeButton;
    RadioGroup ratingGroup;
    EditText titleInput;
    SharedPreferences sharedPrefs2, sharedPrefs;
    Button submitButton;
    /**
     * "0" means no rating chosen yet; the submit check and the success reset both depend on this
     * value.
     */
    String title, feedbackText, rating = "0";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);
        ((MainActivity) getActivity()).setToolbarTitle(getResources().getString(R.string.feedback));
        ((MainActivity) getActivity()).setToolbarColor(R.color.ToolbarcolorPrimary);
        sharedPrefs = getActivity().getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);
        sharedPrefs2 = getActivity().getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE);
        sharedPrefs.getString(AppConfig.LANGUAGES_KEY, "");
        // Resetting here matters because the fragment instance can outlive its view, so a
        // recreated view must not carry over a rating the user can no longer see as selected.
        rating = "0";
        ratingGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        likeButton = (RadioButton) view.findViewById(R.id.like);
        awesomeButton = (RadioButton) view.findViewById(R.id.awsome);
        dislikeButton = (RadioButton) view.findViewById(R.id.dislike);
        titleInput = (EditText) view.findViewById(R.id.feedback_title);
        submitButton = (Button) view.findViewById(R.id.submit);
        ratingGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case sets all three backgrounds, so exactly one button shows its selected
                // drawable. An id matching no case leaves both the backgrounds and the rating
                // unchanged.
                switch (checkedId) {
                    case R.id.like:
                        likeButton.setBackgroundResource(R.drawable.like_selected);
                        awesomeButton.setBackgroundResource(R.drawable.awsome);
                        dislikeButton.setBackgroundResource(R.drawable.dislike);
                        rating = "2";
                        break;
                    case R.id.awsome:
                        likeButton.setBackgroundResource(R.drawable.like);
                        awesomeButton.setBackgroundResource(R.drawable.awsome_selected);
                        dislikeButton.setBackgroundResource(R.drawable.dislike);
                        rating = "3";
                        break;
                    case R.id.dislike:
                        likeButton.setBackgroundResource(R.drawable.like);
                        awesomeButton.setBackgroundResource(R.drawable.awsome);
                        dislikeButton.setBackgroundResource(R.drawable.dislike_selected);
                        rating = "1";
                        break;
                }
                // checkedId is the RadioButton selected
            }

        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The title is read at click time, so it always reflects the current text rather
                // than any earlier value.
                title = titleInput.getText().toString();
                Log.v("FeedBackTitle", "" + titleInput.getText().toString());
                Log.v("Rating", "" + rating.toString());

                // Connectivity is checked first; without a network the input is not validated and
                // only the mobile data dialog appears.
                if (AppUtils.isNetworkConnected(getActivity())) {
                    // Submission is blocked only when both inputs are unset. For example, an empty
                    // title with rating "2" is still sent, and so is a title with rating "0".
                    if (title.equals("") && rating.equals("0")) {
                        showInfoDialog(getActivity(), getResources().getString(R.string.uh_oh), getResources().getString(R.string.fill_feilds));
                    } else {
                        AsyncTask<String, Void, Void> getTask = new FeedBackTask(getActivity(), FeedbackFragment.this);
                        // The task receives the rating first and the title second; the title is
                        // read again from the input rather than taken from the saved field.
                        getTask.execute(rating, titleInput.getText().toString());
                    }
                } else {
                    AppUtils.showMobileDataDialog(getActivity());
                }
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResult(String label, int statusCode, String data) {
        // Results whose label is not FeedBackTask's are ignored, so only feedback submissions
        // drive these dialogs.
        if (label.equals(FeedBackTask.label)) {
            try {
                if (statusCode == 200) {
                    Log.v("FeedBackCall onTaskCompleted Success", "status: " + statusCode);
                    // On 200 the non-cancelable success dialog opens, and confirming it navigates
                    // back from this screen.
                    showSuccessDialog(getActivity(), getResources().getString(R.string.feedback_title),
                            getResources().getString(R.string.feedback_subtitle));
                    titleInput.setText("");
                    // Clearing both inputs after success means another submission must again pass
                    // the empty-title-and-no-rating check.
                    rating = "0";
                } else if (statusCode == 401) {
                    AppUtils.showRegistrationRedirectDialog(getActivity(), getResources().getString(R.string.failed),
                            getResources().getString(R.string.unauthorized_access));
                } else if (statusCode == 203) {
                    // A 203 status does not show a dialog; it sends the app back to its splash
                    // screen.
                    AppUtils.restartToSplash(getActivity());
                } else if (statusCode == 500) {
                    AppUtils.showConfirmationDialogNoFinish(getActivity(), getResources().getString(R.string.server_issue),
                            getResources().getString(R.string.please_try_again_later));
                } else if (statusCode == 400) {
                    AppUtils.showConfirmationDialogNoFinish(getActivity(), getResources().getString(R.string.server_issue),
                            getResources().getString(R.string.please_try_again_later));
                } else {
                    // Any status not handled above, such as 404, is reported as a connectivity
                    // problem rather than a server error.
                    AppUtils.showConfirmationDialogNoFinish(getActivity(), getResources().getString(R.string.not_connected),
                            getResources().getString(R.string.please_go_to_settings_and_connect));
                }
            } catch (Exception ex) {
                // Errors raised while building the dialogs, for example when the fragment is no
                // longer attached and getResources or getActivity fails, are logged instead of
                // crashing.
                Log.v("Exception", ex.getMessage());
            }
        }
    }

    /*
        Function to show a non-cancelable info type dialog that leaves the screen when confirmed
    */
    @SuppressLint("InflateParams")
    public void showSuccessDialog(Context context, String message, String textMessage) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final LayoutInflater factory = getActivity().getLayoutInflater();
        // The layout is inflated with a null parent because the dialog supplies its own window,
        // which is why InflateParams is suppressed.
        final View alertDialogView = factory.inflate(R.layout.showalertdialog_purchase_confirmation1, null);
        builder.setView(alertDialogView);
        final AlertDialog dialog = builder.create();
        dialog.show();
        // Made non-cancelable after showing, so back presses and outside taps cannot close it; the
        // confirm button is the only way out.
        dialog.setCancelable(false);
        TextView icon_type_description = (TextView) alertDialogView.findViewById(R.id.icon_type_description);
        TextView name_status = (TextView) alertDialogView.findViewById(R.id.name);
        Button button_cancel = (Button) alertDialogView.findViewById(R.id.cancel);

        // The shared layout's cancel button is hidden, leaving a single acknowledge action.
        button_cancel.setVisibility(View.GONE);
        Button button_add = (Button) alertDialogView.findViewById(R.id.confirmed);
        button_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back navigation runs before the dismiss, so the user leaves the feedback
                // screen as the dialog closes.
                getActivity().onBackPressed();
                dialog.dismiss();
            }
        });
        icon_type_description.setText(message);
        name_status.setText(textMessage);
    }

    /*
        Function to show info type dialog
    */
    @SuppressLint("InflateParams")
    public void showInfoDialog(Context context, String message, String textMessage) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final LayoutInflater factory = getActivity().getLayoutInflater();
        final View alertDialogView = factory.inflate(R.layout.showalertdialog_purchase_confirmation1, null);
        builder.setView(alertDialogView);
        // Unlike the success dialog, this one keeps the default cancelable behaviour, so back
        // presses and outside taps also close it.
        final AlertDialog dialog = builder.create();
        dialog.show();
        TextView icon_type_description = (TextView) alertDialogView.findViewById(R.id.icon_type_description);
        TextView name_status = (TextView) alertDialogView.findViewById(R.id.name);
        Button button_cancel = (Button) alertDialogView.findViewById(R.id.cancel);

        button_cancel.setVisibility(View.GONE);
        Button button_add = (Button) alertDialogView.findViewById(R.id.confirmed);
        button_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming only closes the dialog and leaves the user on the form to fill in a
                // title or rating.
                dialog.dismiss();
            }
        });
        icon_type_description.setText(message);
        name_status.setText(textMessage);
    }
}
