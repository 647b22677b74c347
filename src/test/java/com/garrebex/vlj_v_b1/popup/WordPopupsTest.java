/*
 * Robolectric tests for the popups opened by the word page's menu icons, using the static helpers
 * of WordDetailScreens to log in, open a lesson word, run queued work, advance the clock and read
 * the names of played sounds from PLAYED. Each test opens a popup by clicking an icon on the page
 * shown, reads its cards, clicks a card and checks the last sound recorded, then closes the popup.
 * While a popup is open, the gray footer is shown and the navigation buttons are off. The
 * long/short toggle (menu icon 2) re-renders an open popup, and some popups depend on the word's
 * data.
 */
package com.garrebex.vlj_v_b1.popup;

import static com.garrebex.vlj_v_b1.words_detail.WordDetailScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.words_detail.WordBookActivity;
import com.garrebex.vlj_v_b1.words_detail.WordDetailFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The popups that the word page's menu icons open, their cards and sounds. */
@RunWith(RobolectricTestRunner.class)
public class WordPopupsTest {

    @Before
    public void setUp() throws Exception {
        behindLogin();
    }

    /** Taps a menu icon of the page shown and returns the popup it opens. */
    private static Fragment open(WordBookActivity a, int icon, String tag) {
        // Clicks the icon on the current page and runs queued work, then looks the popup up by
        // tag; the result is null when the icon opened nothing.
        page(a).getView().findViewById(icon).performClick();
        idle();
        return a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    private static String lastPlayed() {
        // Assumes at least one sound was played; an empty PLAYED throws.
        return PLAYED.get(PLAYED.size() - 1);
    }

    @After
    public void tearDown() {
        closeAll();
    }

    @Test
    public void inflectCardsPlayAndFollowTheLongShortToggle() {
        // Index 1 of lesson 3 is eat.
        WordBookActivity a = lessonWord("3", "voc_n5/voc_n4", 1);
        Fragment inflect = open(a, R.id.wordmenuImgMenu1, WordDetailFragment.TAG_INFLECT);
        // The popup sits in a container whose id is the current page index plus one.
        assertEquals(a.pager.getCurrentItem() + 1, ((View) inflect.getView().getParent()).getId());
        assertEquals(View.VISIBLE, WordBookActivity.footerGray.getVisibility());
        // While the popup is open, next, back and play are all disabled.
        assertFalse(a.nextWord.isEnabled() || a.backWord.isEnabled() || a.playBtn.isEnabled());
        assertEquals("食べます", text(inflect, R.id.inflectTxtTopRight));
        assertEquals("食べませんでした", text(inflect, R.id.inflectTxtBottomLeft));

        inflect.getView().findViewById(R.id.inflectTxtTopRight).performClick();
        idle();
        // The long form plays the file ending in _l.
        assertEquals("w6_i1_l.mp3", lastPlayed());
        advance(1000);

        // Menu icon 2 switches to the short form: the open popup shows the dictionary form, the
        // page shows the reading, and later sounds end in _s.
        page(a).getView().findViewById(R.id.wordmenuImgMenu2).performClick();
        idle();
        assertEquals("食べる", text(inflect, R.id.inflectTxtTopRight));
        assertEquals("たべる", ((TextView) page(a).getView().findViewById(R.id.wordTxtHiragana)).getText().toString());
        inflect.getView().findViewById(R.id.inflectTxtBottomLeft).performClick();
        idle();
        assertEquals("w6_i4_s.mp3", lastPlayed());
        advance(1000);

        inflect.getView().findViewById(R.id.inflectImgClose).performClick();
        idle();
        assertNull(a.getSupportFragmentManager().findFragmentByTag(WordDetailFragment.TAG_INFLECT));
        assertEquals(View.INVISIBLE, WordBookActivity.footerGray.getVisibility());
        // Closing the popup hides the gray footer again and turns back and play on.
        assertTrue(a.backWord.isEnabled() && a.playBtn.isEnabled());
    }

    @Test
    public void closingAPopupOnTheLastWordKeepsNextOff() {
        // Lesson 3 lists water, eat, drink.
        WordBookActivity a = lessonWord("3", "voc_n5/voc_n4", 2);
        Fragment inflect = open(a, R.id.wordmenuImgMenu1, WordDetailFragment.TAG_INFLECT);
        inflect.getView().findViewById(R.id.inflectImgClose).performClick();
        idle();
        assertTrue(a.backWord.isEnabled());
        assertFalse(a.nextWord.isEnabled());
    }

    @Test
    public void typeMakeAndUtiyosoCardsPlayTheirForms() {
        WordBookActivity a = lessonWord("3", "voc_n5/voc_n4", 1);
        // Each row lists the icon, popup tag, clicked view, text view, expected text, expected
        // sound and close button.
        Object[][] popups = {
            {R.id.wordmenuImgMenu3, WordDetailFragment.TAG_TYPE, R.id.typeImgData2, R.id.typeTxtData2, "食べた", "w6_t2_l.mp3", R.id.typeImgClose},
            {R.id.wordmenuImgMenu5, WordDetailFragment.TAG_MAKE, R.id.makeTxtActive2, R.id.makeTxtActive2, "食べさせません", "w6_m2_l.mp3", R.id.makeImgClose},
            {R.id.wordmenuImgMenu7, WordDetailFragment.TAG_UTIYOSO, R.id.utiyosoImgOutsideData, R.id.utiyosoTxtOutsideData, "食べないでください", "w6_u3_l.mp3", R.id.utiyosoImgClose},
        };
        for (Object[] p : popups) {
            Fragment popup = open(a, (Integer) p[0], (String) p[1]);
            assertEquals(p[4], text(popup, (Integer) p[3]));
            popup.getView().findViewById((Integer) p[2]).performClick();
            idle();
            assertEquals(p[5], lastPlayed());
            // Only the utiyoso popup changes an icon while it plays, so only it gets the extra
            // check.
            if (popup instanceof UtiiYosoFragment) {
                // The outside card lights the outside icon while it plays.
                ImageView icon = popup.getView().findViewById(R.id.utiyosoImgPicOutside);
                assertEquals(R.drawable.icon_outside_change,
                        shadowOf(((BitmapDrawable) icon.getDrawable()).getBitmap()).getCreatedFromResId());
            }
            advance(1000);
            popup.getView().findViewById((Integer) p[6]).performClick();
            idle();
            // Each close must remove the popup before the next row opens its own.
            assertNull(a.getSupportFragmentManager().findFragmentByTag((String) p[1]));
        }
    }

    @Test
    public void utiyosoLoadCancelledByAPauseRunsAgainOnResume() {
        WordBookActivity a = lessonWord("3", "voc_n5/voc_n4", 1);
        // The click is not followed by idle(): only the main looper runs, so the popup's load is
        // still pending when the pause and resume below reach it.
        page(a).getView().findViewById(R.id.wordmenuImgMenu7).performClick();
        // Only the main looper runs, so the popup's load is still queued when it pauses.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment utiyoso = a.getSupportFragmentManager().findFragmentByTag(WordDetailFragment.TAG_UTIYOSO);
        utiyoso.onPause();
        utiyoso.onResume();
        // After the resume, a full idle completes the reloaded data and fills the outside card.
        idle();
        assertEquals("食べないでください", text(utiyoso, R.id.utiyosoTxtOutsideData));
    }

    @Test
    public void possibleShowsTheFormCardsWhereTheyExistElseThePotentialForms() {
        // Eat has rows in tekei: eight cards; the potential card opens the potential forms over them.
        WordBookActivity a = lessonWord("3", "voc_n5/voc_n4", 1);
        Fragment forms = open(a, R.id.wordmenuImgMenu4, WordDetailFragment.TAG_POSSIBLE2);
        LinearLayout cards = forms.getView().findViewById(R.id.tekeiBaseLayout);
        // Eight form cards; card 0's image plays its long form, and card 4 opens the potential
        // forms.
        assertEquals(8, cards.getChildCount());
        assertEquals("食べて", ((TextView) cards.getChildAt(0).findViewById(R.id.cardTextView)).getText().toString());
        cards.getChildAt(0).findViewById(R.id.cardImageView).performClick();
        idle();
        assertEquals("w6_k2_l.mp3", lastPlayed());
        advance(1000);
        cards.getChildAt(4).findViewById(R.id.cardLinearLayout).performClick();
        idle();
        Fragment potential = a.getSupportFragmentManager().findFragmentByTag(WordDetailFragment.TAG_POSSIBLE);
        // The potential popup stacks above the form cards in a container whose id is the current
        // page index plus 1000000.
        assertEquals(a.pager.getCurrentItem() + 1000000, ((View) potential.getView().getParent()).getId());
        assertEquals("食べられます", text(potential, R.id.possibleTxtTopRight));
        potential.getView().findViewById(R.id.possibleImgClose).performClick();
        idle();
        forms.getView().findViewById(R.id.possibleImgClose).performClick();
        idle();
        // Closing both popups leaves the back stack empty.
        assertTrue(a.getSupportFragmentManager().getBackStackEntryCount() == 0);

        // Drink has none: the potential forms open at once.
        a.nextWord.performClick();
        idle();
        potential = open(a, R.id.wordmenuImgMenu4, WordDetailFragment.TAG_POSSIBLE);
        // For drink the form-card popup is never created, and its bottom right card plays
        // w7_p2_l.mp3.
        assertNull(a.getSupportFragmentManager().findFragmentByTag(WordDetailFragment.TAG_POSSIBLE2));
        assertEquals("飲めません", text(potential, R.id.possibleTxtBottomRight));
        potential.getView().findViewById(R.id.possibleTxtBottomRight).performClick();
        idle();
        assertEquals("w7_p2_l.mp3", lastPlayed());
    }

    @Test
    public void exampleShowsTheSentenceAndTheNounWithPicturesAndVoices() {
        // Index 0 is water, whose example is a sentence with the noun.
        WordBookActivity a = lessonWord("3", "voc_n5/voc_n4", 0);
        Fragment example = open(a, R.id.wordmenuImgMenu6, WordDetailFragment.TAG_EXAMPLE);
        assertEquals("水を 飲みます。", text(example, R.id.exampleTxtBeforeKanji));
        assertEquals("water", text(example, R.id.exampleTxtAfterEnglish));
        assertNotNull(((ImageView) example.getView().findViewById(R.id.exampleImgAfter)).getDrawable());
        // The speaker plays two sounds in order, first e8_t.mp3 and then e8_b.mp3, both played
        // within the 1000 ms advance.
        example.getView().findViewById(R.id.exampleImgSpeaker).performClick();
        advance(1000);
        assertEquals("e8_t.mp3", PLAYED.get(PLAYED.size() - 2));
        assertEquals("e8_b.mp3", lastPlayed());
    }

    @Test
    public void adjectiveCardsAndTheUtiyosoThatOnlyTheLongFormHas() {
        // Lesson 4 lists house, big, study; big has utiyoso forms in the long form only.
        WordBookActivity a = lessonWord("4", "voc_n5/voc_n4", 1);
        Fragment inflect = open(a, R.id.wordmenuImgMenu1, WordDetailFragment.TAG_INFLECT);
        // The adjective's bottom card shows only a bar character, while the second bottom card
        // holds a form.
        assertEquals("\u2015", text(inflect, R.id.inflectTxtBottom));
        assertEquals("大きければ", text(inflect, R.id.inflectTxtBottom2));
        // The utiyoso icon is on because big has forms in the long form.
        assertTrue(page(a).getView().findViewById(R.id.wordmenuImgMenu7).isEnabled());

        Fragment utiyoso = open(a, R.id.wordmenuImgMenu7, WordDetailFragment.TAG_UTIYOSO);
        assertEquals("大きくないです", text(utiyoso, R.id.utiyosoTxtNeutralData));
        // Switching to the short form, which has no utiyoso forms, removes the open popup and
        // disables its icon.
        page(a).getView().findViewById(R.id.wordmenuImgMenu2).performClick();
        idle();
        // The short form has none: the popup closes and its icon turns off.
        assertNull(a.getSupportFragmentManager().findFragmentByTag(WordDetailFragment.TAG_UTIYOSO));
        assertFalse(page(a).getView().findViewById(R.id.wordmenuImgMenu7).isEnabled());
    }
}
