package com.drarovia.gallery.utils;

import java.net.URLConnection;

public class MimeTypeUtils {

    /**
     * The MIME type guessed from the file name's extension, e.g. "image/jpeg" for "a.jpg", or the
     * any-type wildcard when the extension is unknown.
     */
    public static String getMimeType(String path) {
        String mimeType = URLConnection.guessContentTypeFromName(path);
        return mimeType != null ? mimeType : "*/*";
    }
}
