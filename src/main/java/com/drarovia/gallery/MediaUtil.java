package com.drarovia.gallery;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.util.ArrayList;
import java.util.List;

public class MediaUtil {

    /**
     * Opens the share chooser for the given items: ACTION_SEND for one, ACTION_SEND_MULTIPLE for
     * several. The files go out as FileProvider content URIs with read permission.
     */
    public static void shareMedia(Context context, List<Media> mediaList) {
        ArrayList<Uri> uris = new ArrayList<>();
        String type = null;
        for (Media media : mediaList) {
            uris.add(FileProvider.getUriForFile(context, context.getPackageName() + ".provider", media.getFile()));
            String mimeType = media.isVideo() ? "video/*" : "image/*";
            // Mixed pictures and videos are shared as any type.
            type = type == null || type.equals(mimeType) ? mimeType : "*/*";
        }
        Intent intent;
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType(type == null ? "*/*" : type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "Share with"));
    }
}
