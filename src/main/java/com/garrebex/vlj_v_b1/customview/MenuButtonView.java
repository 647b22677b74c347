/*
 * Builds a compound button that inflates its layout into itself and reads two background drawables
 * and an optional label text size from XML attributes once, at construction. setData later
 * switches between an image-only Japanese look and a default look that shows a text label.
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

public class MenuButtonView extends FrameLayout {

    public final ImageView backgroundImageView;
    public final TextView labelTextView;

    public final int japaneseBackgroud;
    public final int defaultBackgroud;

    public MenuButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View inflated = LayoutInflater.from(context).inflate(R.layout.menu_button, this);
        backgroundImageView = inflated.findViewById(R.id.backgroundImageView);
        labelTextView = inflated.findViewById(R.id.labelTextView);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MenuButtonView);

        // Indices within R.styleable.MenuButtonView
        japaneseBackgroud = a.getResourceId(2, 0);
        // A missing attribute yields 0, and setBackgroundResource(0) then clears the background
        // rather than failing.
        defaultBackgroud = a.getResourceId(0, 0);

        int labelTextSize = a.getResourceId(1, 0);
        if (labelTextSize != 0) {
            // getDimension already converts the dimension resource to pixels, so the size is
            // applied in PX units to avoid scaling it twice; without the attribute, the layout's
            // own size stays.
            labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(labelTextSize));
        }
        a.recycle();
    }

    public void setData(boolean isJapaneseLocale, String locale) {

        if (isJapaneseLocale) {
            backgroundImageView.setBackgroundResource(japaneseBackgroud);
            // GONE also frees the label's layout space, so only the background image shows.
            labelTextView.setVisibility(GONE);
        } else {
            backgroundImageView.setBackgroundResource(defaultBackgroud);
            labelTextView.setVisibility(VISIBLE);
            labelTextView.setText(locale);
        }
    }
}
