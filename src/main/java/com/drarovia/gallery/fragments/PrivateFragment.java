/*
 * Guards a private media area behind a 4-digit PIN or a 3x3 pattern, and lets the user create that
 * lock the first time. onCreateView picks one of two modes. Setup mode, used when no lock is saved
 * or a recovery question or answer is empty, wires the setup handlers. Otherwise unlock mode wires
 * the unlock handlers and a Forgot button. Setup keeps the first entry in first, compares the
 * second entry to it, saves it through Security and records the kind under the "lock_type" key.
 * Each success path hides privateView and puts PrivateImageFragment in the frame container, and
 * setUserVisibleHint refreshes the lock and fingerprint listening whenever the tab is shown.
 */
package com.drarovia.gallery.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.multidots.fingerprintauth.FingerPrintAuthCallback;
import com.multidots.fingerprintauth.FingerPrintAuthHelper;
import com.orhanobut.hawk.Hawk;
import com.drarovia.gallery.PreferenceManager;
import com.drarovia.gallery.R;
import com.drarovia.gallery.activities.LockActivity;
import com.drarovia.gallery.activities.MainActivity;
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
 * Several handlers cast getActivity() to MainActivity to reach its view pager, so hosting this
 * fragment in any other activity type would throw a ClassCastException at those casts.
 */
public class PrivateFragment extends BaseFragment {
    private Button nextButton, changeLock;
    private View rootView;
    private CoordinatorLayout container;
    private FrameLayout frameContainer, instructionForLockView;
    private BottomNavigationView navigation;
    private PassCodeView passCodeView;
    public PatternLockView patternLockView;
    private TextView appTitle, passcodeLable;
    private boolean isViewShown = false;
    /**
     * True until the first setup entry is captured; after that the next entry is treated as the
     * confirmation. Only the Change Lock button sets it back to true.
     */
    private boolean isFirstEntry = true;
    /**
     * Holds the first setup entry, either the PIN digits or the string PatternLockUtils builds
     * from the dots, until it is confirmed; a mismatch leaves it untouched, so a wrong
     * confirmation is compared against the same first entry next time.
     */
    private String first = "";
    private FingerprintManagerCompat fingerprintManager;
    /**
     * Static, so all instances of this fragment share one helper; each onCreateView replaces it
     * with a new one bound to the current activity, and onPause and setUserVisibleHint stop it.
     */
    public static FingerPrintAuthHelper mFingerPrintAuthHelper;
    /**
     * Container of the lock UI; it is hidden just before the private fragment is loaded and shown
     * again when a lock exists and the tab becomes visible.
     */
    RelativeLayout privateView;

