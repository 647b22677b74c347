package com.garrebex.vlj_v_b1.main;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.garrebex.vlj_v_b1.R;
import com.garrebex.vlj_v_b1.common.BaseActivity;

public class WordBookLet extends BaseActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before content is set, so this call has to stay ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.word_book_let);

    }

    @Override
    public void onClickBackBtn(View v) {
        finish();
        finish();
    }

    @Override
    public void onClickNextBtn(View v) {
        super.onClickNextBtn(v);
    }

    @Override
    public void onClickReturnBtn(View v) {
        super.onClickNextBtn(v);
    }
}
