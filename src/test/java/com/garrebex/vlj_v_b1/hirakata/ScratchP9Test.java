package com.garrebex.vlj_v_b1.hirakata;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.TestSupport;
import com.garrebex.vlj_v_b1.kanji.*;
import com.garrebex.vlj_v_b1.utils.StartActivityUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;

import app.core.util.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1000dp")
public class ScratchP9Test {
    @Before
    public void setUp() throws Exception {
        TestSupport.firstStart();
        TestSupport.installContent();
        PrefsHelper.putString2("SELECT_CLASS_CLASS_ID", "hira_common,kan_common,voc_common,voc_nazori_hk_common");
        StartActivityUtils.isClick = false;
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(300, 0));
    }

    @Test
    public void scratch() throws Exception {
        ActivityController<HirakataActivity> c = Robolectric.buildActivity(HirakataActivity.class,
                new Intent(TestSupport.context(), HirakataActivity.class).putExtra("hirakataId", "3"));
        HirakataActivity det = TestSupport.start(c);
        c.windowFocusChanged(true);
        TestSupport.idle();
        TestSupport.screenshot(det, "p9-hira3");
        det.getSupportFragmentManager().getFragments();
        ActivityController<KanjiActivity> k = Robolectric.buildActivity(KanjiActivity.class,
                new Intent(TestSupport.context(), KanjiActivity.class).putStringArrayListExtra("kanjiIdList", new ArrayList<>(Arrays.asList("101","102","103"))).putExtra("firstPosition", 1));
        KanjiActivity kd = TestSupport.start(k);
        k.windowFocusChanged(true);
        TestSupport.idle();
        TestSupport.screenshot(kd, "p9-kanji102");
        kd.findViewById(R.id.wordImgNext).performClick();
        TestSupport.idle();
        TestSupport.screenshot(kd, "p9-kanji103");
    }
}
