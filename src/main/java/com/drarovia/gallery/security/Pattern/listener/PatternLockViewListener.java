package com.drarovia.gallery.security.Pattern.listener;

import com.drarovia.gallery.security.Pattern.PatternLockView;

import java.util.List;

/**
 * Callbacks of a {@link PatternLockView} while the user draws a pattern.
 */
public interface PatternLockViewListener {

    /**
     * The first dot of a new pattern has been hit.
     */
    void onStarted();

    /**
     * A dot was added; the list holds every dot drawn so far, in order.
     */
    void onProgress(List<PatternLockView.Dot> progressPattern);

    /**
     * The finger was lifted; the list holds the finished pattern.
     */
    void onComplete(List<PatternLockView.Dot> pattern);

    /**
     * The pattern was cleared.
     */
    void onCleared();
}
