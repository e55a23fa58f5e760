package com.drarovia.gallery.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaScannerConnection;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Copies or moves files into a folder behind a progress dialog.
 */
public class CustomProgressDialog {

    public interface Callback {
        void onComplete(boolean success);
    }

    /**
     * Copies (or moves, when move is true) each file into destDir under its own name, creating
     * destDir if missing. The work runs on an io thread; the dialog follows it file by file. The
     * new files are handed to the media scanner and, for a move, the old paths leave the media
     * store. callback gets true on the main thread when every file made it.
     */
    public static void copyMoveFiles(Activity activity, File destDir, List<File> files, boolean move, Callback callback) {
        Context context = activity.getApplicationContext();
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setTitle(move ? "Moving" : "Copying");
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(files.size());
        dialog.setCancelable(false);
        dialog.show();

        boolean[] success = {true};
        Observable.<Boolean>create(emitter -> {
            destDir.mkdirs();
            List<String> newPaths = new ArrayList<>();
            for (File file : files) {
                File target = new File(destDir, file.getName());
                boolean done;
                if (move) {
                    done = file.equals(target) || MediaHelper.moveFile(file, target);
                    if (done && !file.equals(target)) {
                        MediaHelper.forgetInMediaStore(context, file);
                    }
                } else {
                    done = copy(file, target);
                }
                if (done) {
                    newPaths.add(target.getAbsolutePath());
                }
                emitter.onNext(done);
            }
            if (!newPaths.isEmpty()) {
                MediaScannerConnection.scanFile(context, newPaths.toArray(new String[0]), null, null);
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(done -> {
                    success[0] &= done;
                    dialog.incrementProgressBy(1);
                }, e -> {
                    e.printStackTrace();
                    dialog.dismiss();
                    callback.onComplete(false);
                }, () -> {
                    dialog.dismiss();
                    callback.onComplete(success[0]);
                });
    }

    private static boolean copy(File source, File target) {
        try {
            FileUtils.copyFile(source, target);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
