/*
 * Builds a track picker for an ExoPlayer DefaultTrackSelector, which only works when created
 * through createForTrackSelector. onCreateDialog walks the mapped renderers and fills three
 * parallel lists: labels, checked flags and mEntries. The tap callback looks up the tapped
 * position in mEntries and passes it to apply, which rewrites the selector parameters, and then
 * closes the dialog. onDismiss passes the close on to the caller's listener. mEntries is the only
 * state shared between building the list and handling a tap, so its order must match the labels
 * exactly.
 */
package com.android.siptv.stalker_iptv.player;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.android.siptv.stalker_iptv.R;
import com.android.siptv.stalker_iptv.util.Logp;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the audio and subtitle track groups the selector has mapped. Picking one applies it as a
 * selection override; the subtitle "none" entry turns the text renderer off. Checked entries are
 * the choices in force; a renderer without one plays the selector's own pick.
 */
public class TrackSelectionDialog extends DialogFragment {
    private static final String TAG = TrackSelectionDialog.class.getSimpleName();

    private DefaultTrackSelector mTrackSelector;
    private DialogInterface.OnDismissListener mOnDismissListener;
    /* Per list entry: renderer index and group index, -1 for "none" */
    private final List<int[]> mEntries = new ArrayList<>();

    /**
     * Returns true as soon as one audio or text renderer has at least one track group, and false
     * while the selector has no mapped info yet, so callers can avoid opening an empty list.
     */
    public static boolean willHaveContent(DefaultTrackSelector trackSelector) {
        MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
        if (info != null) {
            for (int i = 0; i < info.getRendererCount(); i++) {
                if (isListed(info, i)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Video and other renderer types are never listed, and neither are audio or text renderers
     * that have no groups.
     */
    private static boolean isListed(MappedTrackInfo info, int rendererIndex) {
        int type = info.getRendererType(rendererIndex);
        return (type == C.TRACK_TYPE_AUDIO || type == C.TRACK_TYPE_TEXT) && info.getTrackGroups(rendererIndex).length > 0;
    }

    /**
     * This is the only place the selector and listener are set; a fragment built with the plain
     * constructor has both null.
     */
    public static TrackSelectionDialog createForTrackSelector(DefaultTrackSelector trackSelector,
            DialogInterface.OnDismissListener onDismissListener) {
        TrackSelectionDialog dialog = new TrackSelectionDialog();
        dialog.mTrackSelector = trackSelector;
        dialog.mOnDismissListener = onDismissListener;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        List<String> labels = new ArrayList<>();
        List<Boolean> checked = new ArrayList<>();
        // Clearing first keeps mEntries aligned index-for-index with the new labels when the
        // dialog is built again.
        mEntries.clear();
        // The selector is lost when the fragment is recreated; the list is then empty.
        MappedTrackInfo info = mTrackSelector == null ? null : mTrackSelector.getCurrentMappedTrackInfo();
        for (int r = 0; info != null && r < info.getRendererCount(); r++) {
            if (!isListed(info, r)) {
                continue;
            }
            boolean text = info.getRendererType(r) == C.TRACK_TYPE_TEXT;
            String name = getString(text ? R.string.subtitle : R.string.audio);
            TrackGroupArray groups = info.getTrackGroups(r);
            DefaultTrackSelector.Parameters parameters = mTrackSelector.getParameters();
            // A disabled renderer checks only its "none" entry, whatever override it still holds.
            boolean disabled = parameters.getRendererDisabled(r);
            DefaultTrackSelector.SelectionOverride override = parameters.getSelectionOverride(r, groups);
            if (text) {
                labels.add(name + " : " + getString(R.string.none));
                checked.add(disabled);
                mEntries.add(new int[]{r, -1});
            }
            for (int g = 0; g < groups.length; g++) {
                labels.add(name + " " + (g + 1));
                // Only the override's group is compared, so the entry is checked whichever track
                // inside the group is chosen; a text renderer with two groups gives "none", 1, 2
                // at positions 0 to 2.
                checked.add(!disabled && override != null && override.groupIndex == g);
                mEntries.add(new int[]{r, g});
            }
        }
        // The builder needs a primitive boolean[], so the Boolean list is unboxed here.
        boolean[] checkedItems = new boolean[checked.size()];
        for (int i = 0; i < checkedItems.length; i++) {
            checkedItems[i] = checked.get(i);
        }
        return new AlertDialog.Builder(requireContext())
                .setMultiChoiceItems(labels.toArray(new String[0]), checkedItems, (dialog, which, isChecked) -> {
                    apply(mEntries.get(which));
                    dismiss();
                })
                .create();
    }

    private void apply(int[] entry) {
        // Mapped info is read again because the tracks can change while the dialog is open; a
        // renderer index that is now out of range is dropped.
        MappedTrackInfo info = mTrackSelector.getCurrentMappedTrackInfo();
        if (info == null || entry[0] >= info.getRendererCount()) {
            return;
        }
        Logp.d(TAG, "apply ==> renderer : " + entry[0] + ", group : " + entry[1]);
        // Entry -1 ("none") disables the renderer, and any group entry enables it again.
        DefaultTrackSelector.ParametersBuilder builder = mTrackSelector.buildUponParameters()
                .setRendererDisabled(entry[0], entry[1] < 0);
        if (entry[1] >= 0) {
            // The override picks track 0 of the chosen group and replaces only this renderer's
            // override for these groups.
            builder.setSelectionOverride(entry[0], info.getTrackGroups(entry[0]),
                    new DefaultTrackSelector.SelectionOverride(entry[1], 0));
        }
        mTrackSelector.setParameters(builder.build());
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // The listener is null when the fragment was recreated, so it is checked before the call.
        super.onDismiss(dialog);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }
}
