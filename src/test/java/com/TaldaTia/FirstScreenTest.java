/*
 * Checks the first screen: the stored account check, the screen each main button opens, the
 * license dialog on accept and on refuse, and the menu's about and how-to dialogs. Every test
 * reads started intents and the latest dialog through Robolectric's shadows instead of a device.
 */
package com.TaldaTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class FirstScreenTest extends AppTest {

    @Test
    public void mainScreenChecksTheAccountAndOpensEachScreen() throws Exception {
        FirstScreen screen = Robolectric.setupActivity(FirstScreen.class);
        // Waits for the background account check; a fresh install is expected to be stored as
        // "FREE".
        until(() -> screen.getSharedPreferences("speedG", 0).contains("APP"));
        assertEquals("FREE", screen.getSharedPreferences("speedG", 0).getString("APP", ""));

        int[] buttons = {R.id.Button01, R.id.Button02, R.id.btnTop, R.id.btnMsg, R.id.btnMatch, R.id.btnAcct};
        // Paired by index with buttons, so both arrays must keep the same order and length.
        Class<?>[] screens = {Grader.class, Profile.class, Top10.class, Bulletin.class, MatchMenu.class, Account.class};
        for (int i = 0; i < buttons.length; i++) {
            screen.findViewById(buttons[i]).performClick();
            // getNextStartedActivity takes the oldest unread intent, so each click is checked
            // against its own launch.
            Intent started = shadowOf(screen).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void acceptingTheEulaKeepsItFromShowingAgain() {
        ActivityController<FirstScreen> first = Robolectric.buildActivity(FirstScreen.class).setup();
        AlertDialog eula = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(eula.isShowing());
        assertTrue(shadowOf(eula).getMessage().toString().contains("LICENSE AGREEMENT"));
        eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click queued before checking that the activity stays open.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.get().isFinishing());

        // Clearing the shadow's record means any dialog found after the second launch could only
        // come from that launch.
        ShadowDialog.reset();
        Robolectric.setupActivity(FirstScreen.class);
        // No dialog on the second launch shows that the acceptance was remembered.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void refusingTheEulaAsksToUninstallAndCloses() {
        FirstScreen screen = Robolectric.setupActivity(FirstScreen.class);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent uninstall = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.TaldaTia", uninstall.getDataString());
        // Refusing both asks to delete the app's own package and closes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void menuOpensAboutWithItsDonateLinkAndHowTo() {
        FirstScreen screen = Robolectric.setupActivity(FirstScreen.class);
        shadowOf(screen).clickMenuItem(R.id.main_about);
        Dialog about = ShadowDialog.getLatestDialog();
        Button donate = about.findViewById(R.id.btnCustom);
        assertEquals("Donate to help us grow", donate.getText().toString());
        donate.performClick();
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://www.devstudio.example/donate.aspx", link.getDataString());

        // The how-to text sits in the same custom dialog layout's text view.
        shadowOf(screen).clickMenuItem(R.id.main_howto);
        TextView howTo = ShadowDialog.getLatestDialog().findViewById(R.id.txtCustom);
        assertTrue(howTo.getText().toString().startsWith("In order to get started"));
    }
}
