/*
 * A Robolectric test of EzoeshikiFeatures, opened from the menu after TestSupport.firstStart. It
 * taps the next arrow six times and the previous arrow once, and after each tap checks the pager's
 * item, the arrows' visibility, and that each created WebPageFragment's WebView loaded its own
 * unpacked HTML file. The file names seen are gathered in a sorted set and must equal
 * ezoe_feature1_ja.html through ezoe_feature7_ja.html. A recreate at the end checks that one pager
 * comes back on the same item.
 */
package com.garrebex.vlj_v_b1.ezoeshiki;

import static com.garrebex.vlj_v_b1.EzoeshikiMenuActivityTest.local;
import static com.garrebex.vlj_v_b1.EzoeshikiMenuActivityTest.openFromMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import app.feature.WebPageFragment;

import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Set;
import java.util.TreeSet;

/** The seven feature pages, paged with the arrows, each WebView showing its own page. */
@RunWith(RobolectricTestRunner.class)
public class EzoeshikiFeaturesTest {

    /** Every page the pager holds shows its own file, which the first start unpacked. */
    private static void assertPagesShowTheirOwnFile(EzoeshikiFeatures a, Set<String> seen) {
        // Fragments the pager has not created yet, or whose view is gone, are skipped. Each call
        // therefore checks only the pages that exist at that moment.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof WebPageFragment && f.getView() != null) {
                String path = ((WebPageFragment) f).htmlFilePath;
                WebView wv = f.getView().findViewById(R.id.feature_webview);
                assertEquals("file:///" + path, shadowOf(wv).getLastLoadedUrl());
                assertTrue(path, local(path).isFile());
                // Only the file name goes into seen, so the final comparison ignores which
                // directory the file was unpacked to.
                seen.add(local(path).getName());
            }
        }
    }

    /** The frames of the pager's scroll after a tap, as the device draws them. */
    private static void settle(EzoeshikiFeatures a) {
        View root = a.getWindow().getDecorView();
        // The bitmap is as large as the decor view, so drawing covers the whole window, pager
        // included.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Fifty steps of 16 ms, about 800 ms in all. Drawing at each step lets the pager's smooth
        // scroll advance the way frames do on a device, so it reaches its target item.
        for (int frame = 0; frame < 50; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
        // A last idle runs whatever the end of the scroll posted before the checks read the pager.
        TestSupport.idle();
    }

    @Test
    public void arrowsPageThroughSevenPagesEachShowingItsOwn() {
        TestSupport.firstStart();
        ActivityController<EzoeshikiFeatures> c = openFromMenu(R.id.ezoeshikiFeatures, EzoeshikiFeatures.class);
        EzoeshikiFeatures a = TestSupport.start(c);
        assertEquals("とくちょう", ((TextView) a.findViewById(R.id.headerTxtTitle)).getText().toString());
        ViewPager pager = a.findViewById(R.id.featureViewPager);
        // On the first page there is nothing before it, so the previous arrow is hidden.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.featureImgPrev).getVisibility());
        Set<String> seen = new TreeSet<>();
        assertPagesShowTheirOwnFile(a, seen);

        // Six taps take the pager from item 0 to item 6, the last of the seven pages, so after
        // each settle the item equals the loop count.
        for (int page = 1; page <= 6; page++) {
            a.findViewById(R.id.featureImgNext).performClick();
            settle(a);
            assertEquals(page, pager.getCurrentItem());
            assertPagesShowTheirOwnFile(a, seen);
        }
        assertEquals(View.VISIBLE, a.findViewById(R.id.featureImgPrev).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.featureImgNext).getVisibility());
        Set<String> all = new TreeSet<>();
        for (int i = 1; i <= 7; i++) {
            all.add("ezoe_feature" + i + "_ja.html");
        }
        // Equality with all seven names proves that every page was created and loaded its own file
        // at some point while paging.
        assertEquals(all, seen);

        a.findViewById(R.id.featureImgPrev).performClick();
        settle(a);
        // One tap back from item 6 lands on item 5, so the next arrow shows again.
        assertEquals(5, pager.getCurrentItem());
        assertEquals(View.VISIBLE, a.findViewById(R.id.featureImgNext).getVisibility());

        // Turning the device re-creates the screen: one pager comes back, on the same page
        c.recreate();
        TestSupport.idle();
        a = c.get();
        // After recreate the container must hold exactly one child; a second pager added beside
        // the restored one would make the count 2.
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.contentsFragment)).getChildCount());
        assertEquals(5, ((ViewPager) a.findViewById(R.id.featureViewPager)).getCurrentItem());
        // The fragments restored after recreate must load their files again; their names go into
        // the same set.
        assertPagesShowTheirOwnFile(a, seen);
    }
}
