/*
 * Queries the Android MediaStore and turns its rows into Media and Album objects. The public
 * methods only choose a content URI, a selection with its arguments and a sort order, then hand
 * them to one of two private builders. getMedia emits one Media per row while the cursor advances.
 * getAlbums reads the whole cursor first, groups the rows by bucket and then emits the albums
 * sorted. Both builders convert rows with media(...) and build their ORDER BY text with
 * sortOrder(...), so the column positions in the projections must stay in step with the indices
 * those helpers read.
 */
package com.drarovia.gallery.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.drarovia.gallery.Media;
import com.drarovia.gallery.sort.AlbumsComparators;
import com.drarovia.gallery.sort.SortingMode;
import com.drarovia.gallery.sort.SortingOrder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;

/**
 * Media-store queries as Observables. Each query runs when subscribed, on the subscriber's
 * scheduler, and completes after its last item.
 */
public class CPHelper {

    /**
     * Column order matters: media(...) reads the path at index 0, the date at 1 and the MIME type
     * at 2.
     */
    private static final String[] MEDIA_PROJECTION = {
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.MIME_TYPE
    };

    /**
     * The first three columns match MEDIA_PROJECTION so media(...) also works on these rows, and
     * getAlbums reads index 3 as the bucket id and index 4 as the folder name.
     */
    private static final String[] ALBUM_PROJECTION = {
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.Images.ImageColumns.BUCKET_ID,
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME
    };

    /**
     * One album per folder holding pictures, without the excluded folders (and their subfolders).
     */
    public static Observable<Album> getAlbums(Context context, ArrayList<String> excludedFolders, SortingMode sortingMode, SortingOrder sortingOrder) {
        return getAlbums(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, excludedFolders, sortingMode, sortingOrder);
    }

    /**
     * One album per folder holding videos, without the excluded folders (and their subfolders).
     */
    public static Observable<Album> getVideoAlbum(Context context, ArrayList<String> excludedFolders, SortingMode sortingMode, SortingOrder sortingOrder) {
        return getAlbums(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, excludedFolders, sortingMode, sortingOrder);
    }

