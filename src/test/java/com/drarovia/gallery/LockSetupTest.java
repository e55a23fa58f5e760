/*
 * Drives LockActivity's first-time lock set-up under Robolectric by sending synthetic touches to
 * the pattern and PIN views, then reads the prompt label, Security and Hawk to see what was
 * stored. Each set-up needs the code entered twice. A mismatch stores nothing. A match stores the
 * code and the lock type, then opens the security-question sheet, and saving that sheet starts
 * MainActivity. The draw and type helpers turn dot numbers and digits into coordinates from the
 * view's current size, so they rely on the activity being laid out on the configured 360x640dp
 * screen.
 */
package com.drarovia.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drarovia.gallery.activities.LockActivity;
import com.drarovia.gallery.activities.MainActivity;
import com.drarovia.gallery.security.Security;
import com.orhanobut.hawk.Hawk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class LockSetupTest {

    private LockActivity activity;

    @Before
    public void setUp() {
        Device.setUp();
        // setup() takes the activity through create, start and resume, so its views have sizes
        // before any touch position is computed.
        activity = Robolectric.buildActivity(LockActivity.class).setup().get();
        Device.settle(50);
    }

    @Test
    public void patternDrawnTwiceIsStoredThenQuestionSavedOpensMain() {
        View pattern = activity.findViewById(R.id.pattern_lock_view);
        // The stored password is the dot numbers joined in drawing order, so this path later
        // checks as "03678".
        draw(pattern, 0, 3, 6, 7, 8);
        assertEquals("Confirm Passcode", label());
        draw(pattern, 0, 1, 2);
        assertEquals("both passcode not match", label());
        // A mismatch stores neither the password nor the lock type, and it opens no question
        // sheet.
        assertFalse(Security.isPasswordSet());
        assertNull(Hawk.get("lock_type"));
        assertNull(ShadowDialog.getLatestDialog());

        draw(pattern, 0, 3, 6, 7, 8);
        assertEquals("Successfully", label());
        assertTrue(Security.checkPassword("03678"));
        assertEquals("pattern", Hawk.get("lock_type"));
        saveQuestion("Rex");
        assertEquals("What was your childhood name?", PreferenceManager.getInstance().getString("QUESTION"));
        assertEquals("Rex", PreferenceManager.getInstance().getString("ANSWER"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void pinTypedTwiceAfterChangeLockIsStoredAndMismatchIsNot() {
        // change_lock swaps the pattern view for the PIN keypad, and the keypad is settled before
        // type reads its size.
        activity.findViewById(R.id.change_lock).performClick();
        View pin = activity.findViewById(R.id.pass_code_view);
        assertEquals(View.VISIBLE, pin.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pattern_lock_view).getVisibility());
        Device.settle(50);
        type(pin, "1234");
        assertEquals("Confirm Passcode", label());
        type(pin, "1290");
        assertEquals("both passcode not match", label());
        assertFalse(Security.isPasswordSet());

        type(pin, "1234");
        assertTrue(Security.checkPassword("1234"));
        assertEquals("pin", Hawk.get("lock_type"));
        // An empty answer is still saved and still leads on to MainActivity.
        saveQuestion("");
        assertEquals("", PreferenceManager.getInstance().getString("ANSWER"));
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    // On a device without fingerprint, after storage access was refused at the end of the set-up,
    // the right pattern or PIN asks for it again.
    @Test
    public void rightPatternOrPinAfterRefusedStorageAsksForItAgain() {
        // Every storage check is denied, and refuseThenUnlock expects a storage request to have
        // been made by the end of the set-up.
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(activity.getApplication()).denyPermissions(storage);
        View pattern = activity.findViewById(R.id.pattern_lock_view);
        draw(pattern, 0, 1, 2);
        draw(pattern, 0, 1, 2);
        saveQuestion("Rex");
        refuseThenUnlock(storage, () -> draw(pattern, 0, 1, 2));

        // The password is cleared and a new LockActivity is built, so the same flow can be run for
        // a PIN; the pattern from the first half was stored as "012".
        Security.clearPassword();
        activity = Robolectric.buildActivity(LockActivity.class).setup().get();
        activity.findViewById(R.id.change_lock).performClick();
        View pin = activity.findViewById(R.id.pass_code_view);
        Device.settle(50);
        type(pin, "2580");
        type(pin, "2580");
        saveQuestion("Rex");
        refuseThenUnlock(storage, () -> type(pin, "2580"));
    }

    /**
     * Records the pending storage request, answers it with both permissions denied under request
     * code 1, then enters the right code; assertNotSame passes only if unlocking made a new
     * request that replaced the recorded one.
     */
    private void refuseThenUnlock(String[] storage, Runnable unlock) {
        Object asked = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(asked);
        int denied = PackageManager.PERMISSION_DENIED;
        activity.onRequestPermissionsResult(1, storage, new int[]{denied, denied});
        unlock.run();
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
    }

    private String label() {
        return ((TextView) activity.findViewById(R.id.passcode_lable)).getText().toString();
    }

    /**
     * The question sheet must be the latest dialog and showing. Only the answer is filled in, so
     * the stored question is whatever the sheet selects on its own, "What was your childhood
     * name?" in the first test.
     */
    private void saveQuestion(String answer) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        Device.settle(50);
        ((EditText) sheet.findViewById(R.id.answer)).setText(answer);
        sheet.findViewById(R.id.save).performClick();
        Device.settle(50);
    }

    // Dots of the 3x3 grid numbered row * 3 + column, in a square centred in the view.
    private static void draw(View view, int... dots) {
        // Example: a 300x400 view gives cell 100, left 0 and top 50, so dot 7 (row 2, column 1) is
        // touched at x 150, y 300.
        float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
        float left = (view.getWidth() - 3 * cell) / 2f;
        float top = (view.getHeight() - 3 * cell) / 2f;
        // All events share one down time, so the view sees one continuous gesture: DOWN on the
        // first dot, MOVE over the rest and UP on the last.
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            float x = left + cell * (dots[i] % 3) + cell / 2;
            float y = top + cell * (dots[i] / 3) + cell / 2;
            touch(view, down, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
            // With a single dot, the same point gets both DOWN and UP.
            if (i == dots.length - 1) {
                touch(view, down, MotionEvent.ACTION_UP, x, y);
            }
        }
        Device.settle(20);
    }

    // Keypad of 3 columns and 4 rows below a top fifth that shows the typed dots.
    private static void type(View view, String digits) {
        float keypadTop = view.getHeight() / 5f;
        float cellW = view.getWidth() / 3f;
        float cellH = (view.getHeight() - keypadTop) / 4f;
        for (char c : digits.toCharArray()) {
            // '0' maps to key 10, the middle of the bottom row, and '1' to '9' map to keys 0 to 8.
            // Example: a 300x500 view has keypadTop 100 and 100x100 cells, so '5' (key 4) is
            // tapped at x 150, y 250 and '0' at x 150, y 450.
            int key = c == '0' ? 10 : c - '1';
            float x = cellW * (key % 3) + cellW / 2;
            float y = keypadTop + cellH * (key / 3) + cellH / 2;
            long down = SystemClock.uptimeMillis();
            touch(view, down, MotionEvent.ACTION_DOWN, x, y);
            touch(view, down, MotionEvent.ACTION_UP, x, y);
        }
        Device.settle(20);
    }

    private static void touch(View view, long down, int action, float x, float y) {
        // Each event is recycled after dispatch because MotionEvent.obtain takes it from a shared
        // pool.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