    // Used while setting up a new pattern: first draw, then confirm.
    private PatternLockViewListener patternSetupListener = new PatternLockViewListener() {
        // Paging is turned off while a pattern is being drawn so the drag is not also taken as a
        // swipe to another tab; onComplete turns it back on.
        @Override
        public void onStarted() {
            Log.d(getClass().getName(), "Pattern drawing started");

            ((MainActivity) getActivity()).mainViewPager.setPagingEnabled(false);

        }

        @Override
        public void onProgress(List<PatternLockView.Dot> progressPattern) {
            Log.e(getClass().getName(), "Pattern progress");
        }

        // Handles three cases in order: with a saved lock the draw is a check against it,
        // otherwise the first draw is stored, otherwise the draw is the confirmation. Because the
        // saved-lock test comes first, this listener also unlocks when onCreateView stayed in
        // setup mode only because recovery data was missing.
        @Override
        public void onComplete(List<PatternLockView.Dot> pattern) {
            ((MainActivity) getActivity()).mainViewPager.setPagingEnabled(true);

            Log.e(getClass().getName(), "Pattern complete");

            if (Security.isPasswordSet()) {
                if (Security.checkPassword(PatternLockUtils.patternToString(patternLockView, pattern))) {
                    patternLockView.clearPattern();
                    // The fingerprint sheet is offered only from Android M on and when a sensor is
                    // detected; its callback does the same hide-and-load as the plain path, so the
                    // private fragment opens only after that sheet completes.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && fingerprintManager.isHardwareDetected()) {
                        RecoveryBottomSheet.fingerPrint(getActivity(), () -> {
                            if (privateView.getVisibility() == View.VISIBLE) {
                                privateView.setVisibility(View.GONE);
                            }
                            loadFragment(new PrivateImageFragment());

                        });

                    } else {
                        if (privateView.getVisibility() == View.VISIBLE) {
                            privateView.setVisibility(View.GONE);
                        }
                        loadFragment(new PrivateImageFragment());
                    }
                } else {
                    passcodeLable.setText("Draw correct pattern");
                    patternLockView.clearPattern();
                }
            } else if (isFirstEntry) {
                ((MainActivity) getActivity()).mainViewPager.setPagingEnabled(false);

                // Paging was just switched off again so the user stays on this tab until the
                // confirmation succeeds. Example: the first draw is stored here, isFirstEntry
                // becomes false, and the next onComplete goes to the confirmation branch.
                first = PatternLockUtils.patternToString(patternLockView, pattern);
                isFirstEntry = false;
                patternLockView.clearPattern();
                passcodeLable.setText("Confirm Passcode");

            } else {
                // Confirmation succeeds only if the string form of this draw equals first exactly;
                // the pattern is then saved and lock_type set to "pattern", which onCreateView and
                // setUserVisibleHint read later to choose the pattern view.
                if (first.equals(PatternLockUtils.patternToString(patternLockView, pattern))) {
                    Security.setPassword(PatternLockUtils.patternToString(patternLockView, pattern));
                    Hawk.put("lock_type", "pattern");
                    patternLockView.clearPattern();
                    passcodeLable.setText("Successfully");
                    // After saving, the security question sheet runs first, then on its completion
                    // the optional fingerprint sheet, and only after that is paging re-enabled and
                    // the private fragment loaded.
                    RecoveryBottomSheet.securityQuestion(getActivity(), () -> {
                        patternLockView.clearPattern();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && fingerprintManager.isHardwareDetected()) {
                            RecoveryBottomSheet.fingerPrint(getActivity(), () -> {
                                ((MainActivity) getActivity()).mainViewPager.setPagingEnabled(true);

                                if (privateView.getVisibility() == View.VISIBLE) {
                                    privateView.setVisibility(View.GONE);
                                }
                                loadFragment(new PrivateImageFragment());

                            });

                        } else {
                            ((MainActivity) getActivity()).mainViewPager.setPagingEnabled(true);
                            if (privateView.getVisibility() == View.VISIBLE) {
                                privateView.setVisibility(View.GONE);
                            }
                            loadFragment(new PrivateImageFragment());

                        }

                    });


                } else {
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

    // Used to unlock with an already saved pattern.
    private PatternLockViewListener patternUnlockListener = new PatternLockViewListener() {
        @Override
        public void onStarted() {
            Log.d(getClass().getName(), "Pattern drawing started");

            ((MainActivity) getActivity()).mainViewPager.setPagingEnabled(false);

        }

        @Override
        public void onProgress(List<PatternLockView.Dot> progressPattern) {
            Log.e(getClass().getName(), "Pattern progress");
        }

        // Only checks against the saved lock; with no lock saved a completed draw does nothing
        // beyond re-enabling paging. A match hides the lock UI and loads the private fragment
        // directly, with no fingerprint sheet in between.
        @Override
        public void onComplete(List<PatternLockView.Dot> pattern) {
            ((MainActivity) getActivity()).mainViewPager.setPagingEnabled(true);

            Log.e(getClass().getName(), "Pattern complete");

            if (Security.isPasswordSet()) {
                if (Security.checkPassword(PatternLockUtils.patternToString(patternLockView, pattern))) {
                    patternLockView.clearPattern();
                    if (privateView.getVisibility() == View.VISIBLE) {
                        privateView.setVisibility(View.GONE);
                    }
                    loadFragment(new PrivateImageFragment());


                } else {
                    passcodeLable.setText("Redraw correct pattern");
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
     * Builds the view and chooses setup or unlock mode once; setUserVisibleHint later refreshes
     * the unlock mode whenever the tab is shown again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_private, container, false);

        // The compat manager is only used for the isHardwareDetected checks in the handlers below.
        fingerprintManager = FingerprintManagerCompat.from(getActivity());

            // Success from this helper opens the private fragment; the no-hardware, no-enrolment,
            // old-version and failure callbacks are empty, so those cases leave the lock screen as
            // it is with no message. Listening is started in setUserVisibleHint, not here.
            mFingerPrintAuthHelper = FingerPrintAuthHelper.getHelper(getActivity(),
                    new FingerPrintAuthCallback() {
                        @Override
                        public void onNoFingerPrintHardwareFound() {

                        }

                        @Override
                        public void onNoFingerPrintRegistered() {

                        }

                        @Override
                        public void onBelowMarshmallow() {

                        }

                        @Override
                        public void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject) {
                            if (privateView.getVisibility() == View.VISIBLE) {
                                privateView.setVisibility(View.GONE);
                            }
                            loadFragment(new PrivateImageFragment());
                        }

                        @Override
                        public void onAuthFailed(int errorCode, String errorMessage) {

                        }
                    });


        // initView has to run before anything below, because every view field is null until it is
        // looked up there.
        initView(rootView);

        // The instruction overlay is shown only when no lock exists yet; nextButton hides it
        // again.
        if (!Security.isPasswordSet()) {
            if (instructionForLockView.getVisibility() == View.GONE) {
                instructionForLockView.setVisibility(View.VISIBLE);
            }
        }

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (instructionForLockView.getVisibility() == View.VISIBLE) {
                    instructionForLockView.setVisibility(View.GONE);
                }

            }
        });
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // Setup mode is chosen when there is no saved lock or either recovery value is empty, so a
        // lock saved without a recovery question still comes through this branch. For example, a
        // saved PIN with an empty QUESTION enters here, not the Forgot branch.
        if (!Security.isPasswordSet() || PreferenceManager.getInstance().getString("QUESTION").equals("")
                || PreferenceManager.getInstance().getString("ANSWER").equals("")) {
            changeLock.setText("Change Lock");
            // Switches between the pattern and PIN inputs and resets any half-finished setup, so a
            // first entry made in one input is never confirmed in the other.
            changeLock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    patternLockView.clearPattern();
                    passCodeView.reset();
                    isFirstEntry = true;
                    first = "";
                    if (patternLockView.getVisibility() == View.VISIBLE) {
                        patternLockView.setVisibility(View.GONE);
                        changeLock.setText("PIN LOCK");
                    } else {
                        patternLockView.setVisibility(View.VISIBLE);
                        changeLock.setText("PATTERN LOCK");
                    }

                    if (passCodeView.getVisibility() == View.VISIBLE) {
                        passCodeView.setVisibility(View.GONE);
                        changeLock.setText("PATTERN LOCK");
                    } else {
                        passCodeView.setVisibility(View.VISIBLE);
                        changeLock.setText("PIN LOCK");
                    }

                }
            });


            // Reached when a lock exists but recovery data is incomplete; the security question
            // sheet is shown only if both QUESTION and ANSWER are empty, and the inputs are then
            // set up for entering the saved lock.
            if (Security.isPasswordSet()) {
                if (PreferenceManager.getInstance().getString("QUESTION").equals("")
                        && (PreferenceManager.getInstance().getString("ANSWER").equals(""))) {
                    RecoveryBottomSheet.securityQuestion(getActivity(), () -> {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && fingerprintManager.isHardwareDetected()) {
                            RecoveryBottomSheet.fingerPrint(getActivity(), () -> {
                                if (privateView.getVisibility() == View.VISIBLE) {
                                    privateView.setVisibility(View.GONE);
                                }
                                loadFragment(new PrivateImageFragment());
                            });

                        } else {
                            if (privateView.getVisibility() == View.VISIBLE) {
                                privateView.setVisibility(View.GONE);
                            }
                            loadFragment(new PrivateImageFragment());
                        }

                    });
                }


                // The lock_type written at setup picks the visible input; any value other than
                // "pin", including the empty default, shows the pattern. The switch button is
                // hidden because the kind of lock is already fixed.
                if (Hawk.get("lock_type", "").equals("pin")) {

                    if (patternLockView.getVisibility() == View.VISIBLE) {
                        patternLockView.setVisibility(View.GONE);
                    }
                    passCodeView.setVisibility(View.VISIBLE);
                    changeLock.setText("PATTERN LOCK");
                    changeLock.setVisibility(View.GONE);
                    passcodeLable.setText("Enter PIN");
                } else {

                    if (passCodeView.getVisibility() == View.VISIBLE) {
                        passCodeView.setVisibility(View.GONE);
                    }
                    patternLockView.setVisibility(View.VISIBLE);
                    changeLock.setText("PATTERN LOCK");
                    changeLock.setVisibility(View.GONE);
                    passcodeLable.setText("Draw pattern");
                }
            }
            // Both setup handlers are installed whichever input is visible, so either one can take
            // input after a Change Lock toggle.
            bindSetupEvents();
            patternSetupView();

        } else {


            if (privateView.getVisibility() == View.GONE) {
                privateView.setVisibility(View.VISIBLE);
            }
            if (changeLock.getVisibility() == View.GONE) {
                changeLock.setVisibility(View.VISIBLE);
            }

            // Unlock mode reads the same lock_type key, again treating anything but "pin" as a
            // pattern lock.
            if (Hawk.get("lock_type", "").equals("pin")) {

                if (patternLockView.getVisibility() == View.VISIBLE) {
                    patternLockView.setVisibility(View.GONE);
                }
                passcodeLable.setText("Enter Pin");
                passCodeView.setVisibility(View.VISIBLE);
            } else {

                if (passCodeView.getVisibility() == View.VISIBLE) {
                    passCodeView.setVisibility(View.GONE);
                }
                passcodeLable.setText("Draw Pattern");
                patternLockView.setVisibility(View.VISIBLE);
            }

            // In unlock mode the button becomes Forgot: once the recovery sheet completes, the
            // saved lock is cleared and LockActivity is started with FLAG_ACTIVITY_CLEAR_TOP,
            // which closes any activities above an existing LockActivity in the task.
            changeLock.setText("Forgot");
            changeLock.setOnClickListener(view -> {

                RecoveryBottomSheet.foregetLock(getActivity(), () -> {
                    Security.clearPassword();
                    Intent i = new Intent(getActivity(), LockActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                });
            });

            // The PIN unlock handler is installed only on Jelly Bean and newer, while the pattern
            // unlock handler is always installed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                bindEvents();
            }
            patternView();
        }


        return rootView;
    }

    /**
     * Styles the grid as 3 dots per side, taking sizes and colors from resources, and attaches the
     * setup listener; patternView applies the same styling but attaches the unlock listener
     * instead.
     */
    private void patternSetupView() {
        patternLockView.setDotCount(3);
        patternLockView.setDotNormalSize((int) ResourceUtils.getDimensionInPx(getActivity(), R.dimen.pattern_lock_dot_size));
        patternLockView.setDotSelectedSize((int) ResourceUtils.getDimensionInPx(getActivity(), R.dimen.pattern_lock_dot_selected_size));

        patternLockView.setPathWidth((int) ResourceUtils.getDimensionInPx(getActivity(), R.dimen.pattern_lock_path_width));
        patternLockView.setAspectRatioEnabled(true);
        patternLockView.setAspectRatio(PatternLockView.ASPECT_RATIO_HEIGHT_BIAS);
        patternLockView.setViewMode(PatternLockView.CORRECT);
        patternLockView.setDotAnimationDuration(150);
        patternLockView.setPathEndAnimationDuration(100);
        patternLockView.setCorrectStateColor(ResourceUtils.getColor(getActivity(),
                R.color.black));
        patternLockView.setWrongStateColor(ResourceUtils.getColor(getActivity(), R.color.wrong));
        patternLockView.setInStealthMode(false);
        patternLockView.setTactileFeedbackEnabled(true);
        patternLockView.setInputEnabled(true);
        patternLockView.setNormalStateColor(ResourceUtils.getColor(getActivity(), R.color.black));

        patternLockView.addPatternLockListener(patternSetupListener);
    }

    /**
     * Styles the PIN pad with black tinted dot drawables and a white background, and installs the
     * setup handler with a digit length of 4.
     */
    private void bindSetupEvents() {
        final GradientDrawable emptyDrawable = (GradientDrawable)
                getResources().getDrawable(R.drawable.empty_dot);
        final Drawable filledDrawable = getResources().getDrawable(R.drawable.filled_dot);

        // GradientDrawable.setStroke takes its width in pixels, so the empty dot's outline is 2 px
        // regardless of screen density.
        emptyDrawable.setStroke(2, getResources().getColor(R.color.black));
        filledDrawable.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_IN);


        passCodeView.setEmptyDrawable(emptyDrawable);
        passCodeView.setDigitLength(4);
        passCodeView.setFilledDrawable(filledDrawable);
        passCodeView.setKeyTextColor(getResources().getColor(R.color.black));
        passCodeView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        passCodeView.setOnTextChangeListener(pass -> {
            // The listener reports the whole entry on each change; shorter entries are ignored, so
            // a check runs exactly when the fourth digit arrives.
            if (pass.length() == 4) {
                // With a saved lock this handler acts as an unlock: a match resets the pad and,
                // when a sensor is detected, offers the fingerprint sheet before loading the
                // private fragment.
                if (Security.isPasswordSet()) {
                    if (Security.checkPassword(pass)) {
                        passCodeView.reset();
                        if (fingerprintManager.isHardwareDetected()) {
                            RecoveryBottomSheet.fingerPrint(getActivity(), () -> {
                                if (privateView.getVisibility() == View.VISIBLE) {
                                    privateView.setVisibility(View.GONE);
                                }
                                loadFragment(new PrivateImageFragment());

                            });
                        } else {
                            if (privateView.getVisibility() == View.VISIBLE) {
                                privateView.setVisibility(View.GONE);
                            }
                            loadFragment(new PrivateImageFragment());
                        }
                    } else {
                        // A wrong PIN only sets the pad's error state and leaves the label as it
                        // is.
                        passCodeView.setError(true);
                    }
                } else {
                if (isFirstEntry) {
                    ((MainActivity) getActivity()).mainViewPager.setPagingEnabled(false);

                    // Inside the lambda this still means the fragment, because a lambda has no
                    // this of its own. Example: entering 1234 stores "1234"; a later 1234 saves
                    // it, while 1243 shows the mismatch message.
                    this.first = pass;
                    isFirstEntry = false;
                    passCodeView.reset();
                    passcodeLable.setText("Confirm Passcode");


                } else {
                    if (this.first.equals(pass)) {
                        // lock_type becomes "pin" so later launches show the PIN pad. No security
                        // question sheet follows here; the fingerprint sheet is shown directly,
                        // and its completion re-enables paging and loads the private fragment.
                        Security.setPassword(pass);
                        Hawk.put("lock_type", "pin");

                        passCodeView.reset();
                        passcodeLable.setText("Successfully");


                        RecoveryBottomSheet.fingerPrint(getActivity(), new RecoveryBottomSheet.Callback() {
                            @Override
                            public void onComplete() {
                                ((MainActivity) getActivity()).mainViewPager.setPagingEnabled(true);
                                if (privateView.getVisibility() == View.VISIBLE) {
                                    privateView.setVisibility(View.GONE);
                                }
                                loadFragment(new PrivateImageFragment());
                            }
                        });

                    } else {
                        passcodeLable.setText("both passcode not match");
                        passCodeView.setError(true);
                    }
                }
                }
            }


        });
    }

    /**
     * Stops the shared helper whenever the fragment pauses; the null check covers a pause before
     * any onCreateView has assigned the static field.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mFingerPrintAuthHelper != null)
            mFingerPrintAuthHelper.stopAuth();
    }

    /**
     * Called by the view pager when this tab becomes current or stops being current, possibly
     * before the view exists; the getView() check skips the refresh in that case, leaving setup to
     * onCreateView.
     */
    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (getView() != null) {

                // The helper is assigned in onCreateView, which has already run once getView() is
                // non-null.
                if (Security.isFingerprintUsed())
                    mFingerPrintAuthHelper.startAuth();

                isViewShown = true;

                // Re-shows privateView and the matching input each time the tab is shown; with no
                // saved lock nothing in this block runs and the setup screen stays as onCreateView
                // built it.
                if (Security.isPasswordSet()) {
                    if (privateView.getVisibility() == View.GONE) {
                        privateView.setVisibility(View.VISIBLE);
                    }

                    if (changeLock.getVisibility() == View.GONE) {
                        changeLock.setVisibility(View.VISIBLE);
                    }

                    if (Hawk.get("lock_type", "").equals("pin")) {

                        if (patternLockView.getVisibility() == View.VISIBLE) {
                            patternLockView.setVisibility(View.GONE);
                        }
                        passcodeLable.setText("Enter Pin");
                        passCodeView.setVisibility(View.VISIBLE);
                        // Each showing runs bindEvents or patternView again, setting up the PIN or
                        // pattern unlock handling anew.
                        bindEvents();

                    } else {

                        if (passCodeView.getVisibility() == View.VISIBLE) {
                            passCodeView.setVisibility(View.GONE);
                        }
                        passcodeLable.setText("Draw Pattern");
                        patternLockView.setVisibility(View.VISIBLE);
                        patternView();
                    }

                    // From Android M on, and only when fingerprint use is enabled, a further
                    // listen is started through FingerprintHandler using MainActivity's static
                    // cancellation signal.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Security.isFingerprintUsed()) {
                            // A cancelled signal stays cancelled (the other tabs cancel it), so each listen gets a new one.
                            MainActivity.mCancellationSignal = new CancellationSignal();
                            FingerprintHandler helper = new FingerprintHandler(getActivity(), MainActivity.mCancellationSignal);
                            if (fingerprintManager.isHardwareDetected()) {

                                helper.setOnFingerprintResult(new FingerprintHandler.CallBack() {
                                    @Override
                                    public void onSuccess() {
                                        passCodeView.reset();
                                        // Cancelling the shared signal after a success ends this
                                        // listen before the private fragment is loaded.
                                        MainActivity.mCancellationSignal.cancel();

                                        if (privateView.getVisibility() == View.VISIBLE) {
                                            privateView.setVisibility(View.GONE);
                                        }
                                        loadFragment(new PrivateImageFragment());
                                    }

                                    @Override
                                    public void onError(String mError) {
                                        // An error only changes the label; the listen is not
                                        // restarted here.
                                        passcodeLable.setText("authentication failed");

                                    }
                                });
                                helper.startAuth();
                            } else {
                                // Without a sensor the new signal is cancelled at once and no
                                // listen is started.
                                MainActivity.mCancellationSignal.cancel();
                            }

                        }
                    }

                    // Rebinds the button to Forgot, as the unlock branch of onCreateView does,
                    // because onCreateView may have run in setup mode and bound the Change Lock
                    // toggle instead.
                    changeLock.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            RecoveryBottomSheet.foregetLock(getActivity(), new RecoveryBottomSheet.Callback() {
                                @Override
                                public void onComplete() {
                                    Security.clearPassword();
                                    Intent i = new Intent(getActivity(), LockActivity.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(i);
                                }
                            });

                        }
                    });


                }

            }
        } else {
            // Only the helper is stopped on leaving the tab, and only when fingerprint use is
            // enabled.
            isViewShown = false;
            if (Security.isFingerprintUsed() && mFingerPrintAuthHelper != null)
                mFingerPrintAuthHelper.stopAuth();

        }
    }

    /**
     * Applies the same 3x3 styling as patternSetupView but attaches the unlock listener, which
     * only compares against the saved pattern.
     */
    private void patternView() {

        patternLockView.setDotCount(3);
        patternLockView.setDotNormalSize((int) ResourceUtils.getDimensionInPx(getActivity(),
                R.dimen.pattern_lock_dot_size));
        patternLockView.setDotSelectedSize((int) ResourceUtils.getDimensionInPx(getActivity(), R.dimen.pattern_lock_dot_selected_size));
        patternLockView.setPathWidth((int) ResourceUtils.getDimensionInPx(getActivity(), R.dimen.pattern_lock_path_width));
        patternLockView.setAspectRatioEnabled(true);
        patternLockView.setAspectRatio(PatternLockView.ASPECT_RATIO_HEIGHT_BIAS);
        patternLockView.setViewMode(PatternLockView.CORRECT);
        patternLockView.setDotAnimationDuration(150);
        patternLockView.setPathEndAnimationDuration(100);
        patternLockView.setCorrectStateColor(ResourceUtils.getColor(getActivity(),
                R.color.black));
        patternLockView.setWrongStateColor(ResourceUtils.getColor(getActivity(), R.color.wrong));
        patternLockView.setInStealthMode(false);
        patternLockView.setTactileFeedbackEnabled(true);
        patternLockView.setInputEnabled(true);
        patternLockView.setNormalStateColor(ResourceUtils.getColor(getActivity(), R.color.black));

        patternLockView.addPatternLockListener(patternUnlockListener);
        Log.e("patternView: ", "" + patternLockView.isInStealthMode());
    }

    /**
     * Installs the unlock-only PIN handler; it acts once the entry reaches 4 digits and does
     * nothing when no lock is saved.
     */
    private void bindEvents() {

        final GradientDrawable emptyDrawable = (GradientDrawable)
                getResources().getDrawable(R.drawable.empty_dot);
        final Drawable filledDrawable = getResources().getDrawable(R.drawable.filled_dot);

        emptyDrawable.setStroke(2, getResources().getColor(R.color.black));
        filledDrawable.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_IN);


        passCodeView.setEmptyDrawable(emptyDrawable);
        passCodeView.setFilledDrawable(filledDrawable);
        passCodeView.setKeyTextColor(getResources().getColor(R.color.black));
        passCodeView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        passCodeView.setOnTextChangeListener(pass -> {
            if (pass.length() == 4) {
                if (Security.isPasswordSet()) {
                    // The pad is reset before the check, so both a match and a miss leave an empty
                    // entry for the next attempt.
                    passCodeView.reset();
                    if (Security.checkPassword(pass)) {

                        if (privateView.getVisibility() == View.VISIBLE) {
                            privateView.setVisibility(View.GONE);
                        }
                        loadFragment(new PrivateImageFragment());
                    } else {
                        passcodeLable.setText("authentication failed");
                        passCodeView.setError(true);
                    }
                }
            }
        });
    }

    /**
     * Replaces whatever is in R.id.frame_container with the given fragment through the activity's
     * fragment manager; commit schedules the transaction instead of running it at once, so the
     * swap happens after the current handler returns.
     */
    final void loadFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager()
                .beginTransaction();
        fragmentTransaction.replace(R.id.frame_container, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Looks up every view field from the inflated layout; findViewById returns null for any id the
     * layout lacks, and that field would then stay null.
     */
    private void initView(View view) {
        container = (CoordinatorLayout) view.findViewById(R.id.container);
        frameContainer = (FrameLayout) view.findViewById(R.id.frame_container);
        navigation = (BottomNavigationView) view.findViewById(R.id.navigation);
        privateView = (RelativeLayout) view.findViewById(R.id.private_view);
        changeLock = (Button) view.findViewById(R.id.forget_lock);
        appTitle = (TextView) view.findViewById(R.id.app_title);
        passcodeLable = (TextView) view.findViewById(R.id.passcode_lable);
        passCodeView = view.findViewById(R.id.pass_code_view);
        patternLockView = view.findViewById(R.id.pattern_lock_view);
        instructionForLockView = (FrameLayout) view.findViewById(R.id.instruction_for_lock_view);
        nextButton = (Button) view.findViewById(R.id.next_button);


    }

    /**
     * Image and video items open their fragments and return true so the item is shown as selected;
     * any other item still loads PrivateImageFragment but returns false, leaving the selection
     * unchanged.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = item -> {

        switch (item.getItemId()) {
            case R.id.navigation_image:
                loadFragment(new PrivateImageFragment());
                return true;
            case R.id.navigation_video:
                loadFragment(new PrivateVideoFragment());
                return true;
        }
        loadFragment(new PrivateImageFragment());
        return false;
    };
}
