package com.garrebex.vlj_v_b1.words_detail;

import static com.garrebex.vlj_v_b1.words_detail.WordDetailScreens.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v4.app.Fragment;
import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.RecFragment;
import com.garrebex.vlj_v_b1.TestSupport;
import com.garrebex.vlj_common.activity.PermissionActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class P7ScratchTest {
    void shot(WordBookActivity a, int icon, String tag, String name) {
        page(a).getView().findViewById(icon).performClick();
        idle();
        TestSupport.screenshot(a, name);
        Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
        a.getSupportFragmentManager().popBackStack();
        idle();
    }
    @Test
    public void look() throws Exception {
        behindLogin();
        WordBookActivity a = lessonWord("3", "voc_n5/voc_n4", 1);
        shot(a, R.id.wordmenuImgMenu1, WordDetailFragment.TAG_INFLECT, "p7-inflect");
        shot(a, R.id.wordmenuImgMenu3, WordDetailFragment.TAG_TYPE, "p7-type");
        page(a).getView().findViewById(R.id.wordmenuImgMenu4).performClick(); idle();
        TestSupport.screenshot(a, "p7-possible2");
        Fragment f2 = a.getSupportFragmentManager().findFragmentByTag(WordDetailFragment.TAG_POSSIBLE2);
        ((android.widget.LinearLayout) f2.getView().findViewById(R.id.tekeiBaseLayout)).getChildAt(4).findViewById(R.id.cardLinearLayout).performClick(); idle();
        TestSupport.screenshot(a, "p7-possible-over2");
        a.getSupportFragmentManager().popBackStack(); idle();
        a.getSupportFragmentManager().popBackStack(); idle();
        shot(a, R.id.wordmenuImgMenu5, WordDetailFragment.TAG_MAKE, "p7-make");
        shot(a, R.id.wordmenuImgMenu6, WordDetailFragment.TAG_EXAMPLE, "p7-example");
        page(a).getView().findViewById(R.id.wordmenuImgMenu7).performClick(); idle();
        Fragment u = a.getSupportFragmentManager().findFragmentByTag(WordDetailFragment.TAG_UTIYOSO);
        u.getView().findViewById(R.id.utiyosoImgOutsideData).performClick(); idle();
        TestSupport.screenshot(a, "p7-utiyoso");
        advance(1000);
        a.getSupportFragmentManager().popBackStack(); idle();
        page(a).getView().findViewById(R.id.wordmenuImgMenu2).performClick(); idle();
        TestSupport.screenshot(a, "p7-wordbook-short");
        a.playBtn.performClick(); idle();
        TestSupport.screenshot(a, "p7-play");
        advance(300);
        a.nextWord.performClick(); idle();
        page(a).getView().findViewById(R.id.wordmenuImgMenu4).performClick(); idle();
        TestSupport.screenshot(a, "p7-possible");
        a.getSupportFragmentManager().popBackStack(); idle();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        a.recBtn.performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult ask = shadowOf(a).getNextStartedActivityForResult();
        PermissionActivity p = Robolectric.buildActivity(PermissionActivity.class, ask.intent).setup().get();
        shadowOf(a).receiveResult(ask.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TestSupport.screenshot(a, "p7-rec1");
        idle();
        TestSupport.screenshot(a, "p7-rec2");
        RecFragment rec = (RecFragment) a.getSupportFragmentManager().findFragmentById(R.id.wordLayoutRecContainer);
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(rec.recFilePath), new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(300, 0));
        rec.btnStop.performClick(); idle();
        TestSupport.screenshot(a, "p7-rec3");
        advance(1000);
        TestSupport.screenshot(a, "p7-rec4");

        WordBookActivity b = lessonWord("4", "voc_n5/voc_n4", 1);
        TestSupport.screenshot(b, "p7-adjective");
        shot(b, R.id.wordmenuImgMenu1, WordDetailFragment.TAG_INFLECT, "p7-inflect-adj");
        WordBookActivity c = lessonWord("3", "voc_n5/voc_n4", 0);
        TestSupport.screenshot(c, "p7-noun");
        shot(c, R.id.wordmenuImgMenu6, WordDetailFragment.TAG_EXAMPLE, "p7-example-noun");
        WordBookActivity d = lessonWord("2", "voc_common", 0);
        TestSupport.screenshot(d, "p7-lesson2");
    }
}
