package com.drarovia.gallery.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.drarovia.gallery.Media;
import com.drarovia.gallery.fragments.ImageViewFragment;

import java.util.ArrayList;

/**
 * One ImageViewFragment page per Media of the viewer's list.
 */
public class ImageViewerPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Media> media;

    public ImageViewerPagerAdapter(FragmentManager fm, ArrayList<Media> media) {
        super(fm);
        this.media = media;
    }

    @Override
    public Fragment getItem(int position) {
        return ImageViewFragment.newInstance(media.get(position));
    }

    @Override
    public int getCount() {
        return media.size();
    }

    /**
     * Takes the list that is left after an item was removed and rebuilds the pages from it.
     */
    public void remove(ArrayList<Media> media) {
        this.media = media;
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page counts as changed, so the pages are built again from the new list.
        return POSITION_NONE;
    }
}
