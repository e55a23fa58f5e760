/*
 * Feeds a view pager with one ImageViewerFragment for each path in the list. Pages are created on
 * demand through getItem. instantiateItem and destroyItem keep a position-to-fragment map of the
 * pages that are alive, so callers can reach them through getRegisteredFragment.
 */
package com.drarovia.gallery.adapters.filter;

import android.app.Activity;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class ImageViewerPagerAdapter extends FragmentStatePagerAdapter {
    private final String TAG = "asd";
    private List<String> imageList;
    private final Activity activity;
    /**
     * Holds only the fragments between instantiateItem and destroyItem, so a lookup of any other
     * position returns null.
     */
    private SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

    public ImageViewerPagerAdapter(FragmentManager fm, List<String> imageList, Activity activity) {
        super(fm);
        this.imageList = imageList;
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        String absolutePath = imageList.get(position);
        return ImageViewerFragment.newInstance(activity, absolutePath);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may hand back a restored fragment instead of calling getItem, so
        // registering here covers both cases.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }

    @Override
    public int getCount() {
        // The list is held by reference, so the count follows changes made to it elsewhere.
        return imageList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so
        // edits to the list show up at once.
        return POSITION_NONE;
    }


}
