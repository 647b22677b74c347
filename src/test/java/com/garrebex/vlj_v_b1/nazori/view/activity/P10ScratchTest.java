package com.garrebex.vlj_v_b1.nazori.view.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.activeandroid.Cache;
import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.TestSupport;
import com.garrebex.vlj_v_b1.nazori.model.NazoriStatusInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class P10ScratchTest {
    @Test
    public void tracing() throws Exception {
        NazoriActivityTest.behindLogin();
        Cache.openDatabase().execSQL("insert into nazori_history (nazori_word_id, score, type, rank, created) values (21, 40, 1, 1, 1)");
        ActivityController<NazoriActivity>[] h = new ActivityController[1];
        NazoriActivity a = NazoriActivityTest.startFromWordDetail(h);
        TestSupport.screenshot(a, "p10-1-start");
        NazoriActivityTest.trace(a, true);
        TestSupport.screenshot(a, "p10-2-first");
        a.presenter.getShowNazoriHeaderFragment().historyButton.performClick();
        TestSupport.advance(600);
        TestSupport.screenshotDialogs(a, "p10-3-history");
        a.getSupportFragmentManager().beginTransaction().remove(a.getSupportFragmentManager().findFragmentByTag("historyDialog")).commitNow();
        NazoriActivityTest.trace(a, false);
        TestSupport.screenshot(a, "p10-4-judged");
        TestSupport.screenshotDialogs(a, "p10-5-judge");
    }

    @Test
    public void search() throws Exception {
        NazoriActivityTest.behindLogin();
        Cache.openDatabase().execSQL("insert into nazori_history (nazori_word_id, score, type, rank, created) values (1, 100, 1, 3, 1), (2, 100, 1, 1, 2)");
        NazoriSearchActivity s = TestSupport.start(Robolectric.buildActivity(NazoriSearchActivity.class,
                NazoriSearchActivity.newInstance(TestSupport.context(), new NazoriStatusInfo(1, 1001))));
        TestSupport.advance(2000);
        TestSupport.screenshot(s, "p10-6-search");
        Intent i = NazoriSearchActivity.newInstance(TestSupport.context(), "2", new NazoriStatusInfo(2, 1001));
        NazoriSearchActivity s2 = TestSupport.start(Robolectric.buildActivity(NazoriSearchActivity.class, i));
        TestSupport.advance(1000);
        s2.lessonExpandableListView.expandGroup(0);
        s2.lessonExpandableListView.expandGroup(1);
        TestSupport.advance(2000);
        TestSupport.screenshot(s2, "p10-7-sound");
        NazoriSearchActivity s3 = TestSupport.start(Robolectric.buildActivity(NazoriSearchActivity.class,
                NazoriSearchActivity.newInstance(TestSupport.context(), new NazoriStatusInfo(1, 1002))));
        TestSupport.advance(2000);
        TestSupport.screenshot(s3, "p10-8-kanji");
    }
}
