/*
 * Tests the grammar menu with Japanese and then English selected. The menu is started as
 * TopActivity starts it, and the checks look at the intent each entry builds instead of running
 * those screens. local maps a page URL back to the app's files folder, so the test can check that
 * the page file exists and not just its name. startMenu, openFromMenu and local are public static
 * and keep no state between calls.
 */
package com.garrebex.vlj_v_b1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garrebex.vlj_v_b1.ezoeshiki.EzoeshikiFeatures;
import com.garrebex.vlj_v_b1.ezoeshiki.HTMLViewActivity;
import com.garrebex.vlj_v_b1.ezoeshiki.HierarchicalStructure;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** The grammar menu as the top screen's ezoeshiki button opens it, and its four entries. */
@RunWith(RobolectricTestRunner.class)
public class EzoeshikiMenuActivityTest {

    @Before
    public void setUp() {
        TestSupport.firstStart();
    }

    /** The menu as TopActivity's ezoeshiki button starts it (no extras). */
    public static EzoeshikiMenuActivity startMenu() {
        // An explicit intent with no extras, so the menu takes everything it shows from the
        // selected language.
        return TestSupport.start(Robolectric.buildActivity(EzoeshikiMenuActivity.class,
                new Intent(TestSupport.context(), EzoeshikiMenuActivity.class)));
    }

    /** Taps one entry of the menu and builds the screen it starts, with the intent it built. */
    public static <T extends Activity> ActivityController<T> openFromMenu(int entry, Class<T> type) {
        // The target class is asserted before returning. buildActivity gives back a controller
        // that is not yet created, so the caller chooses which lifecycle steps to run.
        EzoeshikiMenuActivity menu = startMenu();
        menu.findViewById(entry).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next);
    }

    /** The file behind a page path ("[file:///]data/data/<package>/files/..."): the app's files folder. */
    public static File local(String url) {
        Context c = TestSupport.context();
        String prefix = "data/data/" + c.getPackageName() + "/files/";
        String path = url.replaceFirst("^file:///", "");
        assertTrue(path, path.startsWith(prefix));
        return new File(c.getFilesDir(), path.substring(prefix.length()));
    }

    private static Intent click(EzoeshikiMenuActivity menu, int entry) {
        menu.findViewById(entry).performClick();
        // Returns the next started intent without building its activity; the result is null if the
        // tap started nothing.
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void entriesOpenFeaturesListsAndStructure() {
        EzoeshikiMenuActivity menu = startMenu();
        assertEquals("ぶんぽう", ((TextView) menu.findViewById(R.id.headerTxtTitle)).getText().toString());
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.headerImgNext).getVisibility());
        // Japanese: the layout's own art, no labels
        assertEquals(View.GONE, menu.findViewById(R.id.ezoeshikiFeaturesTextView).getVisibility());

        Intent features = click(menu, R.id.ezoeshikiFeatures);
        assertEquals(EzoeshikiFeatures.class.getName(), features.getComponent().getClassName());
        // The features and structure screens get no extras; only the two list pages are given
        // TITLE and URL.
        assertNull(features.getExtras());

        Intent hinshi = click(menu, R.id.kindOfPartOfSpeech);
        assertEquals(HTMLViewActivity.class.getName(), hinshi.getComponent().getClassName());
        assertEquals("ひんし いちらん", hinshi.getStringExtra("TITLE"));
        File hinshiPage = local(hinshi.getStringExtra("URL"));
        // Japanese pages end in _ja.html, and the check also requires the file to exist.
        assertTrue(hinshiPage.getPath(), hinshiPage.getPath().endsWith("html/hinshi_ichiran_ja.html") && hinshiPage.isFile());

        Intent joshi = click(menu, R.id.typeOfParticle);
        assertEquals(HTMLViewActivity.class.getName(), joshi.getComponent().getClassName());
        assertEquals("じょし いちらん", joshi.getStringExtra("TITLE"));
        File joshiPage = local(joshi.getStringExtra("URL"));
        assertTrue(joshiPage.getPath(), joshiPage.getPath().endsWith("html/joshi_ichiran_ja.html") && joshiPage.isFile());

        Intent structure = click(menu, R.id.hierarchicalStructure);
        assertEquals(HierarchicalStructure.class.getName(), structure.getComponent().getClassName());
        assertNull(structure.getExtras());

        menu.findViewById(R.id.headerImgBack).performClick();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void otherLanguageShowsLabelsAndItsOwnPages() {
        // commit() writes at once, so the menu built next reads "en" as the selected language.
        TestSupport.context().getSharedPreferences("wordbook", Context.MODE_PRIVATE).edit()
                .putString("select_lang", "en").commit();
        EzoeshikiMenuActivity menu = startMenu();
        assertEquals("Grammar", ((TextView) menu.findViewById(R.id.headerTxtTitle)).getText().toString());
        int[] labels = {R.id.ezoeshikiCenterTextView, R.id.ezoeshikiFeaturesTextView,
                R.id.kindOfPartOfSpeechTextView, R.id.typeOfParticleTextView, R.id.hierarchicalStructureTextView};
        String[] texts = {"Sentence pattern", "Features", "Kinds of words", "Kinds of particles",
                "Sentence structure"};
        // Each of the five labels must be visible with its English text; with Japanese they stay
        // hidden, as the first test checks for the features label.
        for (int i = 0; i < labels.length; i++) {
            TextView label = menu.findViewById(labels[i]);
            assertEquals(View.VISIBLE, label.getVisibility());
            assertEquals(texts[i], label.getText().toString());
        }
        // The two list entries switch to the _en pages, found in the same files folder.
        File hinshi = local(click(menu, R.id.kindOfPartOfSpeech).getStringExtra("URL"));
        assertTrue(hinshi.getPath(), hinshi.getPath().endsWith("html/hinshi_ichiran_en.html") && hinshi.isFile());
        File joshi = local(click(menu, R.id.typeOfParticle).getStringExtra("URL"));
        assertTrue(joshi.getPath(), joshi.getPath().endsWith("html/joshi_ichiran_en.html") && joshi.isFile());
    }
}
