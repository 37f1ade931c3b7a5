/*
 * main starts DroidService, runs launch as a JUnit test, stops the service, prints each failure's
 * trace and exits with 0 only if the test passed. launch finds the package's launcher activity
 * through the package manager and builds it. It then waits for the account check and prints the
 * activity name, whether a dialog is up, the stored check result and the visible texts on screen.
 */
package com.TaldaTia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import webservice.DroidService;

/**
 * The start: brings up the web service stand-in, launches the app's launcher activity in its host
 * (Robolectric) as the launcher would, and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) throws Exception {
        DroidService service = DroidService.start();
        Result result = JUnitCore.runClasses(Start.class);
        service.stop();
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.TaldaTia");
        // The first activity matching MAIN and LAUNCHER for the package is used; if none is found,
        // get(0) throws and the test fails.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Class<? extends android.app.Activity> activity = Class.forName(info.activityInfo.name).asSubclass(android.app.Activity.class);
        // setup takes the activity through create, start and resume, as a real launch would.
        android.app.Activity screen = Robolectric.buildActivity(activity, launcher).setup().get();

        // the account check runs in the background; its answer is stored as "APP"
        for (int i = 0; i < 100 && !screen.getSharedPreferences("speedG", 0).contains("APP"); i++) {
            // Up to 100 waits of 100 ms, so at most about 10 seconds pass before whatever is
            // stored gets printed.
            Thread.sleep(100);
        }
        // Runs anything queued on the main looper, such as results posted from background work,
        // before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Launched " + info.activityInfo.name + " (" + screen.getTitle() + ")");
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            System.out.println("Dialog: End User License Agreement (first run)");
        }
        System.out.println("Account check stored in speedG as APP: " + screen.getSharedPreferences("speedG", 0).getString("APP", "(none)"));
        System.out.println("Main screen buttons:");
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Buttons are TextViews, so their labels print here. Only the TextView's own visibility is
        // checked, and a ViewGroup's children are visited whatever the group's visibility.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            System.out.println("  [" + ((TextView) view).getText() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
