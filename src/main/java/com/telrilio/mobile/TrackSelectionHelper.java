/*
 * Shows an ExoPlayer track picker for one renderer of a MappingTrackSelector and turns the tapped
 * entry into a selection override on that selector. The constructor stores the selector and
 * factory in static fields. show then loads the renderer's track groups, disabled flag and current
 * override into more static fields, builds the radio-button view from them and opens the dialog.
 * onClick applies the choice and dismisses the dialog. The code treats renderer index 0 as video,
 * 1 as audio and 2 as captions, and keeps a separate group, track and override record for each.
 * Because nearly all state is static, a constructor call must come before show, and each show
 * overwrites the state of the previous dialog.
 */
package com.telrilio.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.util.MimeTypes;

import java.util.Locale;

/**
 * Helper class for displaying track selection dialogs.
 */
final class TrackSelectionHelper implements View.OnClickListener, SimpleExoPlayer.VideoListener {

    // Group and track index of the last clicked track button.
    public static int selectedGroupIndex, selectedTrackIndex;

    /**
     * Static and assigned by the constructor, so the most recently constructed helper decides
     * which selector every instance reads and writes.
     */
    public static MappingTrackSelector trackSelector;
    public static TrackSelection.Factory trackSelectionFactory;
    /**
     * Every override built in onClick uses this fixed factory, so a tap pins exactly one track
     * instead of an adaptive set.
     */
    public static final TrackSelection.Factory fixedTrackSelectionFactory = new FixedTrackSelection.Factory();

    /**
     * The last override applied for each track kind. onClick sets these from a track tap and sets
     * the video or text one to null on the auto or none button.
     */
    public static MappingTrackSelector.SelectionOverride videoSelectionOverride;
    public static MappingTrackSelector.SelectionOverride audioSelectionOverride;
    public static MappingTrackSelector.SelectionOverride textSelectionOverride;

    /**
     * Per-kind copies of the renderer, group and track indices last chosen. After none or auto,
     * the track index is -1 and the groups are null.
     */
    public static int videoRendererIndex, audioRendererIndex, textRendererIndex;

    public static TrackGroupArray videoTrackGroups, audioTrackGroups, textTrackGroups;

    public static int videoGroupIndex, audioGroupIndex, textGroupIndex;

    public static int videoTrackIndex, audioTrackIndex, textTrackIndex;

    /**
     * State of the renderer the dialog is currently showing. show sets it, and
     * createTrackSelectionView, updateCheckedStates and onClick read it.
     */
    public static TrackGroupArray trackGroups;
    public static boolean[] trackGroupEnabled;
    public static MappingTrackSelector.SelectionOverride selectionOverride;
    public static int rendererIndex;

    public static MappingTrackSelector.MappedTrackInfo mappedTrackInfo;
    /**
     * Indexed as [group][track]. It also holds buttons that were never added to the layout, so
     * every index matches the track groups.
     */
    public RadioButton[][] radioButtons;
    public static RadioButton defaultRadioButton;
    public RadioButton autoRadioButton;
    public boolean rendererDisabled;

    String trackId;
    String mimeType;
    String description;

    /**
     * Holds the most recently created dialog, so onClick can dismiss it.
     */
    public static AlertDialog dialog;

    /**
     * @param trackSelector The track selector.
     * @param trackSelectionFactory A factory for creating selections for the current tracks, or null
     *     if a fixed track selection is to be made.
     */
    public TrackSelectionHelper(
            MappingTrackSelector trackSelector, TrackSelection.Factory trackSelectionFactory) {
        // Writes static fields, so this replaces the selector and factory used by any existing
        // helper too.
        TrackSelectionHelper.trackSelector = trackSelector;
        TrackSelectionHelper.trackSelectionFactory = trackSelectionFactory;
    }

    /**
     * Needs both values, for example 2 channels at 48000 Hz gives "2ch, 48000Hz". If either is
     * unknown, the result is empty.
     */
    private static String getAudioDescription(Format format) {
        return format.channelCount != Format.NO_VALUE && format.sampleRate != Format.NO_VALUE
                ? format.channelCount + "ch, " + format.sampleRate + "Hz"
                : "";
    }

    /**
     * An absent language and the "und" code both yield an empty string, so they fall through to
     * the "unknown" name.
     */
    private static String getLanguage(Format format) {
        return TextUtils.isEmpty(format.language) || "und".equals(format.language)
                ? ""
                : format.language;
    }

