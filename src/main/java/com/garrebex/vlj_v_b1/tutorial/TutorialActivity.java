/*
 * Shows a three-page tutorial in a ViewPager whose pages are inflated on demand by an inner
 * adapter and removed when the pager drops them. The adapter hands back each page's root View as
 * its key object, and only the last page wires a button that finishes the activity.
 */
package com.garrebex.vlj_v_b1.tutorial;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.garrebex.vlj_v_b1.R;

/**
 * TutorialActivity
 * <p>
 * チュートリアルの3ページをViewPagerで表示する.
 */
public class TutorialActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);


        ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter is an inner class, so it can reach the activity's system service and
        // finish() directly.
        pager.setAdapter(new MyPagerAdapter());

    }

    private class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Must match the length of the layout array in instantiateItem, since a larger count
            // would index past it.
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Works because instantiateItem returns the inflated page View itself as the key
            // object.
            return view.equals(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            ViewPager vp = (ViewPager) container;
            View view = (View) object;
            vp.removeView(view);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            final int[] RESOURCES = new int[] { R.layout.tutorial_page1,
                    R.layout.tutorial_page2,
                    R.layout.tutorial_page3
            };
            LayoutInflater inflater =
                    (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            int resId = RESOURCES[position];
            View view = inflater.inflate(resId, null);

            // page3の閉じるボタン
            if (position == 2) {
                // Position 2 is the third and last page, and tapping its close button finishes the
                // activity, which ends the tutorial.
                Button closeBtn = (Button) view.findViewById(R.id.closeBtn);
                closeBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }

            ViewPager vp = (ViewPager) container;
            vp.addView(view);
            return view;
        }

    }

}
