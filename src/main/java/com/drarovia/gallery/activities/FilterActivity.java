package com.drarovia.gallery.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.drarovia.gallery.R;
import com.drarovia.gallery.adapters.filter.ImageViewerPagerAdapter;

import java.util.ArrayList;

/**
 * Filter screen for the picture whose absolute path comes in the "PATH" extra. The picture is
 * shown by the filter pager's ImageViewerFragment, whose SeekBar sets its alpha.
 */
public class FilterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);

        ArrayList<String> images = new ArrayList<>();
        images.add(getIntent().getStringExtra("PATH"));

        ViewPager viewPager = findViewById(R.id.filter_pager);
        viewPager.setAdapter(new ImageViewerPagerAdapter(getSupportFragmentManager(), images, this));
    }
}
