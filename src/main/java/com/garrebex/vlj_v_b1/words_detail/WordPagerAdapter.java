/*
 * Supplies the word detail pager with one WordDetailFragment per entry in a list of word ids. The
 * constructor joins all ids into one slash-separated string once. getItem then loads the word for
 * the requested position from the database. It passes the word, that string and the position to
 * the fragment as arguments.
 */
package com.garrebex.vlj_v_b1.words_detail;

import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentManager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.garrebex.vlj_v_b1.bean.WordDetailIdBean;
import com.garrebex.vlj_v_b1.common.BaseActivity;
import com.garrebex.vlj_v_b1.db.beans.DBWordBean;

import java.util.ArrayList;

public class WordPagerAdapter extends FragmentStatePagerAdapter {
    public ArrayList<WordDetailIdBean> mWordList;
    public final String idListStr;
    public BaseActivity mActivity;

    public WordPagerAdapter(FragmentManager fm, ArrayList<WordDetailIdBean> wordList, BaseActivity activity) {
        super(fm);
        this.mWordList = wordList;
        this.mActivity = activity;
        ArrayList<String> idList = new ArrayList<>();
        for (WordDetailIdBean wordDetailIdBean : wordList) {
            idList.add(String.valueOf(wordDetailIdBean.id));
        }
        // Built once from the list given here, so ids 12, 7 and 30 become "12/7/30"; later changes
        // to mWordList do not update it.
        idListStr = TextUtils.join("/", idList);
    }

    @Override
    public int getCount() {
        return mWordList.size();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new WordDetailFragment();

        WordDetailIdBean wordId = mWordList.get(position);
        // A database lookup happens on every call, since the state pager adapter may create a
        // position's fragment again after destroying it.
        DBWordBean wordBean = WordDetailUtils.getWord(mActivity, wordId);

        // 選択された単語
        Bundle args = new Bundle();
        args.putSerializable("word_bean", wordBean);
        args.putString("idListStr", idListStr);
        args.putInt("position", position);
        fragment.setArguments(args);

        return fragment;
    }
}
