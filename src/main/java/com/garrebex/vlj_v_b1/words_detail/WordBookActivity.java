/*
 * Shows a swipeable pager of word entries built from the launching intent's filter extras, with
 * back and next buttons, record and play overlay fragments, and a header button that either edits
 * a user word or opens the menu. Entries with registerFrom 0 allow recording, playback and the
 * Nazori screen, while registerFrom 1 entries get the edit icon and have record and play disabled.
 * The static fragmentFlag stops record() and play() from adding a second overlay while it is set,
 * and openPopup and closePopup lock and restore navigation around popups. Results return through
 * onActivityResult from the permission screen (code 2), the word editor (code 1) and the Nazori
 * screen (code 3000), which re-run recording, reload the pager, drop a deleted entry, or jump to a
 * page and broadcast it.
 */
package com.garrebex.vlj_v_b1.words_detail;

import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import a.a.b.k.n;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrebex.vlj_common.activity.PermissionActivity;
import com.garrebex.vlj_v_b1.MenuActivity;
import com.garrebex.vlj_v_b1.MyWordEditActivity;
import com.garrebex.vlj_v_b1.PlayFragment;
import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.RecFragment;
import com.garrebex.vlj_v_b1.TopActivity;
import com.garrebex.vlj_v_b1.bean.WordDetailIdBean;
import com.garrebex.vlj_v_b1.common.BaseActivity;
import com.garrebex.vlj_v_b1.customview.OnOffViewPager;
import com.garrebex.vlj_v_b1.db.beans.DBMyWordSummaryBean;
import com.garrebex.vlj_v_b1.db.beans.DBWordBean;
import com.garrebex.vlj_v_b1.dialog.PermissionMessageDialog;
import com.garrebex.vlj_v_b1.nazori.model.NazoriStatusInfo;
import com.garrebex.vlj_v_b1.nazori.view.activity.NazoriActivity;
import com.garrebex.vlj_v_b1.popup.PopupBaseFramgment;
import com.garrebex.vlj_v_b1.utils.StartActivityUtils;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class WordBookActivity extends BaseActivity
        implements PopupBaseFramgment.PopupListener
        , PermissionMessageDialog.MessageDialogButtonListener
{
    /**
     * Shared statically; onResume refreshes it, and onActivityResult replaces it after an edit or
     * a delete.
     */
    public static WordPagerAdapter wpAdapter;
    public static AssetFileDescriptor wordAfd;
    public static String wordVoiceFilename = "";
    public OnOffViewPager pager;
    public SharedPreferences pref;
    /**
     * Page list in pager order, so an index into it equals a pager position. It is set to null in
     * onDestroy.
     */
    public ArrayList<WordDetailIdBean> beans = null;
    public ImageView backWord, nextWord, recBtn, playBtn;
    public static FrameLayout footerGray;
    public int mType;
    /**
     * True once record() or play() has added an overlay; both do nothing while it is set. In the
     * shown code it is cleared only when building the fragment throws.
     */
    public static boolean fragmentFlag;
    /**
     * Request codes checked in onActivityResult; the Nazori screen uses 3000 instead.
     */
    public static final int REQUEST_CODE_PERMISSIONS = 2;
    public static final int REQUEST_CODE_MY_WORD_EDIT = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_word_book);

        // The hardware volume keys adjust the media stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // 画面タイトル設定
        TextView title = (TextView) this.findViewById(R.id.headerTxtTitle);
        title.setText(getLocalizedResourceString("10"));

        // The extras select which list to show. Missing string extras come back null,
        // REMEMBER_STATUS defaults to -1, and POSITION and TYPE default to 0.
        Intent i = getIntent();
        String[] idArr = i.getStringArrayExtra("ID");
        String lessonId = i.getStringExtra("LESSON_ID");
        String cardId = i.getStringExtra("CARD_ID");
        String situationId = i.getStringExtra("SITUATION_ID");
        String wordSearchText = i.getStringExtra("WORD_SEARCHTEXT");
        String myWordSearchText = i.getStringExtra("MY_WORD_SEARCHTEXT");
        String levelId = i.getStringExtra("LEVEL_ID");
        int rememberStatus = i.getIntExtra("REMEMBER_STATUS", -1);
        int postion = i.getIntExtra("POSITION", 0);
        mType = i.getIntExtra("TYPE", 0);

        beans = WordDetailUtils.getList(
                this,
                mType,
                idArr,
                lessonId,
                cardId,
                situationId,
                wordSearchText,
                myWordSearchText,
                rememberStatus,
                levelId);
        // An out-of-range start position closes the screen before any view is wired, e.g. POSITION
        // 5 with 5 entries, or any position with an empty list.
        if (beans.size() <= postion) {
            this.finish();
            return;
        }

        WordDetailUtils.clear();

        pager = (OnOffViewPager) findViewById(R.id.wordPagerWord);
        wpAdapter = new WordPagerAdapter(getSupportFragmentManager(), beans, this);
        pager.setAdapter(wpAdapter);
        // The page-change listener is attached only later, so this initial jump fires no
        // onPageSelected; the button state for the start page is therefore set by hand near the
        // end of onCreate.
        pager.setCurrentItem(postion);

        backWord = (ImageView) this.findViewById(R.id.wordImgBack);
        nextWord = (ImageView) this.findViewById(R.id.wordImgNext);
        recBtn = (ImageView) this.findViewById(R.id.wordImgRec);
        playBtn = (ImageView) this.findViewById(R.id.wordImgPlay);

        recBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Below Android 6.0 recording starts directly. From 6.0 the PermissionActivity
                // flow runs first, and record() is then called from onActivityResult when the
                // result is 0.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    record();
                } else {
                    permissionCheck();
                }
            }
        });
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                play();
            }
        });

        footerGray = (FrameLayout) this.findViewById(R.id.wordLayoutFooterGray);
        footerGray.setVisibility(View.INVISIBLE);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
                String msg = new StringBuilder("onPageScrollStateChanged : ")
                        .append(pager.getCurrentItem()).toString();
                Log.v(n.a, msg);
            }

            @Override
            public void onPageScrolled(
                    int arg0,
                    float arg1,
                    int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                String msg = new StringBuilder("onPageSelected : ")
                        .append(pager.getCurrentItem()).toString();
                Log.v(n.a, msg);
                // Footer rules: the first page disables back and the last page disables next. A
                // single-entry list disables both, e.g. size 1 on page 0, where size - 1 == 0 ==
                // current. Alpha 128 dims a button and 255 shows it fully.
                if (arg0 == 0) {
                    backWord.setAlpha(128);
                    backWord.setEnabled(false);

                    if (beans.size() - 1 != pager.getCurrentItem()) {
                        nextWord.setAlpha(255);
                        nextWord.setEnabled(true);
                    } else {
                        nextWord.setAlpha(128);
                        nextWord.setEnabled(false);
                    }

                } else if (beans.size() - 1 == arg0) {
                    backWord.setAlpha(255);
                    nextWord.setAlpha(128);

                    backWord.setEnabled(true);
                    nextWord.setEnabled(false);
                } else {
                    backWord.setAlpha(255);
                    nextWord.setAlpha(255);

                    backWord.setEnabled(true);
                    nextWord.setEnabled(true);
                }

                ImageView iv = (ImageView) findViewById(R.id.headerImgNext);

                // registerFrom 1 gets the edit icon, and onClickNextBtn then opens the editor; any
                // other value gets the menu icon.
                if (beans.get(arg0).registerFrom == 1) {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.my_word_edit));
                } else {
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.button_header_menu_word));
                }

                if (beans != null) {
                    // 録音機能可否判定
                    recBtn.setAlpha(beans.get(arg0).registerFrom == 0 ? 255 : 128);
                    // Record and play are enabled only for registerFrom 0; any other value dims
                    // both to 128 and disables them.
                    recBtn.setEnabled(beans.get(arg0).registerFrom == 0);
                    playBtn.setAlpha(beans.get(arg0).registerFrom == 0 ? 255 : 128);
                    playBtn.setEnabled(beans.get(arg0).registerFrom == 0);
                }
            }
        });

        pager.setPageMargin(
                getResources().getDimensionPixelSize(R.dimen.viewpager_page_margin));
        pager.setPageMarginDrawable(R.drawable.shape_viewpager);

        nextWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (beans.size() != pager.getCurrentItem()) {
                    // Animated step forward; the resulting onPageSelected updates the buttons for
                    // the new page.
                    pager.setCurrentItem((pager.getCurrentItem() + 1), true);
                }
            }
        });

        // Covers starting on the last page, since the initial item produced no page-selected
        // event.
        if (beans.size() - 1 == pager.getCurrentItem()) {
            nextWord.setAlpha(128);
            nextWord.setEnabled(false);
        }

        backWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (pager.getCurrentItem() != 0) {
                    // Animated step back, guarded so page 0 never asks for page -1.
                    pager.setCurrentItem((pager.getCurrentItem() - 1), true);
                }
            }
        });

        setHeader(R.drawable.toolbar, true, true, false, false, false, 0);

        nextWord.setImageResource(R.drawable.button_footer_next);
        backWord.setImageResource(R.drawable.button_footer_back);
        recBtn.setImageResource(R.drawable.button_footer_record);

        playBtn.setImageResource(R.drawable.button_footer_play);

        // Writes the DB flag under the key "DB" only when it is false.
        if (!TopActivity.sUpdateDBFlag) {
            setSPKeyValue("DB", TopActivity.sUpdateDBFlag);
        }

        // The same footer, header-icon and record/play rules as onPageSelected, applied to the
        // start position because the listener missed it.
        if (postion == 0) {
            backWord.setAlpha(128);
            backWord.setEnabled(false);

            if (beans.size() - 1 != pager.getCurrentItem()) {
                nextWord.setAlpha(255);
                nextWord.setEnabled(true);
            } else {
                nextWord.setAlpha(128);
                nextWord.setEnabled(false);
            }

        } else if (beans.size() - 1 == postion) {
            backWord.setAlpha(255);
            nextWord.setAlpha(128);

            backWord.setEnabled(true);
            nextWord.setEnabled(false);
        } else {
            backWord.setAlpha(255);
            nextWord.setAlpha(255);

            backWord.setEnabled(true);
            nextWord.setEnabled(true);
        }

        ImageView iv = (ImageView) findViewById(R.id.headerImgNext);

        if (beans.get(postion).registerFrom == 1) {
            iv.setImageDrawable(getResources().getDrawable(R.drawable.my_word_edit));
        } else {
            iv.setImageDrawable(getResources().getDrawable(R.drawable.button_header_menu_word));
        }

        if (beans != null) {
            // 録音機能可否判定
            recBtn.setAlpha(beans.get(postion).registerFrom == 0 ? 255 : 128);
            recBtn.setEnabled(beans.get(postion).registerFrom == 0);
            playBtn.setAlpha(beans.get(postion).registerFrom == 0 ? 255 : 128);
            playBtn.setEnabled(beans.get(postion).registerFrom == 0);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the page list together with the activity.
        beans = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Makes the pager re-check its pages each time the screen returns to the foreground, such
        // as after the Nazori screen or the editor.
        wpAdapter.notifyDataSetChanged();
    }

    /**
     * Maps view values 1, 2 and 3 to the consecutive resource keys 126, 127 and 128. Any other
     * value returns an empty string without a lookup.
     */
    public String getVGroupStr(
            int view) {
        String str = "";
        int id = 0;
        switch (view) {
            case 1:
                id = 126;
                break;
            case 2:
                id = 127;
                break;
            case 3:
                id = 128;
                break;
            default:
                return str;
        }
        str = getLocalizedResourceString(String.valueOf(id));
        return str;
    }

    @Override
    public void openPopup() {
        // Locks swiping and all four footer buttons while a popup is shown; alpha is left
        // unchanged.
        pager.setEnableSwipe(false);
        nextWord.setEnabled(false);
        backWord.setEnabled(false);
        playBtn.setEnabled(false);
        recBtn.setEnabled(false);
    }

    @Override
    public void closePopup() {
        pager.setEnableSwipe(true);
        // Enabled state is recomputed from the current page rather than restored. For example, on
        // the last of 5 pages (cur 4) next stays disabled, back is enabled, and record and play
        // follow registerFrom.
        int cur = pager.getCurrentItem();
        nextWord.setEnabled(beans.size() - 1 != cur);
        backWord.setEnabled(cur != 0);
        playBtn.setEnabled(beans.get(cur).registerFrom == 0);
        recBtn.setEnabled(beans.get(cur).registerFrom == 0);
    }

    /**
     * 録音画面遷移
     */
    private boolean record() {

        // Prevents a second tap from stacking another overlay while one is open.
        if (!fragmentFlag) {

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            try {

                // 再生できるファイルの取得
                String voice = new String();
                // Loads the full word row for the current page.
                DBWordBean word = WordDetailUtils.getWord(this, beans.get(pager.getCurrentItem()));
                // WordDetailUtils.isLong decides from the page and from whether cardId is 2 or 3.
                // The long form pairs the long voice file with the long hiragana and passes ISLONG
                // true; otherwise the short ones are used.
                voice = WordDetailUtils.isLong(pager.getCurrentItem(),
                        word.getCardId() == 2
                                || word.getCardId() == 3
                ) ? word.getVoiceFilename() : word.getShortVoiceFilename();

                Fragment fragment = new RecFragment();
                Bundle data = new Bundle();
                data.putString("WORD_HIRAGANA",
                        WordDetailUtils.isLong(pager.getCurrentItem(),
                                word.getCardId() == 2
                                        || word.getCardId() == 3
                        ) ? word.getLongHiragana() : word.getShortHiragana());

                // Passes the stored language preference through to the fragment.
                data.putBoolean("LANGUAGE", getSPKeyValueBoolean("language"));
                data.putBoolean("ISLONG",
                        WordDetailUtils.isLong(pager.getCurrentItem(),
                                word.getCardId() == 2
                                        || word.getCardId() == 3));
                data.putString("BASE_FILENAME", word.getBaseFilename());
                data.putString("VOICE_FILENAME", voice);

                fragment.setArguments(data);
                // Added on top in the record container and put on the back stack, so Back removes
                // it.
                ft.add(R.id.wordLayoutRecContainer, fragment);

                // open transition
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

                ft.addToBackStack(null);
                ft.commit();

                // Set only after a successful commit, so a failed build leaves taps working.
                fragmentFlag = true;

                return true;

            } catch (IndexOutOfBoundsException e) {
                // An index outside the page list lands here. The flag stays false and false is
                // returned, so a later tap can retry.
                String msg = new StringBuilder("WordBookActivity.record() = ")
                        .append(e.getMessage()).toString();
                Log.e(n.a, msg);

                fragmentFlag = false;

            }
        }

        return false;
    }

    /**
     * 再生画面遷移
     */
    public boolean play() {

        if (!fragmentFlag) {

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            try {

                String voice = new String();
                DBWordBean word = WordDetailUtils.getWord(this, beans.get(pager.getCurrentItem()));
                // Both long readings are read only to choose the file. If both are empty the short
                // voice file is used whatever isLong says; otherwise the choice follows the same
                // long or short rule as record().
                String longHiragana = word.getLongHiragana();
                String longKatakana = word.getLongKatakana();
                // LongHiraganaとLongKatakanaが存在しない場合は短文を再生
                voice = TextUtils.isEmpty(longHiragana) && TextUtils.isEmpty(longKatakana) ?
                        word.getShortVoiceFilename() :
                        WordDetailUtils.isLong(pager.getCurrentItem(),
                                word.getCardId() == 2
                                        || word.getCardId() == 3
                        ) ? word.getVoiceFilename() : word.getShortVoiceFilename();
                Fragment fragment = new PlayFragment();
                Bundle data = new Bundle();
                data.putBoolean("LANGUAGE", getSPKeyValueBoolean("language"));
                data.putString("VOICE_FILENAME", voice);
                data.putString("CANCEL_LABEL", getLocalizedResourceString("15")); // Cancel
                fragment.setArguments(data);
                ft.add(R.id.wordLayoutRecContainer, fragment);

                // open transition
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

                ft.addToBackStack(null);
                ft.commit();

                // Blocks record() and play() until the flag is cleared.
                fragmentFlag = true;

                return true;

            } catch (IndexOutOfBoundsException e) {
                String msg = new StringBuilder("WordBookActivity.play() = ")
                        .append(e.getMessage()).toString();
                Log.e(n.a, msg);

                fragmentFlag = false;

            }
        }

        return false;
    }

    /**
     * Copies only the fields the editor receives: id, card, lesson, short readings, English,
     * description and category.
     */
    private DBMyWordSummaryBean convert(DBWordBean bean) {
        DBMyWordSummaryBean dbMyWordSummaryBean = new DBMyWordSummaryBean();

        dbMyWordSummaryBean.id = bean.getId();
        dbMyWordSummaryBean.cardId = bean.getCardId();
        dbMyWordSummaryBean.lessonId = bean.getLessonId();
        dbMyWordSummaryBean.shortHiragana = bean.getShortHiragana();
        dbMyWordSummaryBean.shortKanji = bean.getShortKanji();
        dbMyWordSummaryBean.shortKatakana = bean.getShortKatakana();
        dbMyWordSummaryBean.english = bean.getEnglish();
        dbMyWordSummaryBean.description = bean.getDescription();
        dbMyWordSummaryBean.categoryId = bean.getCategoryId();
        dbMyWordSummaryBean.categoryName = bean.getCategoryName();

        return dbMyWordSummaryBean;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Permission screen result; if the data or its result extra is missing, nothing happens.
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            if (data == null || !data.hasExtra("permisson_result")) {
                return;
            }

            PermissionActivity.PermissionResult result =
                    (PermissionActivity.PermissionResult) data.getSerializableExtra("permisson_result");
            String permission = result.permission;
            // Result 0 starts recording now, 1 does nothing, and 2 shows a message dialog whose OK
            // button opens this app's settings page through onMessageDialogButtonOK.
            switch (result.result) {
                case 0:
                    // 許諾された場合...処理をさせる。
                    record();
                    break;

                case 1:
                    break;

                case 2:
                    String title = getLocalizedResourceString("280");
                    String msg = getLocalizedResourceString("281");
                    // Falls back to the English text when the localized message is empty.
                    String newMsg = TextUtils.isEmpty(msg)
                            ? getLocalizedResourceString("281", "en")
                            : msg;
                    String okTxt = getLocalizedResourceString("183");
                    String cancelTxt = "";

                    PermissionMessageDialog dialog =
                            PermissionMessageDialog.newInstance(
                                    title,
                                    newMsg,
                                    1,
                                    okTxt,
                                    cancelTxt);

                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.add(dialog, null);
                    // commitAllowingStateLoss is used because onActivityResult runs before
                    // onResume, where a plain commit can throw if the state was already saved.
                    ft.commitAllowingStateLoss();
                    break;
            }

            // Keeps the permission result out of the later request-code branches.
            return;
        }

        // Editor result: an EDIT_ID other than -1 means the word was edited, while a missing or -1
        // id is handled as a deletion.
        if (requestCode == REQUEST_CODE_MY_WORD_EDIT && data != null) {
            int id = data.getIntExtra("EDIT_ID", -1);
            if (id != -1) {
                // The position is saved before swapping in a new adapter and restored afterwards,
                // so the edited word's page is rebuilt in place.
                int position = this.pager.getCurrentItem();

                // 表示中のMyWordを再読み込みさせる。
                wpAdapter = new WordPagerAdapter(getSupportFragmentManager(), beans, this);
                this.pager.setAdapter(wpAdapter);
                this.pager.setCurrentItem(position);
            } else {
                // 削除
                int position = this.pager.getCurrentItem();
                // Removes the current entry. When none remain, the editor's data goes back to the
                // caller and the screen closes.
                beans.remove(position);
                if (beans.size() == 0) {
                    this.setResult(Activity.RESULT_OK, data);
                    finish();
                    return;
                }

                wpAdapter = new WordPagerAdapter(getSupportFragmentManager(), beans, this);
                this.pager.setAdapter(wpAdapter);

                // After a deletion the previous page is shown: deleting page 3 shows page 2, and
                // deleting page 0 stays at 0, which now holds the former page 1.
                position = position - 1;
                if (position < 0) {
                    position = 0;
                }
                this.pager.setCurrentItem(position);

                // Same footer, header-icon and record/play rules as onPageSelected, applied after the
                // adapter swap.
                if (position == 0) {
                    backWord.setAlpha(128);
                    backWord.setEnabled(false);

                    if (beans.size() - 1 != pager.getCurrentItem()) {
                        nextWord.setAlpha(255);
                        nextWord.setEnabled(true);
                    } else {
                        nextWord.setAlpha(128);
                        nextWord.setEnabled(false);
                    }

                } else if (beans.size() - 1 == position) {
                    backWord.setAlpha(255);
                    nextWord.setAlpha(128);

                    backWord.setEnabled(true);
                    nextWord.setEnabled(false);
                } else {
                    backWord.setAlpha(255);
                    nextWord.setAlpha(255);

                    backWord.setEnabled(true);
                    nextWord.setEnabled(true);
                }

                ImageView iconImg = (ImageView) findViewById(R.id.headerImgNext);

                if (beans.get(position).registerFrom == 1) {
                    iconImg.setImageDrawable(getResources().getDrawable(R.drawable.my_word_edit));
                } else {
                    iconImg.setImageDrawable(getResources().getDrawable(R.drawable.button_header_menu_word));
                }

                // 録音機能可否判定
                recBtn.setAlpha(beans.get(position).registerFrom == 0 ? 255 : 128);
                recBtn.setEnabled(beans.get(position).registerFrom == 0);
                playBtn.setAlpha(beans.get(position).registerFrom == 0 ? 255 : 128);
                playBtn.setEnabled(beans.get(position).registerFrom == 0);
            }
        }

        // Nazori result, from request code 3000 in startActivityToNazori. isLong defaults to true
        // when the extra is absent.
        if (requestCode == 3000 && resultCode == Activity.RESULT_OK) {
            String wordId = data.getStringExtra(getString(R.string.param_word_id));
            boolean isLong = data.getBooleanExtra("isLong", true);
            if (!TextUtils.isEmpty(wordId)) {
                // マイワードは-1として扱い、ページ位置を合わせる
                ArrayList<String> wordIds = new ArrayList<String>();
                for (WordDetailIdBean bean : beans) {
                    // User words become "-1" so indices line up with pager pages. For example, ids
                    // [12, user word, 15] give ["12", "-1", "15"], and word id "15" maps to page
                    // 2.
                    wordIds.add("" + (bean.registerFrom == 0 ? bean.id : -1));
                }

                // An id not in the list gives -1, which goes to setCurrentItem and the broadcast
                // unchanged.
                int index = wordIds.indexOf(wordId);
                pager.setCurrentItem(index, false);

                // A local broadcast named "nazori" carries the page and the long flag to receivers
                // inside this app.
                Intent nazoriIntent = new Intent("nazori");
                nazoriIntent.putExtra("page", index);
                nazoriIntent.putExtra("isLong", isLong);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(nazoriIntent);
            }
        }
    }

    /**
     * Builds the word list from registerFrom 0 entries only, so currentIdx counts within that list
     * rather than pager pages. With ids [12, user word, 15], id 15 gives index 1 even though it is
     * page 2.
     */
    private void nazoriStart(long id, boolean isLong, int mode, int requestCode) {
        ArrayList<String> mWordIds = new ArrayList<String>();
        for (WordDetailIdBean bean : beans) {
            if (bean.registerFrom == 0) { // マイワードは含まない
                mWordIds.add("" + bean.id);
            }
        }

        // -1 when the id is not among the listed words.
        int currentIdx = mWordIds.indexOf(String.valueOf(id));
        NazoriStatusInfo nazoriStatusInfo = new NazoriStatusInfo(
                1,
                mode,
                mWordIds,
                currentIdx,
                requestCode,
                isLong);
        startActivityToNazori(nazoriStatusInfo);
    }

    public void nazoriTango(long id, boolean isLong) {
        // The two entry points differ only in the mode and request code stored in
        // NazoriStatusInfo; the launch itself always uses 3000.
        nazoriStart(id, isLong, 1001, 31);
    }

    public void nazoriKanji(long wordId, boolean isLong) {
        nazoriStart(wordId, isLong, 1002, 32);
    }

    @Override
    public void onClickNextBtn(View v) {
        // For a registerFrom 0 word, the header button pops the top back-stack entry and returns
        // to MenuActivity, clearing activities above it if one is already in the task. Otherwise
        // it opens the editor for the current word.
        if (beans.get(pager.getCurrentItem()).registerFrom == 0) {
            getSupportFragmentManager().popBackStack();
            Intent intent = new Intent(WordBookActivity.this, MenuActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return;
        }

        Intent intent = new Intent(this.getApplicationContext(), MyWordEditActivity.class);
        intent.putExtra("my_word", this.convert(
                WordDetailUtils.getWord(this, beans.get(pager.getCurrentItem()))));
        intent.putExtra("back", 1);

        // The result is handled in the REQUEST_CODE_MY_WORD_EDIT branch of onActivityResult.
        this.startActivityForResult(intent, REQUEST_CODE_MY_WORD_EDIT);
    }

    public void startActivityToNazori(NazoriStatusInfo nazoriStatusInfo) {
        // Goes through the shared 500 ms launch debounce, so quick repeat taps start one Nazori
        // screen.
        StartActivityUtils.startActivityForResult(this, NazoriActivity.newInstance(getApplicationContext(), nazoriStatusInfo), 3000);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void openSettings() {
        Intent intent;
        // Opens this app's system details page, where its permissions can be changed.
        intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    private void permissionCheck() {
        // Asks PermissionActivity for RECORD_AUDIO only; its PermissionResult comes back under
        // REQUEST_CODE_PERMISSIONS.
        Intent intent = new Intent(getApplicationContext(), PermissionActivity.class);
        ArrayList<String> permissions = new ArrayList<String>();
        permissions.add(Manifest.permission.RECORD_AUDIO);
        intent.putExtra("permissions", permissions);
        startActivityForResult(intent, REQUEST_CODE_PERMISSIONS);
    }

    @Override
    public void onMessageDialogButtonOK(int requestCode) {
        openSettings();
    }

    @Override
    public void onMessageDialogButtonCancel(int requestCode) {
        // noop
    }
}
