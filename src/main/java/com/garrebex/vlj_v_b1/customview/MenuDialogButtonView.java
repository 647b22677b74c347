/*
 * Follows the same inflate-and-configure pattern as a menu button but inflates the dialog button
 * layout. It still reads its attributes through the MenuButtonView styleable, so both views share
 * attribute names and indices. setData toggles between a Japanese image-only state and a default
 * state that shows the label text.
 */
package com.garrebex.vlj_v_b1.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrebex.vlj_v_b1.R;

public class MenuDialogButtonView extends FrameLayout {

    public final ImageView backgroundImageView;
    public final TextView labelTextView;

    public final int japaneseBackgroud;
    public final int defaultBackgroud;

    public MenuDialogButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View inflated = LayoutInflater.from(context).inflate(R.layout.menu_dialog_button, this);
        backgroundImageView = inflated.findViewById(R.id.backgroundImageView);
        labelTextView = inflated.findViewById(R.id.labelTextView);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MenuButtonView);

        // Indices within R.styleable.MenuButtonView
        japaneseBackgroud = a.getResourceId(2, 0);
        // Both backgrounds fall back to 0 when unset, which makes setBackgroundResource clear the
        // background.
        defaultBackgroud = a.getResourceId(0, 0);

        int labelTextSize = a.getResourceId(1, 0);
        if (labelTextSize != 0) {
            // getDimension resolves the resource to pixels, hence the PX unit; when the attribute
            // is unset, the layout's text size stays.
            labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(labelTextSize));
        }
        a.recycle();
    }

    public void setData(boolean isJapaneseLocale, String locale) {
        if (isJapaneseLocale) {
            backgroundImageView.setBackgroundResource(japaneseBackgroud);
            labelTextView.setVisibility(GONE);
        } else {
            backgroundImageView.setBackgroundResource(defaultBackgroud);
            labelTextView.setVisibility(VISIBLE);
            labelTextView.setText(locale);
            // Requests a redraw of the label after its text and visibility change.
            labelTextView.invalidate();
        }
    }
}
