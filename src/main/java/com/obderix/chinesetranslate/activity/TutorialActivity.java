package com.obderix.chinesetranslate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obderix.chinesetranslate.R;
import com.obderix.chinesetranslate.common.SharedPreferencesControl;

/**
 * First-launch tutorial: a few pages to swipe or step through with Next; Skip or the last page's
 * button marks the tutorial as seen and opens the main screen.
 */
public class TutorialActivity extends AppCompatActivity {
    private static final int[] TITLES = {R.string.tutorial_title_translate,
            R.string.tutorial_title_input, R.string.tutorial_title_bookmark, R.string.tutorial_title_quick};
    private static final int[] DESCRIPTIONS = {R.string.tutorial_des_translate,
            R.string.tutorial_des_input, R.string.tutorial_des_bookmark, R.string.tutorial_des_quick};

    private ViewPager viewPager;
    private LinearLayout layoutDots;
    private Button btnSkip;
    private Button btnNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        viewPager = findViewById(R.id.view_pager_tutorial);
        layoutDots = findViewById(R.id.layout_dots);
        btnSkip = findViewById(R.id.btn_skip);
        btnNext = findViewById(R.id.btn_next);

        viewPager.setAdapter(new TutorialPagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        btnSkip.setOnClickListener(view -> launchMainScreen());
        btnNext.setOnClickListener(view -> {
            int next = viewPager.getCurrentItem() + 1;
            if (next < TITLES.length) {
                viewPager.setCurrentItem(next);
            } else {
                launchMainScreen();
            }
        });
        showPage(0);
    }

    /**
     * Marks the current dot and turns Next into Start on the last page, where Skip is hidden.
     */
    private void showPage(int position) {
        layoutDots.removeAllViews();
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < TITLES.length; i++) {
            ImageView dot = new ImageView(this);
            dot.setImageResource(R.drawable.core_tutorial_dot);
            dot.setAlpha(i == position ? 1f : 0.35f);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            layoutDots.addView(dot, params);
        }
        boolean isLast = position == TITLES.length - 1;
        btnNext.setText(isLast ? R.string.tutorial_start : R.string.tutorial_next);
        btnSkip.setVisibility(isLast ? View.INVISIBLE : View.VISIBLE);
    }

    private void launchMainScreen() {
        SharedPreferencesControl.setFirstTimeLaunch(this, false);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private class TutorialPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = LayoutInflater.from(TutorialActivity.this).inflate(R.layout.item_tutorial_page, container, false);
            ((TextView) page.findViewById(R.id.tv_tutorial_title)).setText(TITLES[position]);
            ((TextView) page.findViewById(R.id.tv_tutorial_des)).setText(DESCRIPTIONS[position]);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