    /**
     * Every picture and video of the device, in the given order.
     */
    public static Observable<Media> getAllMediaFromMediaStore(Context context, SortingMode sortingMode, SortingOrder sortingOrder) {
        // The Files URI holds every media type, so this selection keeps only rows whose type is
        // image or video; the two placeholders are filled from args in order.
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?";
        String[] args = {String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)};
        return getMedia(context, MediaStore.Files.getContentUri("external"), selection, args, sortOrder(sortingMode, sortingOrder));
    }

    /**
     * The pictures of one album, newest first.
     */
    public static Observable<Media> getMedia(Context context, Album album) {
        return getMedia(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Images.ImageColumns.BUCKET_ID + "=?", new String[]{String.valueOf(album.getId())},
                sortOrder(SortingMode.DATE, SortingOrder.DESCENDING));
    }

    /**
     * The videos of one album, newest first.
     */
    public static Observable<Media> getVideoMedia(Context context, Album album) {
        return getMedia(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.VideoColumns.BUCKET_ID + "=?", new String[]{String.valueOf(album.getId())},
                sortOrder(SortingMode.DATE, SortingOrder.DESCENDING));
    }

    private static Observable<Media> getMedia(Context context, Uri uri, String selection, String[] args, String sortOrder) {
        return Observable.create(emitter -> {
            Cursor cursor = context.getContentResolver().query(uri, MEDIA_PROJECTION, selection, args, sortOrder);
            if (cursor != null) {
                try {
                    // Reading stops as soon as the subscriber is disposed, and the finally block
                    // still closes the cursor.
                    while (cursor.moveToNext() && !emitter.isDisposed()) {
                        String path = cursor.getString(0);
                        // Rows without a file path are skipped, so fewer items can be emitted than
                        // the cursor has rows.
                        if (path != null) {
                            emitter.onNext(media(cursor, path));
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
            // A null cursor still completes the stream, which then simply has no items.
            emitter.onComplete();
        });
    }

    /**
     * Reads the items newest first, so the first item met in a bucket is its cover.
     */
    private static Observable<Album> getAlbums(Context context, Uri uri, ArrayList<String> excludedFolders, SortingMode sortingMode, SortingOrder sortingOrder) {
        return Observable.create(emitter -> {
            StringBuilder selection = new StringBuilder();
            // There is one placeholder per excluded folder, joined with AND. For folders /a and /b
            // this gives "_data NOT LIKE ? AND _data NOT LIKE ?" with the args "/a/%" and "/b/%",
            // which drops every file below either folder, subfolders included. With no excluded
            // folders, both the selection and the args are passed as null, so nothing is filtered.
            String[] args = new String[excludedFolders.size()];
            for (int i = 0; i < excludedFolders.size(); i++) {
                if (i > 0) {
                    selection.append(" AND ");
                }
                selection.append(MediaStore.MediaColumns.DATA).append(" NOT LIKE ?");
                args[i] = excludedFolders.get(i) + "/%";
            }
            // The query is always newest first, whatever sortingMode was asked for, so the first
            // row seen for a bucket is its newest item; the caller's order is applied later to the
            // albums.
            Cursor cursor = context.getContentResolver().query(uri, ALBUM_PROJECTION,
                    selection.length() > 0 ? selection.toString() : null, args.length > 0 ? args : null,
                    sortOrder(SortingMode.DATE, SortingOrder.DESCENDING));

            // The three maps share the same keys, and LinkedHashMap keeps the buckets in the order
            // they were first seen.
            Map<Long, Media> covers = new LinkedHashMap<>();
            Map<Long, String> names = new LinkedHashMap<>();
            Map<Long, Integer> counts = new LinkedHashMap<>();
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(0);
                        if (path == null) {
                            continue;
                        }
                        long bucketId = cursor.getLong(3);
                        // The first row of a bucket fixes its cover and name. Its count starts at
                        // 0 and the next line adds that row, so a bucket with three rows ends at
                        // 3.
                        if (!covers.containsKey(bucketId)) {
                            covers.put(bucketId, media(cursor, path));
                            names.put(bucketId, cursor.getString(4));
                            counts.put(bucketId, 0);
                        }
                        counts.put(bucketId, counts.get(bucketId) + 1);
                    }
                } finally {
                    cursor.close();
                }
            }

            List<Album> albums = new ArrayList<>();
            for (Map.Entry<Long, Media> entry : covers.entrySet()) {
                Media cover = entry.getValue();
                // The album path is the parent directory of the cover file.
                Album album = new Album(context, cover.getFile().getParent(), entry.getKey(),
                        names.get(entry.getKey()), counts.get(entry.getKey()));
                album.setCover(cover);
                albums.add(album);
            }
            // Albums are sorted in memory by the caller's mode and order, and none is emitted
            // until the whole cursor has been read.
            Collections.sort(albums, AlbumsComparators.getComparator(sortingMode, sortingOrder));
            for (Album album : albums) {
                emitter.onNext(album);
            }
            emitter.onComplete();
        });
    }

    /**
     * The seconds are multiplied by 1000 to get milliseconds, so 1,700,000,000 becomes
     * 1,700,000,000,000.
     */
    private static Media media(Cursor cursor, String path) {
        // DATE_MODIFIED is in seconds.
        return new Media(new File(path), cursor.getLong(1) * 1000, cursor.getString(2));
    }

    private static String sortOrder(SortingMode sortingMode, SortingOrder sortingOrder) {
        // Any mode other than NAME sorts by DATE_MODIFIED, and any order other than ASCENDING
        // gives DESC. For example, (DATE, DESCENDING) yields "date_modified DESC".
        String column = sortingMode == SortingMode.NAME ? MediaStore.MediaColumns.DISPLAY_NAME : MediaStore.MediaColumns.DATE_MODIFIED;
        return column + (sortingOrder == SortingOrder.ASCENDING ? " ASC" : " DESC");
    }
}