    /**
     * For example, width 1280 and height 720 give "1280x720". If either dimension is unknown, the
     * result is empty.
     */
    private static String getResolution(Format format) {
        return format.width != Format.NO_VALUE && format.height != Format.NO_VALUE
                ? format.width + "x" + format.height
                : "";
    }
    /**
     * Adds an "id:" prefix to the format id, or returns an empty string when the id is null.
     */
    private static String getIdText(Format format) {
        return format.id == null ? "" : "id:" + format.id;
    }
    private static String getSampleMimeType(Format format) {
        return format.sampleMimeType == null ? "" : format.sampleMimeType;
    }

    /**
     * Locale.US keeps a dot as the decimal separator. For example, 2500000 gives "2.50 Mbps".
     */
    private static String getBitrateText(Format format) {
        int bitrate = format.bitrate;
        return bitrate == Format.NO_VALUE ? "" : String.format(Locale.US, "%.2f Mbps", bitrate / 1000000f);
    }
    /**
     * Joins with ", " only when both parts are non-empty. ("", "x") gives "x", ("a", "") gives
     * "a", and ("a", "b") gives "a, b".
     */
    private static String joinNonEmpty(String first, String second) {
        String combined = first;
        if (first.length() == 0) {
            combined = second;
        } else if (second.length() != 0) {
            combined = first + ", " + second;
        }
        return combined;
    }

    /**
     * Picks a description by MIME type and always appends bitrate. Video uses resolution, audio
     * uses channels and sample rate, and anything else uses language. If both parts are empty, the
     * name is "unknown". For example, a caption track with language "eng" and no bitrate yields
     * just "eng", which createTrackSelectionView then maps to a localized string.
     */
    public static String buildTrackName(Format format) {
        String trackName;
        if (MimeTypes.isVideo(format.sampleMimeType)) {
            trackName =
                    joinNonEmpty(
                            getResolution(format),
                            getBitrateText(format));
        } else if (MimeTypes.isAudio(format.sampleMimeType)) {
            trackName =
                    joinNonEmpty(
                            getAudioDescription(format),
                            getBitrateText(format));
        } else {
            trackName =
                    joinNonEmpty(
                            getLanguage(format),
                            getBitrateText(format));
        }
        return trackName.length() == 0 ? "unknown" : trackName;
    }

    @SuppressLint("InflateParams")
    private View createTrackSelectionView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent because the AlertDialog builder becomes the view's host in show.
        View rootView = inflater.inflate(R.layout.track_selection_dialog, null);
        ViewGroup root = rootView.findViewById(R.id.root);

        TextView title = root.findViewById(R.id.title);
        // The title follows the renderer index alone: 2 is captions, 0 is quality, and any other
        // index is audio.
        if(rendererIndex==2)
            title.setText(R.string.choose_captions);
        else if(rendererIndex==0)
            title.setText(R.string.quality);
        else
            title.setText(R.string.audio);


        // Resolves the theme's selectableItemBackground to a resource id, falling back to 0 if the
        // theme lacks it. The TypedArray must be recycled after reading.
        TypedArray attributeArray =
                context.getTheme().obtainStyledAttributes(new int[] {android.R.attr.selectableItemBackground});
        int selectableItemBackgroundResourceId = attributeArray.getResourceId(0, 0);
        attributeArray.recycle();


        // Both special buttons are built and added, then one is removed below. The captions dialog
        // keeps "none", and every other renderer keeps "auto". The removed button stays in its
        // field, and updateCheckedStates and onClick still reference it.
        defaultRadioButton = (RadioButton) inflater.inflate(R.layout.default_item_selection, root, false);
        defaultRadioButton.setBackgroundResource(selectableItemBackgroundResourceId);
        defaultRadioButton.setText(R.string.none);
        defaultRadioButton.setFocusable(true);
        defaultRadioButton.setOnClickListener(this);
        root.addView(defaultRadioButton);

        autoRadioButton = (RadioButton) inflater.inflate(R.layout.default_item_selection, root, false);
        autoRadioButton.setBackgroundResource(selectableItemBackgroundResourceId);
        autoRadioButton.setText(R.string.auto);
        autoRadioButton.setFocusable(true);
        autoRadioButton.setOnClickListener(this);
        root.addView(autoRadioButton);

        if(rendererIndex==2) {
            root.removeView(autoRadioButton);
            defaultRadioButton.setVisibility(View.VISIBLE);
            autoRadioButton.setVisibility(View.GONE);
        }
        else if(rendererIndex==0) {
            root.removeView(defaultRadioButton);
            autoRadioButton.setVisibility(View.VISIBLE);
            defaultRadioButton.setVisibility(View.GONE);
        }
        else{
            root.removeView(defaultRadioButton);
            autoRadioButton.setVisibility(View.VISIBLE);
            defaultRadioButton.setVisibility(View.GONE);
        }

