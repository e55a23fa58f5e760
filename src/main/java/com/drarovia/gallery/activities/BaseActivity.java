package com.drarovia.gallery.activities;

import android.graphics.Color;
import android.os.Build;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Common base of the album and viewer screens: status bar colour and the full-screen toggle.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * The color must be a string Color.parseColor accepts, such as "#FFFFFF". Below API 21
     * nothing changes.
     */
    public void changeStatusBarColor(String color) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(color));
        }
    }

    /**
     * Leaves immersive mode: the system bars come back (the content stays laid out behind them,
     * so it does not jump). With withActionBar the support action bar is shown too.
     */
    public void showSystemUi(boolean withActionBar) {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        ActionBar actionBar = getSupportActionBar();
        if (withActionBar && actionBar != null) {
            actionBar.show();
        }
    }

    /**
     * Enters immersive full screen: status and navigation bars hidden until the user swipes
     * from an edge. With withActionBar the support action bar is hidden too.
     */
    public void hideSystemUI(boolean withActionBar) {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        ActionBar actionBar = getSupportActionBar();
        if (withActionBar && actionBar != null) {
            actionBar.hide();
        }
    }

    /**
     * Only the toolbar's up arrow is handled here; every other item returns false so that the
     * subclass's own handling runs.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
