package com.TaldaTia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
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
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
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