        // One row of buttons per track group, sized to that group's track count.
        radioButtons = new RadioButton[trackGroups.length][];
        for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {

            TrackGroup group = trackGroups.get(groupIndex);
            boolean groupIsAdaptive = trackGroupEnabled[groupIndex];
            radioButtons[groupIndex] = new RadioButton[group.length];

            for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                RadioButton trackRadioButton = (RadioButton) inflater.inflate(R.layout.default_item_selection, root, false);
                trackRadioButton.setBackgroundResource(selectableItemBackgroundResourceId);

                // The localized labels apply only when the whole name equals the code "ara",
                // "eng", "fra" or "fre". That only happens for non-video, non-audio tracks with a
                // language and no bitrate.
                String trackName = buildTrackName(group.getFormat(trackIndex));
                if (buildTrackName(group.getFormat(trackIndex)).equals("ara"))
                    trackRadioButton.setText(R.string.arabic);
                else if (buildTrackName(group.getFormat(trackIndex)).equals("eng"))
                    trackRadioButton.setText(R.string.english);
                else if ((buildTrackName(group.getFormat(trackIndex)).equals("fra")) ||(buildTrackName(group.getFormat(trackIndex)).equals("fre")))
                    trackRadioButton.setText(R.string.french);
                else
                    trackRadioButton.setText(trackName);
                // FORMAT_HANDLED is the only support level treated as selectable. Tracks at any other
                // level are shown but disabled.
                if (mappedTrackInfo.getTrackFormatSupport(rendererIndex, groupIndex, trackIndex)
                        == RendererCapabilities.FORMAT_HANDLED) {
                    trackRadioButton.setFocusable(true);
                    // Only selectable buttons get this (group, track) tag and a listener, so
                    // onClick's track branch only ever receives tagged views.
                    trackRadioButton.setTag(Pair.create(groupIndex, trackIndex));
                    trackRadioButton.setOnClickListener(this);
                } else {
                    trackRadioButton.setFocusable(false);
                    trackRadioButton.setEnabled(false);
                }
                // Stored before the visibility check, so updateCheckedStates can loop over every
                // group and track without gaps.
                radioButtons[groupIndex][trackIndex] = trackRadioButton;

                // Tracks without a describable format are not listed.
                if(!buildTrackName(group.getFormat(trackIndex)).equals("unknown")) {
                    root.addView(trackRadioButton);
                }

            }

        }

        // Checked states must be synced here, before the view is returned to the dialog.
        updateCheckedStates();
        return rootView;
    }



    /**
     * The visible none/auto button is checked only when the renderer is enabled and has no
     * override. A track button is checked only when the override's group matches its row and the
     * override contains its track.
     */
    private void updateCheckedStates() {

        // Index 2 uses the "none" button, matching which button createTrackSelectionView kept in
        // the layout.
        if(rendererIndex==2)
            defaultRadioButton.setChecked(!rendererDisabled && selectionOverride == null);
        else
            autoRadioButton.setChecked(!rendererDisabled && selectionOverride == null);

        for (int groupIndex = 0; groupIndex < radioButtons.length; groupIndex++) {

            for (int trackIndex = 0; trackIndex < radioButtons[groupIndex].length; trackIndex++) {
                radioButtons[groupIndex][trackIndex].setChecked(
                        selectionOverride != null
                                && selectionOverride.groupIndex == groupIndex
                                && selectionOverride.containsTrack(trackIndex));
            }
        }

    }

    /**
     * The order matters: the static renderer state and the selector's current disabled flag and
     * override must all be set before createTrackSelectionView, which reads them to build and
     * check the buttons.
     */
    public void show(Activity context, CharSequence title, MappingTrackSelector.MappedTrackInfo mappedTrackInfo,
                             int rendererIndex) {
        TrackSelectionHelper.mappedTrackInfo = mappedTrackInfo;
        TrackSelectionHelper.rendererIndex = rendererIndex;
        trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
        trackGroupEnabled = new boolean[trackGroups.length];
        for (int i = 0; i < trackGroups.length; i++) {
            // A group counts as adaptive only if a non-null factory was given, the renderer
            // reports non-zero adaptive support for it, and it has more than one track.
            trackGroupEnabled[i] =
                    trackSelectionFactory != null
                            && mappedTrackInfo.getAdaptiveSupport(rendererIndex, i, false)
                            != 0
                            && trackGroups.get(i).length > 1;
        }

        rendererDisabled = trackSelector.getRendererDisabled(rendererIndex);
        selectionOverride = trackSelector.getSelectionOverride(rendererIndex, trackGroups);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // The builder's context is used so the inflated views pick up the dialog's theme.
        builder.setView(createTrackSelectionView(builder.getContext()));


        dialog = builder.create();

        dialog.show();


    }

    /**
     * Any choice clears castPending on all three players (discontinuityPending in
     * VideoPlayerEXOActivity, adsEnabled in VideoPlayerEXOWatchSeries), then applies the choice and
     * closes the dialog.
     */
    @Override
    public void onClick(View view) {
        VideoPlayerEXOWatchNow.castPending = false;
        VideoPlayerEXOActivity.discontinuityPending = false;
        VideoPlayerEXOWatchSeries.adsEnabled = false;
        // The "none" button is only in the captions layout. It clears the override so the selector
        // chooses on its own, and resets the text record to track -1.
        if (view == defaultRadioButton) {

            rendererDisabled = false;
            selectionOverride = null;
            trackSelector.setRendererDisabled(rendererIndex, false);
            trackSelector.setSelectionOverride(rendererIndex, trackGroups, selectionOverride);
            textSelectionOverride = null;

            textRendererIndex = rendererIndex;
            textGroupIndex = 0;
            textTrackIndex = -1;
            textTrackGroups = null;
        } else if (view == autoRadioButton) {
            rendererDisabled = false;
            selectionOverride = null;
            trackSelector.setRendererDisabled(rendererIndex, false);
            trackSelector.setSelectionOverride(rendererIndex, trackGroups, selectionOverride);
            videoSelectionOverride = null;
            videoRendererIndex = rendererIndex;
            videoGroupIndex = 0;
            videoTrackIndex = -1;
            videoTrackGroups = null;
        } else {
            rendererDisabled = false;
            // The tag is the (group, track) pair set in createTrackSelectionView. The chosen pair
            // is also kept in the shared selectedGroupIndex and selectedTrackIndex fields.
            Pair<Integer, Integer> tag = (Pair<Integer, Integer>) view.getTag();
            int groupIndex = tag.first;
            selectedGroupIndex = groupIndex;
            int trackIndex = tag.second;
            selectedTrackIndex = trackIndex;
            // For example, tapping group 0 track 2 in the quality dialog builds a fixed override
            // (0, 2), stores it as both current and video override, and applies it to renderer 0.
            if (rendererIndex == 0) {
                videoRendererIndex = rendererIndex;
                videoGroupIndex = groupIndex;
                videoTrackIndex = trackIndex;
                videoTrackGroups = trackGroups;

                MappingTrackSelector.SelectionOverride override =
                        new MappingTrackSelector.SelectionOverride(fixedTrackSelectionFactory, groupIndex, trackIndex);
                selectionOverride = override;
                videoSelectionOverride = override;
                trackSelector.setSelectionOverride(videoRendererIndex, videoTrackGroups, override);

                VideoPlayerEXOWatchSeries.bitrateApplied = true;
                VideoPlayerEXOWatchSeries.bitrateSet = false;
            }
            else if (rendererIndex == 1) {
                audioRendererIndex = rendererIndex;
                audioGroupIndex = groupIndex;
                audioTrackIndex = trackIndex;
                audioTrackGroups = trackGroups;

                MappingTrackSelector.SelectionOverride override =
                        new MappingTrackSelector.SelectionOverride(fixedTrackSelectionFactory, groupIndex, trackIndex);
                selectionOverride = override;
                audioSelectionOverride = override;
                trackSelector.setSelectionOverride(audioRendererIndex, audioTrackGroups, override);
            }
            else if (rendererIndex == 2) {

                textRendererIndex = rendererIndex;
                textGroupIndex = groupIndex;
                textTrackIndex = trackIndex;
                textTrackGroups = trackGroups;

                MappingTrackSelector.SelectionOverride override =
                        new MappingTrackSelector.SelectionOverride(fixedTrackSelectionFactory, groupIndex, trackIndex);
                selectionOverride = override;
                textSelectionOverride = override;
                trackSelector.setSelectionOverride(textRendererIndex, textTrackGroups, override);

                VideoPlayerEXOWatchSeries.chromecastReady = true;
                VideoPlayerEXOWatchSeries.dialogsRestored = false;
            }
        }

        // Dismisses the dialog only if it is still showing, so a tap after it closes does not
        // fail.
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }


    }

    // VideoListener implementation

    @Override
    public void onVideoSizeChanged(
            int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // Do nothing.
    }

    /**
     * Both VideoListener callbacks are empty, so playback events never change this helper's state.
     */
    @Override
    public void onRenderedFirstFrame() {
        // Do nothing.
    }

}
