package com.garrebex.vlj_v_b1.nazori.view.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.TestSupport;
import com.garrebex.vlj_v_b1.nazori.model.NazoriStatusInfo;

import java.util.ArrayList;
import java.util.Arrays;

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
    public void explore() throws Exception {
        TestSupport.firstStart();
        TestSupport.installContent();
        app.core.util.PrefsHelper.putString2("SELECT_CLASS_CLASS_ID", "voc_n5,hira_common,kan_common,voc_common,voc_nazori_hk_common");
        Intent next = NazoriActivity.newInstance(TestSupport.context(), new NazoriStatusInfo(1, 1001,
                new ArrayList<>(Arrays.asList("1", "2", "3", "4", "5", "6")), 0, 11, false));
        ActivityController<NazoriActivity> nc = Robolectric.buildActivity(NazoriActivity.class, next);
        NazoriActivity n = TestSupport.start(nc);
        TestSupport.advance(1500);
        TestSupport.screenshot(n, "p10-nazori");
        System.out.println("IDLIST " + n.presenter.idList + " words " + n.presenter.nazoriWordIdList + " bean " + n.presenter.nazoriSearchBean);
    }
}
