/*
 * Choices for which media to show, including everything except video.
 */
package com.drarovia.gallery.data;

public enum FilterMode {
    ALL, IMAGES, GIF, VIDEO, NO_VIDEO
}
