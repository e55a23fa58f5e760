/*
 * Shows a two-tab pager of RecentFragment and SavedFragment under a toolbar whose title is drawn
 * by a separate TextView, with a banner ad placed in a frame below. onCreate binds the views
 * through initView before anything else touches the view fields, then sets up the toolbar, pager
 * and tabs. The fragments are kept in fields so that back handling can reach their adapters. A
 * back press, or the toolbar's up arrow, first clears a selection in the recent tab, then in the
 * saved tab, and only falls through to default back handling when neither tab has anything
 * selected.
 */
package com.drarovia.gallery.activities;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.drarovia.gallery.R;
import com.drarovia.gallery.ads.BannerAd;
import com.drarovia.gallery.whatsapp.RecentFragment;
import com.drarovia.gallery.whatsapp.SavedFragment;
import com.drarovia.gallery.whatsapp.ViewPagerAdapter;

public class WhatsappActivity extends AppCompatActivity {

    public ImageView icon;
    private LinearLayout linearToolbar;
    public TextView txtTitle;
    private Toolbar toolbar;
    private TabLayout tabs;
    private ViewPager viewpager;
    private RecentFragment recentFragment = null;
    private SavedFragment savedFragment = null;
    private ViewPagerAdapter adapter;
    private RelativeLayout frame;

    /**
     * Does nothing below API 21. color must be in a form Color.parseColor accepts, such as
     * "#FFFFFF", or it throws IllegalArgumentException.
     */
    private void changeStatusBarColor(String color) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(color));
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // This check is narrower than the API 21 check inside changeStatusBarColor, so on API 21
        // and 22 the status bar keeps its default colour.
        if (Build.VERSION.SDK_INT >= 23) {
            changeStatusBarColor("#FFFFFF");
        }
        setContentView(R.layout.activity_whatsapp);
        // Must run after setContentView and before txtTitle is used on the next line, or the
        // findViewById lookups find nothing and the fields stay null.
        initView();
        txtTitle.setTextColor(Color.parseColor("#000000"));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            setActionBarTitle("Status saver");
        }
        Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_back);
        drawable.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setupViewPager(viewpager);
        // ViewPager treats a limit below 1 as 1, so the neighbouring tab is still kept alive.
        viewpager.setOffscreenPageLimit(0);
        tabs.setTabTextColors(Color.parseColor("#909090"), Color.parseColor("#000000"));
        // Runs after setupViewPager so that the tabs are built from an adapter that is already
        // attached.
        tabs.setupWithViewPager(viewpager);
        BannerAd.Admob(this, frame);
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tabs = (TabLayout) findViewById(R.id.tabs);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        linearToolbar = (LinearLayout) findViewById(R.id.linearToolbar);
        icon = (ImageView) findViewById(R.id.icon);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        frame=findViewById(R.id.frame);
    }

    /**
     * Clears the toolbar's own title so that only the custom TextView shows text.
     */
    public void setActionBarTitle(String title) {
        txtTitle.setText(title);
        toolbar.setTitle("");
    }

    /**
     * Hides the whole linearToolbar container, not just the icon.
     */
    public void setIcon(boolean visible) {
        if (visible) {
            linearToolbar.setVisibility(View.VISIBLE);
        } else {
            linearToolbar.setVisibility(View.GONE);
        }
    }

    /**
     * The order of addFragment calls sets the tab positions: recent is 0 and saved is 1.
     */
    private void setupViewPager(ViewPager viewPager) {
        recentFragment = new RecentFragment();
        savedFragment = new SavedFragment();

        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(recentFragment, "RECENT STATUS");
        adapter.addFragment(savedFragment, "SAVED STATUS");
        viewPager.setAdapter(adapter);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {

        // Only one tab's selection is cleared per press. If both tabs have selections, the first
        // press clears the recent tab and a second press clears the saved tab.
        if (recentFragment.timelineAdapter.getSelectedCount() > 0) {
            recentFragment.timelineAdapter.clearSelected();
            recentFragment.invalidate();
        } else if (savedFragment.timelineAdapter.getSelectedCount() > 0) {
            savedFragment.timelineAdapter.clearSelected();
            savedFragment.invalidate();
        } else {
            super.onBackPressed();
        }
    }


}
