/*
 * Gates entry to MainActivity behind a PIN or pattern lock, and creates that lock when none is
 * stored yet. onCreate branches on Security.isPasswordSet. With a lock already set, it skips the
 * lock screen and goes straight to the storage-permission check, first asking for a recovery
 * question if none is saved. Without a lock, it builds the screen, where PIN input (bindEvents)
 * and pattern input (patternLockViewListener) share the fields isFirstEntry and first to capture
 * an entry and then confirm it. Every successful path ends in the same chain: recovery question, a
 * fingerprint sheet on M+ when supported, then the permission check, with
 * onRequestPermissionsResult finishing the launch after a prompt.
 */
package com.drarovia.gallery.activities;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.orhanobut.hawk.Hawk;
import com.drarovia.gallery.PreferenceManager;
import com.drarovia.gallery.R;
import com.drarovia.gallery.security.FingerprintHandler;
import com.drarovia.gallery.security.PassCodeView;
import com.drarovia.gallery.security.Pattern.PatternLockView;
import com.drarovia.gallery.security.Pattern.listener.PatternLockViewListener;
import com.drarovia.gallery.security.Pattern.utils.PatternLockUtils;
import com.drarovia.gallery.security.Pattern.utils.ResourceUtils;
import com.drarovia.gallery.security.RecoveryBottomSheet;
import com.drarovia.gallery.security.Security;

import java.util.List;

/**
 * The PIN and pattern paths share isFirstEntry and first, so the toggle button resets both inputs
 * and that state together; otherwise a half-finished entry from one mode would be compared against
 * the other.
 */
public class LockActivity extends AppCompatActivity{

    private RelativeLayout parentLayout;
    private TextView appTitle;
    /**
     * Four-digit keypad input; its listener, attached in bindEvents, checks or records a PIN.
     */
    PassCodeView passCodeView;
    private TextView passcodeLable;
    private PatternLockView patternLockView;
    private Button changeLock;
    /**
     * Tag for the storage request; onRequestPermissionsResult reacts only to this code.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * True until the first entry of a new lock is captured. The next entry is then treated as the
     * confirmation; the toggle sets this back to true.
     */
    boolean isFirstEntry = true;
    /**
     * String form of the first entry, either the four PIN digits or PatternLockUtils' pattern
     * string, kept for comparison with the confirmation entry; empty while nothing is captured.
     */
    private String first = "";

