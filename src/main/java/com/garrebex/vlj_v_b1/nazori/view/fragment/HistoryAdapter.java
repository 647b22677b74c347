/*
 * Binds history entries to RecyclerView rows: each row shows a judge image for the entry's score,
 * a rank label coloured by level, and thumbnails of the image files named by the entry's
 * single-history records under the app's files directory. Each row's delete button asks for
 * confirmation, then removes those files and the entry's rows in two database tables, and calls
 * the listener's refreshHistory so the owner reloads the list. Rows stay empty until setList
 * supplies a list; all display text comes from the tagengo map keyed by numeric strings.
 */
package com.garrebex.vlj_v_b1.nazori.view.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.activeandroid.Cache;
import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.nazori.model.HistoryBean;
import com.garrebex.vlj_v_b1.nazori.model.NazoriModels;
import com.garrebex.vlj_v_b1.nazori.model.table.NazoriHistorySingleTable;
import com.garrebex.vlj_v_b1.nazori.utils.ImageUtils;
import com.garrebex.vlj_v_b1.nazori.utils.NazoriUtils;
import com.garrebex.vlj_v_b1.nazori.view.viewHolder.HistoryViewHolder;
import com.garrebex.vlj_v_b1.utils.StartButtonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter for the history list.
 *
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryViewHolder> {

    /**
     * Display strings keyed by numeric strings such as "316"; a missing key yields null text.
     */
    public final HashMap<String, String> tagengo;
    public final Context context;
    public final RecyclerViewClickListener listener;
    /**
     * Drawable resource id applied as the background of every row.
     */
    public final int selectBackground;
    /**
     * Pixel size passed as both requested width and height when decoding thumbnails.
     */
    public final int imageSize;
    /**
     * Only the value 1 makes the rank label visible.
     */
    public final int searchCategory;
    public LayoutInflater inflater;
    /**
     * Null until setList is called; getItemCount treats null as an empty list.
     */
    public ArrayList<HistoryBean> historyBeanList;
    public int wordLength;

    /**
     * The inflater and thumbnail size are resolved once here, so binding does not repeat these
     * lookups.
     */
    public HistoryAdapter(final Context context, final RecyclerViewClickListener listener, final HashMap<String, String> tagengo, int searchCategory) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.selectBackground = R.drawable.row_recycler_search_red;
        this.tagengo = tagengo;
        this.imageSize = context.getResources().getDimensionPixelSize(R.dimen.nazoriHeaderImageSize);
        this.searchCategory = searchCategory;
    }

    /**
     * Interface.
     */
    public interface RecyclerViewClickListener {

        public void onClick(final int page);

        public void refreshHistory();
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; passing parent still
        // lets the row's layout params apply.
        final View view = inflater.inflate(R.layout.row_recycler_history, parent, false);
        final HistoryViewHolder holder = new HistoryViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final HistoryViewHolder holder, int position) {
        // Safe to index because getItemCount returns 0 while the list is null.
        final HistoryBean historyBean = historyBeanList.get(position);

        holder.baseLayout.setBackgroundResource(selectBackground);
        holder.judgeImageView.setImageResource(NazoriUtils.getJudgeImage(historyBean.score));
        holder.scoreTextView.setText(String.format("%d 点", historyBean.score));
        // The score text is filled but hidden, so only the judge image shows the score.
        holder.scoreTextView.setVisibility(View.GONE);

        holder.levelTextView.setText(String.format("Rank %d", historyBean.level));
        holder.levelTextView.setVisibility(searchCategory == 1 ? View.VISIBLE : View.GONE);
        // A level outside 1 to 3 sets neither colour nor background, leaving whatever the recycled
        // holder last showed.
        switch (historyBean.level) {
            case 1:
                holder.levelTextView.setBackgroundResource(R.drawable.row_recycler_search_level_red);
                holder.levelTextView.setTextColor(ContextCompat.getColor(context, R.color.red));
                break;
            case 2:
                holder.levelTextView.setBackgroundResource(R.drawable.row_recycler_search_level_yellow);
                holder.levelTextView.setTextColor(ContextCompat.getColor(context, R.color.yellow));
                break;
            case 3:
                holder.levelTextView.setBackgroundResource(R.drawable.row_recycler_search_level_green);
                holder.levelTextView.setTextColor(ContextCompat.getColor(context, R.color.green));
                break;
        }

        // Holders are reused, so thumbnails from a previously bound entry must be cleared before
        // adding new ones.
        holder.writeLayout.removeAllViews();

        // Runs a query on every bind; the delete handler below reuses this same list to find the
        // files to remove.
        final List<NazoriHistorySingleTable> historySingleTableList = NazoriModels.getHistorySingle(historyBean.id);
        for (final NazoriHistorySingleTable table : historySingleTableList) {
            final File file = new File(context.getFilesDir(), String.format("nazori/%s", table.writeFileName));
            // Records whose file is missing are skipped, so a row can show fewer thumbnails than
            // records.
            if (file.exists()) {
                // Inflated with a null parent, so judge_layout's root layout params are ignored
                // and addView gives it default params.
                final FrameLayout judgeLayout = (FrameLayout) inflater.inflate(R.layout.judge_layout, null);
                final ImageView imageView = (ImageView) judgeLayout.findViewById(R.id.sampleImageView);
                imageView.setImageBitmap(ImageUtils.decodeSampledBitmapFromFile(file.getAbsolutePath(), imageSize, imageSize));
                holder.writeLayout.addView(judgeLayout);
            }
        }

        holder.deleteHistoryButton.setText(tagengo.get("316"));
        holder.deleteHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap is ignored whenever StartButtonUtils.isClick returns false.
                if (!StartButtonUtils.isClick()) {
                    return;
                }

                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(tagengo.get("317"));
                builder.setPositiveButton(tagengo.get("183"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Files go first, then the entry row and its single-history rows, both
                        // matched by the entry id; File.delete's result is not checked, so a
                        // missing file does not stop the database deletes.
                        for (final NazoriHistorySingleTable table : historySingleTableList) {
                            final File writeFile = new File(context.getFilesDir(), String.format("nazori/%s", table.writeFileName));
                            writeFile.delete();
                        }
                        Cache.openDatabase().delete("nazori_history", "id = ?", new String[]{String.valueOf(historyBean.id)});
                        // The adapter's list still holds the deleted bean, so refreshHistory is
                        // needed to reload from the database.
                        Cache.openDatabase().delete("nazori_single_history", "nazori_history_id = ?", new String[]{String.valueOf(historyBean.id)});

                        // Refresh
                        listener.refreshHistory();
                    }
                });
                // A null listener means the negative button only closes the dialog.
                builder.setNegativeButton(tagengo.get("15"), null);
                // Back and outside taps do nothing, so one of the two buttons must be chosen.
                builder.setCancelable(false);
                builder.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return historyBeanList != null ? historyBeanList.size() : 0;
    }

    /**
     * The list reference is stored as given and every row is redrawn.
     */
    public void setList(ArrayList<HistoryBean> historyBeanList) {
        this.historyBeanList = historyBeanList;
        notifyDataSetChanged();
    }

    public void setWordLength(int wordLength) {
        this.wordLength = wordLength;
    }
}
