/*
 * Holds the six child views of one history row, looked up once when the holder is built so binding
 * code can set them without searching the row again.
 */
package com.garrebex.vlj_v_b1.nazori.view.viewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrebex.vlj_v_b1.R;

public class HistoryViewHolder extends RecyclerView.ViewHolder {
    public final LinearLayout baseLayout;
    public final TextView levelTextView;
    public final ImageView judgeImageView;
    public final TextView scoreTextView;
    public final LinearLayout writeLayout;
    public final Button deleteHistoryButton;

    /**
     * Each cast assumes the row layout uses that widget type at that ID; a missing ID leaves the
     * field null rather than failing here.
     */
    public HistoryViewHolder(View itemView) {
        super(itemView);
        baseLayout = (LinearLayout) itemView.findViewById(R.id.baseLayout);
        levelTextView = (TextView) itemView.findViewById(R.id.levelTextView);
        judgeImageView = (ImageView) itemView.findViewById(R.id.judgeImageView);
        scoreTextView = (TextView) itemView.findViewById(R.id.scoreTextView);
        writeLayout = (LinearLayout) itemView.findViewById(R.id.writeLayout);
        deleteHistoryButton = (Button) itemView.findViewById(R.id.deleteHistoryButton);
    }
}
