/*
 * Seeds three nazori_history sessions for the word with id 21, each with two single-trace rows and
 * a PNG file per trace, then opens the tracing screen's history dialog and deletes entries from
 * it. Only the two type 1 sessions are listed, newest first by created, while the type 2 session
 * is not shown. Deleting a session removes its trace rows and image files, and deleting the last
 * listed one closes the dialog and hides the history button, leaving the session of the other type
 * in the table.
 */
package com.garrebex.vlj_v_b1.nazori.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.activeandroid.Cache;
import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.TestSupport;
import com.garrebex.vlj_v_b1.nazori.view.activity.NazoriActivity;
import com.garrebex.vlj_v_b1.nazori.view.activity.NazoriActivityTest;
import com.garrebex.vlj_v_b1.nazori.view.viewHolder.HistoryViewHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The past scores of a word, listed from nazori_history, and their deletion. */
@RunWith(RobolectricTestRunner.class)
public class HistoryDialogTest {
    /**
     * A one-element array, so NazoriActivityTest.startFromWordDetail can store the controller it
     * builds and tearDown can destroy it.
     */
    private final ActivityController<NazoriActivity>[] controller = new ActivityController[1];

    @Before
    public void setUp() throws Exception {
        NazoriActivityTest.behindLogin();
        // Two earlier sessions of みず (group 21) by character, one by sound, with their traced images.
        history(1, 21, 90, 1, 1, 1000);
        history(2, 21, 40, 1, 2, 2000);
        // Session 3 has type 2, the other type, and has the best score, yet the dialog below never
        // lists it.
        history(3, 21, 100, 2, 1, 3000);
    }

    @After
    public void tearDown() {
        controller[0].pause().stop().destroy();
        TestSupport.idle();
    }

    /**
     * Each session gets two trace rows, for single ids 21 and 22, with images named
     * id-position.png, e.g. 2-0.png and 2-1.png for session 2.
     */
    private static void history(int id, int group, int score, int type, int rank, long created) throws Exception {
        Cache.openDatabase().execSQL("insert into nazori_history (id, nazori_word_id, score, type, rank, created) values (?, ?, ?, ?, ?, ?)",
                new Object[] {id, group, score, type, rank, created});
        for (int position = 0; position < 2; position++) {
            String name = id + "-" + position + ".png";
            Cache.openDatabase().execSQL("insert into nazori_single_history (nazori_history_id, nazori_single_id, score, created, write_file_name) values (?, ?, ?, ?, ?)",
                    new Object[] {id, 21 + position, score, created, name});
            // Images sit under the app's files dir in nazori/, and the directory is created on the
            // first write.
            File file = new File(TestSupport.context().getFilesDir(), "nazori/" + name);
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // A real 8x8 PNG is written, not an empty file.
                android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                        .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    private static HistoryDialog dialog(NazoriActivity a) {
        return (HistoryDialog) a.getSupportFragmentManager().findFragmentByTag("historyDialog");
    }

    /**
     * The row's view holder must already be laid out, or findViewHolderForAdapterPosition returns
     * null and the helper throws.
     */
    private static void delete(HistoryDialog dialog, int row) {
        RecyclerView list = (RecyclerView) dialog.getDialog().findViewById(R.id.historyRecyclerView);
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.deleteHistoryButton).performClick();
        // Deletion goes through a confirmation AlertDialog; its positive button confirms, and the
        // clock then advances by 600 ms.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.advance(600);
    }

    @Test
    public void listsTheWordsPastScoresNewestFirstAndDeletesThem() {
        NazoriActivity a = NazoriActivityTest.startFromWordDetail(controller);
        View historyButton = a.presenter.getShowNazoriHeaderFragment().historyButton;
        assertEquals(View.VISIBLE, historyButton.getVisibility());
        historyButton.performClick();
        TestSupport.advance(600);

        HistoryDialog dialog = dialog(a);
        HistoryAdapter adapter = dialog.adapter;
        // Two rows, not three: sessions 2 and 1, in that order because 2000 is later than 1000.
        assertEquals(2, adapter.getItemCount());
        assertEquals(2, adapter.historyBeanList.get(0).id);
        assertEquals(40, adapter.historyBeanList.get(0).score);
        assertEquals(1, adapter.historyBeanList.get(1).id);
        RecyclerView list = (RecyclerView) dialog.getDialog().findViewById(R.id.historyRecyclerView);
        HistoryViewHolder row = (HistoryViewHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals("Rank 2", row.levelTextView.getText().toString());
        // One image view for each of the session's two traces.
        assertEquals(2, row.writeLayout.getChildCount());

        delete(dialog, 0);
        assertEquals(1, adapter.getItemCount());
        // Deleting session 2 also removes its trace rows and the image files on disk.
        assertEquals(0, NazoriActivityTest.count("select count(*) from nazori_single_history where nazori_history_id = 2"));
        assertFalse(new File(TestSupport.context().getFilesDir(), "nazori/2-0.png").exists());

        delete(dialog, 0);
        // With the last listed session gone, the dialog is dismissed and the history button
        // hidden; only session 3 remains in nazori_history.
        assertNull(dialog(a));
        assertEquals(View.INVISIBLE, historyButton.getVisibility());
        assertEquals(1, NazoriActivityTest.count("select count(*) from nazori_history"));
    }
}
