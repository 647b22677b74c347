/*
 * Shows a full-screen, non-cancellable dialog listing a word's history entries through
 * HistoryAdapter, using the word id and search category passed in its arguments. newInstance packs
 * the arguments, onAttach picks the listener, and onCreateDialog reads the arguments back, builds
 * the list and wires the close button. The dialog is also the adapter's listener: after a
 * deletion, refreshHistory reloads the entries and, once none remain, calls historyClose and
 * dismisses itself.
 */
package com.garrebex.vlj_v_b1.nazori.view.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.nazori.model.HistoryBean;
import com.garrebex.vlj_v_b1.nazori.model.NazoriModels;
import com.garrebex.vlj_v_b1.nazori.model.NazoriStatusInfo;
import com.garrebex.vlj_v_b1.nazori.utils.SoundUtils;
import com.garrebex.vlj_v_b1.nazori.view.custom.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;

public class HistoryDialog extends DialogFragment implements HistoryAdapter.RecyclerViewClickListener {

    /**
     * Filled from the arguments in onCreateDialog; refreshHistory depends on wordId and info
     * having been set there.
     */
    public long wordId;
    public int wordLength;
    public NazoriStatusInfo info;

    // Fields
    public HistoryAdapter adapter;
    /**
     * Set in onAttach, so it exists before any button or refresh callback runs.
     */
    public HistoryDialogListener listener;

    /**
     * wordId arrives as text and goes through Long.valueOf, so "42" becomes 42 and a null or
     * non-numeric string throws NumberFormatException. The argument keys are string resources, so
     * they must be read back through the same resource ids.
     */
    public static HistoryDialog newInstance(
            Context context,
            String wordId,
            int wordLength,
            NazoriStatusInfo info,
            HashMap<String, String> tagengo) {

        HistoryDialog dialog = new HistoryDialog();
        Bundle args = new Bundle();
        args.putLong(context.getString(R.string.param_nazori_word_id), Long.valueOf(wordId));
        args.putInt(context.getString(R.string.param_nazori_word_length), wordLength);
        args.putSerializable(context.getString(R.string.param_nazori_status_info), info);
        args.putSerializable(context.getString(R.string.param_tagengo), tagengo);
        dialog.setArguments(args);

        return dialog;
    }

    /**
     * A public no-argument constructor lets the framework recreate the fragment; state travels in
     * the arguments instead.
     */
    public HistoryDialog() {
        super();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // A target fragment takes precedence over the host; whichever is chosen must implement
        // HistoryDialogListener, or the failed cast is rethrown and attaching stops.
        Fragment fragment = getTargetFragment();
        try {
            // In case that this dialog is attached on a fragment.
            listener = fragment != null ? (HistoryDialogListener) fragment : (HistoryDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Don't implement HistoryDialogListener.");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // Any sound still playing is stopped as soon as the dialog is built.
        SoundUtils.stopSound();

        wordId = getArguments().getLong(getString(R.string.param_nazori_word_id));
        wordLength = getArguments().getInt(getString(R.string.param_nazori_word_length));
        info = (NazoriStatusInfo) getArguments().getSerializable(getString(R.string.param_nazori_status_info));
        // Unchecked cast; the map comes back from the Bundle as whatever Serializable newInstance
        // stored.
        HashMap<String, String> tagengo = (HashMap<String, String>) getArguments().getSerializable(getString(R.string.param_tagengo));

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // requestFeature must run before setContentView, which Android enforces with an exception.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_history);
        // A fully transparent colour leaves no window frame around the layout.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Fields
        TextView title = (TextView) dialog.findViewById(R.id.title);
        title.setText(tagengo.get("310"));
        RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.historyRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.divider));
        // info.searchCategory drives both the rank label in the rows and which history rows are
        // queried.
        adapter = new HistoryAdapter(getActivity(), this, tagengo, info.searchCategory);
        recyclerView.setAdapter(adapter);

        adapter.setWordLength(wordLength);
        // An empty result here just shows an empty list, unlike refreshHistory, which closes the
        // dialog when the list is empty.
        adapter.setList(NazoriModels.getHistory(wordId, info.searchCategory));

        // Listeners
        View closeButton = dialog.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is told before dismissal, while the fragment is still attached.
                listener.historyClose();
                dismiss();
            }
        });

        return dialog;
    }

    //------------------------------------------------------------------------------------------------
    // implements RecyclerViewClickListener.
    //------------------------------------------------------------------------------------------------
    @Override
    public void onClick(int position) {

    }

    @Override
    public void refreshHistory() {
        // Called by the adapter after a delete; a non-empty result replaces the adapter's list.
        final ArrayList<HistoryBean> historyBeans = NazoriModels.getHistory(wordId, info.searchCategory);
        if (!historyBeans.isEmpty()) {
            adapter.setList(historyBeans);
        } else {
            listener.historyClose();
            dismiss();
        }
    }

    /**
     * Interface.
     */
    public interface HistoryDialogListener {

        /**
         * Called both from the close button and when the last entry has been deleted.
         */
        public void historyClose();
    }
}
