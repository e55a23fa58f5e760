package com.drarovia.gallery.fastScroll.viewprovider;

/**
 * Callback for controlling both handle and bubble visibility.
 */
public interface ViewBehavior {
    /**
     * Handle drag callbacks come as a grabbed/released pair, separate from the scroll start/finish
     * pair.
     */
    void onHandleGrabbed();

    void onHandleReleased();

    void onScrollStarted();

    void onScrollFinished();
}
