/*
 * Tests the lock on MainActivity's private tab (page 4): setting up a PIN, unlocking with a PIN or
 * a fingerprint, and the reset through the forgot answer. openPrivateTab starts MainActivity,
 * moves to the tab and keeps the PrivateFragment's view in tab, which label, type and
 * assertVaultShown then read, so it must be called before them. When a test needs an existing
 * lock, lock() stores a PIN of 1234 with its question and answer first. Unlocking shows up as
 * private_view becoming GONE and a PrivateImageFragment appearing in frame_container.
 */
package com.drarovia.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.drarovia.gallery.activities.LockActivity;
import com.drarovia.gallery.activities.MainActivity;
import com.drarovia.gallery.fragments.PrivateFragment;
import com.drarovia.gallery.fragments.PrivateImageFragment;
import com.drarovia.gallery.security.PassCodeView;
import com.drarovia.gallery.security.Security;
import com.orhanobut.hawk.Hawk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrivateTabTest {

    private static final String QUESTION = "What was your favorite friend?";

    private Application app;
    private MainActivity main;
    private View tab;

    @Before
    public void setUp() throws Exception {
        app = Device.setUp();
        Device.clearVault();
    }

    @After
    public void tearDown() throws Exception {
        Device.clearVault();
    }

    @Test
    public void pinSetUpRefusesOneDigitAndSavesTheConfirmedPinThenOpensTheVault() {
        openPrivateTab();
        // With no stored password the tab shows the instruction first, and next hides it.
        View instruction = tab.findViewById(R.id.instruction_for_lock_view);
        assertEquals(View.VISIBLE, instruction.getVisibility());
        tab.findViewById(R.id.next_button).performClick();
        assertEquals(View.GONE, instruction.getVisibility());
        // Here forget_lock brings up the PIN keypad.
        tab.findViewById(R.id.forget_lock).performClick();
        PassCodeView pin = tab.findViewById(R.id.pass_code_view);
        assertEquals(View.VISIBLE, pin.getVisibility());

        // Two digits are not taken as a code; the two deletes in the next call clear them before
        // 1234 is entered and then asked for again.
        type(pin, "11");
        assertFalse(Security.isPasswordSet());
        type(pin, "<<1234");
        assertEquals("Confirm Passcode", label());
        assertFalse(Security.isPasswordSet());
        type(pin, "1234");
        assertTrue(Security.checkPassword("1234"));
        assertEquals("pin", Hawk.get("lock_type"));
        // Cancelling the question sheet still leaves the vault open.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertVaultShown();
    }

    @Test
    public void rightPinOpensTheVaultWithItsAlbumsWrongPinShowsTheError() throws Exception {
        // Two Camera pictures sent to the vault are expected as one album row with the count
        // "(2)".
        VaultTest.toVault(app, "DCIM/Camera/one.jpg");
        VaultTest.toVault(app, "DCIM/Camera/two.jpg");
        lock();
        openPrivateTab();
        PassCodeView pin = tab.findViewById(R.id.pass_code_view);
        assertEquals("Enter Pin", label());

        // A wrong PIN shows the error and keeps the lock view without adding the vault fragment.
        type(pin, "4321");
        assertEquals("authentication failed", label());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.private_view).getVisibility());
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.frame_container));

        type(pin, "1234");
        PrivateImageFragment vault = assertVaultShown();
        RecyclerView albums = vault.getView().findViewById(R.id.recycler_view);
        assertEquals(1, albums.getAdapter().getItemCount());
        assertEquals("Camera", ((TextView) Device.itemView(albums, 0, R.id.album_name)).getText().toString());
        assertEquals("(2)", ((TextView) Device.itemView(albums, 0, R.id.album_item)).getText().toString());
    }

    @Test
    public void forgotWithTheRightAnswerClearsTheLockOthersDoNot() {
        lock();
        openPrivateTab();
        assertEquals("Forgot", ((TextView) tab.findViewById(R.id.forget_lock)).getText().toString());
        tab.findViewById(R.id.forget_lock).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((Spinner) sheet.findViewById(R.id.spinner)).setSelection(1);
        Device.settle(50);
        EditText answer = sheet.findViewById(R.id.answer);
        View forget = sheet.findViewById(R.id.save);

        // An empty answer is ignored without any toast.
        forget.performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
        answer.setText("Alice");
        forget.performClick();
        assertEquals("Wrong answer!", ShadowToast.getTextOfLatestToast());
        assertTrue(sheet.isShowing());
        assertTrue(Security.isPasswordSet());
        assertNull(shadowOf(main).getNextStartedActivity());

        // The stored answer is "Bob", so a lower-case match is accepted. The lock is cleared and
        // LockActivity is started with CLEAR_TOP.
        answer.setText("bob");
        forget.performClick();
        assertFalse(sheet.isShowing());
        assertFalse(Security.isPasswordSet());
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void enrolledFingerOpensTheVaultAnUnknownFingerLeavesTheLock() {
        lock();
        // The preference, detected hardware, one enrolled fingerprint and the system feature are
        // all set before MainActivity is built.
        Security.setFingerprintUnlock(true);
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        openPrivateTab();
        // Back through Albums and Videos, which cancel the listening, then to Private again.
        for (int page : new int[]{3, 2, 3, 4}) {
            main.mainViewPager.setCurrentItem(page);
        }
        Device.settle(100);

        // A failed read acts like a wrong PIN.
        sensor.authenticationFails();
        Device.settle(50);
        assertEquals("authentication failed", label());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.private_view).getVisibility());
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.frame_container));

        sensor.authenticationSucceeds();
        assertNotNull(assertVaultShown());
    }

    /**
     * Writes the PIN, lock type, question and answer directly, the same keys a completed set-up
     * stores, so a test can start with the tab locked.
     */
    private static void lock() {
        Security.setPassword("1234");
        Hawk.put("lock_type", "pin");
        PreferenceManager.getInstance().putString("QUESTION", QUESTION);
        PreferenceManager.getInstance().putString("ANSWER", "Bob");
    }

    private void openPrivateTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.mainViewPager.setCurrentItem(4);
        Device.settle(100);
        // If several PrivateFragment instances exist, the last one's view is kept; if there are
        // none, tab keeps its earlier value.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof PrivateFragment) {
                tab = f.getView();
            }
        }
    }

    private String label() {
        return ((TextView) tab.findViewById(R.id.passcode_lable)).getText().toString();
    }

    private PrivateImageFragment assertVaultShown() {
        Device.settle(100);
        assertEquals(View.GONE, tab.findViewById(R.id.private_view).getVisibility());
        // The cast accepts null, so a missing vault fragment only causes a failure when the caller
        // uses the result.
        return (PrivateImageFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Taps the keypad keys ('<' is delete) where the view draws them. */
    private static void type(PassCodeView pin, String keys) {
        // Key positions depend on the view's size, so typing waits until the view has been laid
        // out.
        assertTrue(Device.idleUntil(() -> pin.getWidth() > 0, 2000));
        float top = pin.getPaddingTop() + (pin.getHeight() - pin.getPaddingTop() - pin.getPaddingBottom()) / 5f;
        float cellWidth = (pin.getWidth() - pin.getPaddingLeft() - pin.getPaddingRight()) / 3f;
        float cellHeight = (pin.getHeight() - pin.getPaddingBottom() - top) / 4f;
        for (char key : keys.toCharArray()) {
            // This version subtracts padding. Example: a 300x500 view with no padding has top 100
            // and 100x100 cells, so '<' (index 11, bottom right) is tapped at x 250, y 450, and
            // '1' (index 0) at x 50, y 150.
            int index = key == '<' ? 11 : key == '0' ? 10 : key - '1';
            float x = pin.getPaddingLeft() + cellWidth * (index % 3 + 0.5f);
            float y = top + cellHeight * (index / 3 + 0.5f);
            // DOWN and UP share one time, which makes a tap with no movement.
            long now = SystemClock.uptimeMillis();
            pin.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            pin.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        }
        Device.settle(20);
    }
}
