/*
 * Tests Security's password and fingerprint settings, calling Device.restart between steps to
 * check that each setting outlasts a restart. The fingerprint setting is changed only through the
 * RecoveryBottomSheet prompt, and click presses its ok or cancel button in the latest dialog.
 */
package com.drarovia.gallery.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import androidx.appcompat.app.AppCompatActivity;

import com.drarovia.gallery.Device;
import com.drarovia.gallery.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    @Test
    public void passwordIsCheckedClearedAndKeptAcrossRestart() throws Exception {
        assertFalse(Security.isPasswordSet());
        // With no password set, even the empty string fails.
        assertFalse(Security.checkPassword(""));

        Security.setPassword("1234");
        Device.restart();
        assertTrue(Security.isPasswordSet());
        assertTrue(Security.checkPassword("1234"));
        assertFalse(Security.checkPassword("4321"));

        Security.clearPassword();
        Device.restart();
        assertFalse(Security.isPasswordSet());
        assertFalse(Security.checkPassword("1234"));
    }

    @Test
    public void fingerprintSheetOkTurnsItOnAndLaterCancelOff() throws Exception {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // A one-element array lets the lambda count calls; the callback must run after both ok and
        // cancel.
        int[] calls = {0};
        RecoveryBottomSheet.fingerPrint(activity, () -> calls[0]++);
        click(R.id.ok);
        Device.restart();
        assertTrue(Security.isFingerprintUsed());

        RecoveryBottomSheet.fingerPrint(activity, () -> calls[0]++);
        click(R.id.cancel);
        // Cancel turns the setting off at once, and the off state also lasts past a restart.
        assertFalse(Security.isFingerprintUsed());
        Device.restart();
        assertFalse(Security.isFingerprintUsed());
        assertEquals(2, calls[0]);
    }

    private static void click(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        // Each button must also dismiss the sheet.
        assertFalse(dialog.isShowing());
    }
}
