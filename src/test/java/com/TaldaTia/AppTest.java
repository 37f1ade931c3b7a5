package com.TaldaTia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.TextView;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import webservice.DroidService;

/**
 * Each test gets an empty web service stand-in and the device's account id. As on a current Android,
 * a web call from the UI thread fails with NetworkOnMainThreadException.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Captured once, at class load, so each test can put back the default selector after replacing
     * it.
     */
    private static final ProxySelector PROXIES = ProxySelector.getDefault();
    DroidService service;

    @Before
    public void startService() throws Exception {
        service = DroidService.start();
        // Connections that ask the default ProxySelector pass through select() first. A call from
        // the main looper thread fails there, before connecting.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (Looper.getMainLooper().isCurrentThread()) {
                    throw new NetworkOnMainThreadException();
                }
                return PROXIES.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                PROXIES.connectFailed(uri, address, e);
            }
        });
    }

    @After
    public void stopService() {
        // Restored before the service stops, so the next test starts from the plain selector.
        ProxySelector.setDefault(PROXIES);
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

    /** Calls a web method as the app does, off the UI thread, with its parameters as name, value pairs. */
    static String call(String method, Object... parameters) {
        SoapHelper soap = new SoapHelper("http://api.example/webservices/droid.asmx", "http://tempuri.org/",
            "http://tempuri.org/" + method, method, SoapHelper.SoapVersion.VER11, true);
        // Parameters come as name, value pairs. An odd count throws at parameters[i + 1].
        for (int i = 0; i < parameters.length; i += 2) {
            soap.AddProperty((String) parameters[i], parameters[i + 1]);
        }
        // Tests run on the main looper thread, where a direct call would hit the
        // NetworkOnMainThreadException hook.
        return offUiThread(() -> soap.CallService().toString());
    }

    /** Runs work on a thread of its own, as the app's background work runs, and gives its result. */
    static <T> T offUiThread(Callable<T> work) {
        FutureTask<T> task = new FutureTask<>(work);
        new Thread(task).start();
        try {
            // Blocks until the work ends. Any exception it throws comes back as an AssertionError.
            return task.get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Takes a photo in Get Your Grade as the given account, chooses gender and age and submits it. */
    static Profile upload(String id, int gender, int age) throws Exception {
        account(id);
        Profile profile = Robolectric.setupActivity(Profile.class);
        // The screen's own first grade fetch must finish before submit, or that thread could pick
        // up the upload.
        until(() -> !profile.pd.isShowing());
        profile.findViewById(R.id.BtnPicture).performClick();
        Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The result carries a 60 x 80 bitmap in "data", where onActivityResult reads it.
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK,
            new Intent().putExtra("data", Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888)));
        profile.findViewById(gender).performClick();
        profile.findViewById(age).performClick();
        profile.findViewById(R.id.BtnSubmit).performClick();
        until(() -> !profile.pd.isShowing());
        return profile;
    }

    /** Waits for a toast that starts with the given text. */
    static void toast(String start) throws InterruptedException {
        until(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(start));
    }

    /** Runs the main looper until the background work of a screen has come back, or fails after 10 s. */
    static void until(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 20 ms give the 10 s limit. The looper runs before each check so posted
        // results are seen.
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
