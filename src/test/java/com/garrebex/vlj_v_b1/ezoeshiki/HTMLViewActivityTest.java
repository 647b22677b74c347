/*
 * Robolectric tests of the two HTMLViewActivity lists reached from the menu, and of the
 * EzoeModalActivity their links open. tapEveryLink reads the HTML file the list's WebView loaded,
 * finds each link of the form href="?query" with a regex, and hands it to the screen's
 * WebViewClient. It collects the modal intents this starts, and startModal then starts one of them
 * and checks its page, title and header. firstStart runs before each test so that the HTML files
 * exist on disk.
 */
package com.garrebex.vlj_v_b1.ezoeshiki;

import static com.garrebex.vlj_v_b1.EzoeshikiMenuActivityTest.local;
import static com.garrebex.vlj_v_b1.EzoeshikiMenuActivityTest.openFromMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The part-of-speech and particle lists, and the modal page that each of their links opens. */
@RunWith(RobolectricTestRunner.class)
public class HTMLViewActivityTest {

    @Before
    public void setUp() {
        // Unpacks the content first, so the list pages and modal pages that local() resolves exist
        // as files.
        TestSupport.firstStart();
    }

    /**
     * Opens the list from its menu entry, checks its page, and taps every link of the shipped page
     * through the screen's WebViewClient: each opens the modal with its detail page and the link's
     * text as title. Returns the modal intents.
     */
    private static List<Intent> tapEveryLink(int entry, String title) throws Exception {
        HTMLViewActivity list = TestSupport.start(openFromMenu(entry, HTMLViewActivity.class));
        assertEquals(title, ((TextView) list.findViewById(R.id.headerTxtTitle)).getText().toString());
        WebView wv = list.findViewById(R.id.kindWebView);
        String page = shadowOf(wv).getLastLoadedUrl();
        assertEquals("file:///" + list.getIntent().getStringExtra("URL"), page);

        List<Intent> modals = new ArrayList<>();
        String html = new String(Files.readAllBytes(local(page).toPath()), StandardCharsets.UTF_8);
        // Group 1 is the query after "?" up to the closing quote, and group 2 is the link text up
        // to the next tag. Links of any other form, or with markup inside the text, do not match
        // and are not tapped.
        Matcher link = Pattern.compile("<a href=\"\\?([^\"]*)\">([^<]*)</a>").matcher(html);
        while (link.find()) {
            // In HTML the & of a query is written &amp;, so it is turned back into & before the
            // query is added to the page URL; for example "?a=1&amp;b=2" becomes page +
            // "?a=1&b=2".
            String url = page + "?" + link.group(1).replace("&amp;", "&");
            // A true result means the client handled the link itself and the WebView does not
            // navigate away from the list.
            assertTrue(url, shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, url));
            // getNextStartedActivity takes the intent off the queue, so each pass of the loop sees
            // the intent started by its own tap.
            Intent modal = shadowOf(list).getNextStartedActivity();
            assertEquals(EzoeModalActivity.class.getName(), modal.getComponent().getClassName());
            // Whatever escape form the query uses, the TITLE extra must come out equal to the
            // link's visible text.
            assertEquals(link.group(2), modal.getStringExtra("TITLE"));
            assertTrue(modal.getStringExtra("URL"), local(modal.getStringExtra("URL")).isFile());
            modals.add(modal);
        }
        // Each list ships exactly three links.
        assertEquals(3, modals.size());
        return modals;
    }

    private static EzoeModalActivity startModal(Intent modal) {
        EzoeModalActivity a = TestSupport.start(Robolectric.buildActivity(EzoeModalActivity.class, modal));
        assertEquals("file:///" + modal.getStringExtra("URL"),
                shadowOf((WebView) a.findViewById(R.id.ezoeModalWebView)).getLastLoadedUrl());
        assertEquals(modal.getStringExtra("TITLE"), ((TextView) a.findViewById(R.id.headerTxtTitle)).getText().toString());
        // The header's back arrow stays hidden on the modal; it closes only through its own close
        // button or the back key.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.headerImgBack).getVisibility());
        return a;
    }

    @Test
    public void partOfSpeechLinksOpenTheModalWhoseCloseButtonCloses() throws Exception {
        // these links carry their titles as JavaScript escape() writes them (%uXXXX)
        List<Intent> modals = tapEveryLink(R.id.kindOfPartOfSpeech, "ひんし いちらん");
        assertTrue(modals.get(0).getStringExtra("URL").endsWith("/files/html/hinshi_meishi_ja.html"));
        assertEquals("名詞", modals.get(0).getStringExtra("TITLE"));

        EzoeModalActivity modal = startModal(modals.get(0));
        modal.findViewById(R.id.ezoeModalImgClose).performClick();
        assertTrue(modal.isFinishing());
    }

    @Test
    public void particleLinksOpenTheModalWhichBackCloses() throws Exception {
        // these links carry their titles as UTF-8 byte escapes
        List<Intent> modals = tapEveryLink(R.id.typeOfParticle, "じょし いちらん");
        assertEquals("が", modals.get(0).getStringExtra("TITLE"));

        // Uses the third modal, so more than the first link's intent is started.
        EzoeModalActivity modal = startModal(modals.get(2));
        // Calls onKeyDown directly with a back key-down event, as the key would arrive on a
        // device.
        modal.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(modal.isFinishing());
        // No result is set when back closes the modal, so the activity's default result,
        // RESULT_CANCELED, is what the caller would receive.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(modal).getResultCode());
    }
}
