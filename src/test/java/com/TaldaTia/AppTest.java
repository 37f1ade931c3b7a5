package com.TaldaTia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.TextView;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import webservice.DroidService;

/** Each test gets an empty web service stand-in and the device's account id. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    DroidService service;

    @Before
    public void startService() throws Exception {
        service = DroidService.start();
    }

    @After
    public void stopService() {
        service.stop();
    }

    /** Makes this device the given account: the app takes it from ANDROID_ID. */
    static void account(String id) {
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.ANDROID_ID, id);
    }

    /** The text that a screen shows in a view. */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Calls a web method as the app does, with its parameters as name, value pairs. */
    static String call(String method, Object... parameters) {
        SoapHelper soap = new SoapHelper("http://api.example/webservices/droid.asmx", "http://tempuri.org/",
            "http://tempuri.org/" + method, method, SoapHelper.SoapVersion.VER11, true);
        for (int i = 0; i < parameters.length; i += 2) {
            soap.AddProperty((String) parameters[i], parameters[i + 1]);
        }
        return soap.CallService().toString();
    }

    /** Takes a photo in Get Your Grade as the given account, chooses gender and age and submits it. */
    static Profile upload(String id, int gender, int age) throws Exception {
        account(id);
        Profile profile = Robolectric.setupActivity(Profile.class);
        until(() -> !profile.pd.isShowing());
        profile.findViewById(R.id.BtnPicture).performClick();
        Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK,
            new Intent().putExtra("data", Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888)));
        profile.findViewById(gender).performClick();
        profile.findViewById(age).performClick();
        profile.findViewById(R.id.BtnSubmit).performClick();
        until(() -> !profile.pd.isShowing());
        return profile;
    }

    /** Runs the main looper until the background work of a screen has come back, or fails after 10 s. */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
