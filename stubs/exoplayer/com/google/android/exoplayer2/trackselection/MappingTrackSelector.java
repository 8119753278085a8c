/*
 * Stand-in for the old ExoPlayer 2 API (r2.x): MappingTrackSelector, which maps the track groups
 * of a source onto the player's renderers and selects tracks for each renderer, applying the
 * overrides and disabled flags set on it. It decodes nothing: a renderer takes the groups whose
 * first format has its track type (video or audio by MIME type, anything else text) and is taken
 * to handle every track of that type.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.util.MimeTypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class MappingTrackSelector {

    /** Support of a track: its renderer handles it. */
    static final int FORMAT_HANDLED = RendererCapabilities.FORMAT_HANDLED;
    /** Support of a track: it is not of its renderer's type. */
    static final int FORMAT_UNSUPPORTED_TYPE = RendererCapabilities.FORMAT_UNSUPPORTED_TYPE;

    /** The tracks of one group to play instead of what the selector would choose. */
    public static final class SelectionOverride {

        public final int groupIndex;
        final TrackSelection.Factory factory;
        final int[] tracks;

        /** factory makes the selection of the given tracks of group groupIndex. */
        public SelectionOverride(TrackSelection.Factory factory, int groupIndex, int... tracks) {
            this.factory = factory;
            this.groupIndex = groupIndex;
            this.tracks = tracks.clone();
        }

        public boolean containsTrack(int track) {
            for (int overrideTrack : tracks) {
                if (overrideTrack == track) {
                    return true;
                }
            }
            return false;
        }
    }

    /** The track groups of each renderer and how well the renderer supports their tracks. */
    public static final class MappedTrackInfo {

        private static final int RENDERER_SUPPORT_NO_TRACKS = 0;
        /** The renderers of a type have tracks, but handle none of them. */
        public static final int RENDERER_SUPPORT_UNSUPPORTED_TRACKS = 1;
        private static final int RENDERER_SUPPORT_PLAYABLE_TRACKS = 3;

        private static final int ADAPTIVE_NOT_SUPPORTED = 0;
        private static final int ADAPTIVE_SEAMLESS = 8;

        /** The number of renderers. */
        public final int length;

        private final int[] rendererTrackTypes;
        private final TrackGroupArray[] trackGroups;
        private final int[][][] formatSupport;

        MappedTrackInfo(int[] rendererTrackTypes, TrackGroupArray[] trackGroups, int[][][] formatSupport) {
            this.rendererTrackTypes = rendererTrackTypes;
            this.trackGroups = trackGroups;
            this.formatSupport = formatSupport;
            this.length = trackGroups.length;
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return trackGroups[rendererIndex];
        }

        /** 3 when the renderer handles the track, 0 when the track is not of its type. */
        public int getTrackFormatSupport(int rendererIndex, int groupIndex, int trackIndex) {
            return formatSupport[rendererIndex][groupIndex][trackIndex];
        }

        /**
         * Non-zero when the renderer can switch between the handled tracks of the group: there are
         * at least two and they share one MIME type. No track exceeds the stand-in's capabilities,
         * so includeCapabilitiesExceededTracks changes nothing.
         */
        public int getAdaptiveSupport(int rendererIndex, int groupIndex, boolean includeCapabilitiesExceededTracks) {
            TrackGroup group = trackGroups[rendererIndex].get(groupIndex);
            Set<String> mimeTypes = new HashSet<>();
            int handledTracks = 0;
            for (int track = 0; track < group.length; track++) {
                if (formatSupport[rendererIndex][groupIndex][track] == FORMAT_HANDLED) {
                    handledTracks++;
                    mimeTypes.add(group.getFormat(track).sampleMimeType);
                }
            }
            return handledTracks > 1 && mimeTypes.size() == 1 ? ADAPTIVE_SEAMLESS : ADAPTIVE_NOT_SUPPORTED;
        }

        /**
         * Over the renderers of trackType: playable if one of them handles a track, unsupported if
         * they have tracks but handle none, no tracks otherwise.
         */
        public int getTrackTypeRendererSupport(int trackType) {
            // Never gives the library's RENDERER_SUPPORT_EXCEEDS_CAPABILITIES_TRACKS, since no
            // track exceeds capabilities in this stub.
            int support = RENDERER_SUPPORT_NO_TRACKS;
            for (int renderer = 0; renderer < length; renderer++) {
                if (rendererTrackTypes[renderer] != trackType) {
                    continue;
                }
                for (int[] groupSupport : formatSupport[renderer]) {
                    for (int trackSupport : groupSupport) {
                        if (trackSupport == FORMAT_HANDLED) {
                            return RENDERER_SUPPORT_PLAYABLE_TRACKS;
                        }
                        support = RENDERER_SUPPORT_UNSUPPORTED_TRACKS;
                    }
                }
            }
            return support;
        }
    }

    private final Map<Integer, Map<TrackGroupArray, SelectionOverride>> selectionOverrides = new HashMap<>();
    private final Set<Integer> disabledRenderers = new HashSet<>();
    private MappedTrackInfo currentMappedTrackInfo;

    /**
     * The override applies while the renderer is mapped to groups equal to groups. A null override
     * removes the one set, so the selector chooses again.
     */
    public final void setSelectionOverride(int rendererIndex, TrackGroupArray groups, SelectionOverride override) {
        // Unlike the library, which calls invalidate so the player selects tracks again, a change
        // of override here takes effect only at the next selectTracks.
        Map<TrackGroupArray, SelectionOverride> overrides = selectionOverrides.get(rendererIndex);
        if (overrides == null) {
            overrides = new HashMap<>();
            selectionOverrides.put(rendererIndex, overrides);
        }
        if (override == null) {
            overrides.remove(groups);
        } else {
            overrides.put(groups, override);
        }
    }

    /** Null when no override is set for the renderer and these groups. */
    public final SelectionOverride getSelectionOverride(int rendererIndex, TrackGroupArray groups) {
        Map<TrackGroupArray, SelectionOverride> overrides = selectionOverrides.get(rendererIndex);
        return overrides == null ? null : overrides.get(groups);
    }

    /** A disabled renderer gets no selection. */
    public final void setRendererDisabled(int rendererIndex, boolean disabled) {
        // The library also calls invalidate here; this stub waits for the next selectTracks.
        if (disabled) {
            disabledRenderers.add(rendererIndex);
        } else {
            disabledRenderers.remove(rendererIndex);
        }
    }

    public final boolean getRendererDisabled(int rendererIndex) {
        return disabledRenderers.contains(rendererIndex);
    }

    /** Null until the player has reported the tracks of its source. */
    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    /**
     * Called by the player with the track type of each renderer and the track groups of its
     * source: maps the groups, keeps the mapping as the current one and returns each renderer's
     * selection (its override if one is set, else the selector's own choice).
     */
    public final TrackSelectionArray selectTracks(int[] rendererTrackTypes, TrackGroupArray trackGroups) {
        int rendererCount = rendererTrackTypes.length;
        List<List<TrackGroup>> rendererGroups = new ArrayList<>();
        for (int renderer = 0; renderer < rendererCount; renderer++) {
            rendererGroups.add(new ArrayList<TrackGroup>());
        }
        for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
            TrackGroup group = trackGroups.get(groupIndex);
            int trackType = trackTypeOf(group.getFormat(0));
            // Each group goes to the first renderer of its type, and a group of no renderer's type
            // is dropped; the library gives a group to the renderer with the best support and
            // keeps unmatched groups as unassociated.
            for (int renderer = 0; renderer < rendererCount; renderer++) {
                if (rendererTrackTypes[renderer] == trackType) {
                    rendererGroups.get(renderer).add(group);
                    break;
                }
            }
        }

        TrackGroupArray[] mappedGroups = new TrackGroupArray[rendererCount];
        int[][][] formatSupport = new int[rendererCount][][];
        for (int renderer = 0; renderer < rendererCount; renderer++) {
            List<TrackGroup> groups = rendererGroups.get(renderer);
            mappedGroups[renderer] = new TrackGroupArray(groups.toArray(new TrackGroup[0]));
            formatSupport[renderer] = new int[groups.size()][];
            for (int groupIndex = 0; groupIndex < groups.size(); groupIndex++) {
                TrackGroup group = groups.get(groupIndex);
                formatSupport[renderer][groupIndex] = new int[group.length];
                for (int track = 0; track < group.length; track++) {
                    formatSupport[renderer][groupIndex][track] =
                            trackTypeOf(group.getFormat(track)) == rendererTrackTypes[renderer]
                                    ? FORMAT_HANDLED : FORMAT_UNSUPPORTED_TYPE;
                }
            }
        }
        currentMappedTrackInfo = new MappedTrackInfo(rendererTrackTypes, mappedGroups, formatSupport);

        TrackSelection[] selections = new TrackSelection[rendererCount];
        for (int renderer = 0; renderer < rendererCount; renderer++) {
            TrackGroupArray groups = mappedGroups[renderer];
            if (getRendererDisabled(renderer) || groups.length == 0) {
                continue;
            }
            SelectionOverride override = getSelectionOverride(renderer, groups);
            selections[renderer] = override != null
                    ? override.factory.createTrackSelection(groups.get(override.groupIndex), override.tracks)
                    : chooseTracks(rendererTrackTypes[renderer], groups, formatSupport[renderer]);
        }
        return new TrackSelectionArray(selections);
    }

    /**
     * The selector's own choice for a renderer without an override, or null for none.
     * formatSupport[group][track] is the support of each track.
     */
    protected abstract TrackSelection chooseTracks(int rendererTrackType, TrackGroupArray groups,
            int[][] formatSupport);

    private static int trackTypeOf(Format format) {
        if (MimeTypes.isVideo(format.sampleMimeType)) {
            return C.TRACK_TYPE_VIDEO;
        }
        if (MimeTypes.isAudio(format.sampleMimeType)) {
            return C.TRACK_TYPE_AUDIO;
        }
        return C.TRACK_TYPE_TEXT;
    }
}
