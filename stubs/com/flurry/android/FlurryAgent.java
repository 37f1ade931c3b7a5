// Stand-in for Flurry's analytics library, which no registry serves: the app only opens and closes
// sessions, and nothing is recorded or sent.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {
    private FlurryAgent() {}

    public static void onStartSession(Context context, String apiKey) {}

    public static void onEndSession(Context context) {}
}