    /**
     * Color.parseColor throws IllegalArgumentException on a string it cannot parse. Translucent
     * status is cleared and system-bar background drawing is enabled because setStatusBarColor has
     * no visible effect without them.
     */
    private void changeStatusBarColor(String color) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(color));
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The white bar is only applied from API 23 up, although the helper itself would work from
        // 21.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            changeStatusBarColor("#FFFFFF");
        }
        // A saved lock skips the lock UI entirely here; no layout is inflated in this branch.
        if (Security.isPasswordSet()){
            // Both recovery fields are empty, so the user sets a security question first, and the
            // rest of the flow runs in its completion callback.
            if (PreferenceManager.getInstance().getString("QUESTION").equals("") && PreferenceManager.getInstance().getString("ANSWER").equals("")){
                RecoveryBottomSheet.securityQuestion(LockActivity.this , () -> {
                    // CancellationSignal is created on API 16 and above; on older devices
                    // FingerprintHandler receives null.
                    CancellationSignal cancellationSignal = null;
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        cancellationSignal = new CancellationSignal();
                    }
                    // The && short-circuits, so FingerprintHandler is only constructed on M and
                    // above, where fingerprint support can be queried.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            && new FingerprintHandler(LockActivity.this, cancellationSignal).isFingerprintSupported()) {
                        // The permission check and launch run only after the fingerprint sheet
                        // reports completion.
                        RecoveryBottomSheet.fingerPrint(LockActivity.this, () -> {
                            // Both storage permissions must already be granted to open
                            // MainActivity directly. Otherwise the request dialog is shown and
                            // onRequestPermissionsResult performs the launch.
                            if (checkPermission(LockActivity.this)) {
                                Intent i = new Intent(LockActivity.this, MainActivity.class);
                                // CLEAR_TOP removes any activities above an existing MainActivity
                                // instance in the task instead of stacking a second one.
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                            } else {
                                requestPermission(LockActivity.this);
                            }
                        });

                    }else {
                        if (checkPermission(LockActivity.this)) {
                            Intent i = new Intent(LockActivity.this, MainActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                        } else {
                            requestPermission(LockActivity.this);
                        }
                    }
                });

            }else{
                // A recovery question already exists, so the flow goes straight to the permission
                // check.
                if (checkPermission(LockActivity.this)) {
                    Intent i = new Intent(LockActivity.this, MainActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                } else {
                    requestPermission(LockActivity.this);
                }
            }
        }else {
            // requestWindowFeature has to come before setContentView; calling it afterwards throws
            // AndroidRuntimeException.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_lock);

            // The listeners below dereference the view fields, so initView must run first.
            initView();
            // Toggle between pattern and PIN. The second if-block decides the final label; for
            // example, starting with the pattern shown hides it and shows the keypad, and the
            // label ends as "PIN LOCK".
            changeLock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    patternLockView.clearPattern();
                    passCodeView.reset();
                    isFirstEntry = true;
                    first = "";
                    if (patternLockView.getVisibility()==View.VISIBLE){
                        patternLockView.setVisibility(View.GONE);
                        changeLock.setText("PIN LOCK");
                    }else{
                        patternLockView.setVisibility(View.VISIBLE);
                        changeLock.setText("PATTERN LOCK");
                    }
                    if (passCodeView.getVisibility()==View.VISIBLE){
                        passCodeView.setVisibility(View.GONE);
                        changeLock.setText("PATTERN LOCK");
                    }else {
                        passCodeView.setVisibility(View.VISIBLE);
                        changeLock.setText("PIN LOCK");
                    }
                }
            });
            // When a lock exists, only the stored type's input is shown and the toggle is hidden.
            // "pin" selects the keypad; any other value, including the "" default for a missing
            // key, selects the pattern.
            if (Security.isPasswordSet()){
                if (Hawk.get("lock_type", "").equals("pin")){
                    if (patternLockView.getVisibility()==View.VISIBLE){
                        patternLockView.setVisibility(View.GONE);
                    }
                    passCodeView.setVisibility(View.VISIBLE);
                    changeLock.setText("PATTERN LOCK");
                    changeLock.setVisibility(View.GONE);
                    passcodeLable.setText("Enter PIN");
                }else{
                    if (passCodeView.getVisibility()==View.VISIBLE){
                        passCodeView.setVisibility(View.GONE);
                    }
                    patternLockView.setVisibility(View.VISIBLE);
                    changeLock.setText("PATTERN LOCK");
                    changeLock.setVisibility(View.GONE);
                    passcodeLable.setText("Draw pattern");
                }
            }
            // Both input widgets are configured and get their listeners only after their
            // visibility has been decided.
            bindEvents();
            patternView();
        }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0) {
            boolean readStorage = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean writeStorage = grantResults[1] == PackageManager.PERMISSION_GRANTED;

            if (readStorage && writeStorage) {
                Intent i = new Intent(LockActivity.this, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            } else {
                Toast.makeText(this, "Storage permission is necessary", Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Sets up a 3x3 grid whose sizes come from dimension resources. The listener is added last, so
     * input is handled by patternLockViewListener.
     */
    private void patternView(){
        patternLockView.setDotCount(3);
        patternLockView.setDotNormalSize((int) ResourceUtils.getDimensionInPx(this, R.dimen.pattern_lock_dot_size));
        patternLockView.setDotSelectedSize((int) ResourceUtils.getDimensionInPx(this, R.dimen.pattern_lock_dot_selected_size));
        patternLockView.setPathWidth((int) ResourceUtils.getDimensionInPx(this, R.dimen.pattern_lock_path_width));
        patternLockView.setAspectRatioEnabled(true);
        patternLockView.setAspectRatio(PatternLockView.ASPECT_RATIO_HEIGHT_BIAS);
        // Starts in the correct state; correct and normal both draw in black, while wrong uses the
        // wrong color.
        patternLockView.setViewMode(PatternLockView.CORRECT);
        patternLockView.setDotAnimationDuration(150);
        patternLockView.setPathEndAnimationDuration(100);
        patternLockView.setCorrectStateColor(ResourceUtils.getColor(this, R.color.black));
        patternLockView.setWrongStateColor(ResourceUtils.getColor(this, R.color.wrong));
        patternLockView.setInStealthMode(false);
        patternLockView.setTactileFeedbackEnabled(true);
        patternLockView.setInputEnabled(true);
        patternLockView.setNormalStateColor(ResourceUtils.getColor(this,R.color.black));
        patternLockView.addPatternLockListener(patternLockViewListener);

    }

    /**
     * onComplete either verifies a drawn pattern against the stored lock or, during setup,
     * captures and confirms a new pattern. The other callbacks only log.
     */
    private PatternLockViewListener patternLockViewListener = new PatternLockViewListener() {
        @Override
        public void onStarted() {
            Log.d(getClass().getName(), "Pattern drawing started");
        }

        @Override
        public void onProgress(List<PatternLockView.Dot> progressPattern) {
            // Logs the partial pattern on every update at error level.
            Log.e(getClass().getName(), "Pattern progress: " +
                    PatternLockUtils.patternToString(patternLockView, progressPattern));
        }

        @Override
        public void onComplete(List<PatternLockView.Dot> pattern) {
            Log.e(getClass().getName(), "Pattern complete: " +
                    PatternLockUtils.patternToString(patternLockView, pattern));
            // Security.isPasswordSet is re-read on each completed pattern, so the same listener
            // serves both checking and setup.
            if (Security.isPasswordSet()){
                // The pattern is compared in the same string form that setPassword stores, as
                // produced by PatternLockUtils.patternToString.
                if (Security.checkPassword(PatternLockUtils.patternToString(patternLockView, pattern))){
                    patternLockView.clearPattern();
                    CancellationSignal cancellationSignal = null;
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        cancellationSignal = new CancellationSignal();
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            && new FingerprintHandler(LockActivity.this, cancellationSignal).isFingerprintSupported()) {
                        RecoveryBottomSheet.fingerPrint(LockActivity.this, () -> {
                            if (checkPermission(LockActivity.this)) {
                                Intent i = new Intent(LockActivity.this, MainActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                            } else {
                                requestPermission(LockActivity.this);
                            }
                        });

                    }else {
                        if (checkPermission(LockActivity.this)) {
                            Intent i = new Intent(LockActivity.this, MainActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                        } else {
                            requestPermission(LockActivity.this);
                        }
                    }

                }else {
                    // A wrong pattern only changes the prompt and clears the grid, so the user can
                    // draw again at once.
                    passcodeLable.setText("Draw correct pattern");
                    patternLockView.clearPattern();
                }
            }else {
                // Setup, first pass: the pattern string is stored and the next completed pattern
                // is treated as the confirmation.
                if (isFirstEntry) {
                    first = PatternLockUtils.patternToString(patternLockView, pattern);
                    isFirstEntry = false;
                    patternLockView.clearPattern();
                    passcodeLable.setText("Confirm Passcode");
                } else if (first.equals(PatternLockUtils.patternToString(patternLockView, pattern))) {
                    Security.setPassword(PatternLockUtils.patternToString(patternLockView, pattern));
                    Hawk.put("lock_type", "pattern");
                    patternLockView.clearPattern();
                    passcodeLable.setText("Successfully");
                    // After saving, the user sets a recovery question; its callback then continues
                    // to fingerprint and permissions as in the unlock path.
                    RecoveryBottomSheet.securityQuestion(LockActivity.this , new RecoveryBottomSheet.Callback() {
                        @Override
                        public void onComplete() {
                            patternLockView.clearPattern();
                            CancellationSignal cancellationSignal = null;
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                cancellationSignal = new CancellationSignal();
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                    && new FingerprintHandler(LockActivity.this, cancellationSignal).isFingerprintSupported()) {
                                RecoveryBottomSheet.fingerPrint(LockActivity.this, new RecoveryBottomSheet.Callback() {
                                    @Override
                                    public void onComplete() {
                                        if (checkPermission(LockActivity.this)) {
                                            Intent i = new Intent(LockActivity.this, MainActivity.class);
                                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(i);
                                        } else {
                                            requestPermission(LockActivity.this);
                                        }
                                    }
                                });

                            }else {
                                if (checkPermission(LockActivity.this)) {
                                    Intent i = new Intent(LockActivity.this, MainActivity.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(i);
                                } else {
                                    requestPermission(LockActivity.this);
                                }
                            }
                        }
                    });

                } else {
                    // On a mismatch, isFirstEntry stays false, so the next pattern is compared
                    // against the same stored first pattern until the toggle resets it.
                    passcodeLable.setText("both passcode not match");
                    patternLockView.clearPattern();
                }
            }
        }

        @Override
        public void onCleared() {
            Log.d(getClass().getName(), "Pattern has been cleared");
        }
    };


    /**
     * Looks up the views from activity_lock. This must be called after setContentView, or every
     * lookup returns null.
     */
    private void initView(){
        parentLayout = findViewById(R.id.parent_layout);
        appTitle = findViewById(R.id.app_title);
        passCodeView = findViewById(R.id.pass_code_view);
        passcodeLable = findViewById(R.id.passcode_lable);
        patternLockView = findViewById(R.id.pattern_lock_view);
        changeLock = findViewById(R.id.change_lock);
    }


    /**
     * Returns true only when both read and write external storage are granted.
     */
    final boolean checkPermission(Activity activity) {
        int readResult = ContextCompat.checkSelfPermission(activity, READ_EXTERNAL_STORAGE);
        int writeResult = ContextCompat.checkSelfPermission(activity, WRITE_EXTERNAL_STORAGE);
        return readResult == PackageManager.PERMISSION_GRANTED && writeResult == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The array order, read then write, defines the grantResults indices read in
     * onRequestPermissionsResult.
     */
    final void requestPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }
    /**
     * Styles the keypad with black dots and keys on white, and installs the listener that checks
     * or records a four-digit PIN.
     */
    private void bindEvents(){
        GradientDrawable gradientDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.empty_dot);
        Drawable filledDrawable = getResources().getDrawable(R.drawable.filled_dot);
        // The empty dot gets a 2 px black outline, and the filled dot is tinted black through
        // SRC_IN so only its shape keeps the tint.
        gradientDrawable.setStroke(2, getResources().getColor(R.color.black));
        filledDrawable.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_IN);
        passCodeView.setEmptyDrawable(gradientDrawable);
        passCodeView.setDigitLength(4);
        passCodeView.setFilledDrawable(filledDrawable);

        passCodeView.setKeyTextColor(getResources().getColor(R.color.black));
        passCodeView.setBackgroundColor(Color.parseColor("#FFFFFF"));

        passCodeView.setOnTextChangeListener(text -> {
            // Nothing happens until the fourth digit is entered, matching setDigitLength(4); for
            // example, "123" is ignored and "1234" is evaluated.
            if (text.length() == 4){
                if (Security.isPasswordSet()){
                    // The correct PIN clears the keypad and then follows the same fingerprint and
                    // permission chain as the pattern path.
                    if (Security.checkPassword(text)){
                        passCodeView.reset();
                        CancellationSignal cancellationSignal = null;
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            cancellationSignal = new CancellationSignal();
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                && new FingerprintHandler(this, cancellationSignal).isFingerprintSupported()) {
                            RecoveryBottomSheet.fingerPrint(this, () -> {
                                if (checkPermission(this)) {
                                    Intent i = new Intent(LockActivity.this, MainActivity.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(i);
                                } else {
                                    requestPermission(this);
                                }
                            });

                        }else {
                            if (checkPermission(this)) {
                                Intent i = new Intent(LockActivity.this, MainActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                            } else {
                                requestPermission(this);
                            }
                        }
                    }else {
                        // A wrong PIN puts the keypad into its error state, and the text is not
                        // cleared here.
                        passCodeView.setError(true);
                    }
                }else {
                    // Setup, first pass: the four digits are stored and the keypad is cleared for
                    // the confirmation entry.
                    if (isFirstEntry) {
                        first = text;
                        isFirstEntry = false;
                        passCodeView.reset();
                        passcodeLable.setText("Confirm Passcode");
                    } else if (first.equals(text)) {
                        Security.setPassword(text);
                        Hawk.put("lock_type", "pin");
                        passCodeView.reset();
                        passcodeLable.setText("Successfully");
                        // As in the pattern path, a recovery question is required before
                        // continuing to fingerprint and storage permissions.
                        RecoveryBottomSheet.securityQuestion(LockActivity.this, new RecoveryBottomSheet.Callback() {
                            @Override
                            public void onComplete() {
                                passCodeView.reset();
                                CancellationSignal cancellationSignal = null;
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                    cancellationSignal = new CancellationSignal();
                                }
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                        && new FingerprintHandler(LockActivity.this, cancellationSignal).isFingerprintSupported()) {
                                    RecoveryBottomSheet.fingerPrint(LockActivity.this, () -> {
                                        if (checkPermission(LockActivity.this)) {
                                            Intent i = new Intent(LockActivity.this, MainActivity.class);
                                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(i);
                                        } else {
                                            requestPermission(LockActivity.this);
                                        }
                                    });

                                }else {
                                    if (checkPermission(LockActivity.this)) {
                                        Intent i = new Intent(LockActivity.this, MainActivity.class);
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(i);
                                    } else {
                                        requestPermission(LockActivity.this);
                                    }
                                }
                            }
                        });

                    } else {
                        // On a mismatch, the error is shown and first is kept, so the next four
                        // digits are compared against the same first PIN.
                        passcodeLable.setText("both passcode not match");
                        passCodeView.setError(true);
                    }
                }
            }
        });
    }

}
