/*
 * Callbacks reporting selection-mode changes and selected-item counts to a listener.
 */
package com.drarovia.gallery;

public interface ActionsListener {

    void onSelectMode(boolean selectMode);

    void onItemSelected(int count);

    void onSelectionCountChanged(int mSelectedCount, int mImageRootListSize);
}
