package com.zenvetec.kkalyan567;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import server.ApiServer;

/** Hosts the app as it runs here: the API stub on a free port, and Android's start of Firebase. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    ApiServer server;

    @Before
    public void startApp() throws Exception {
        // Port 0 lets the system pick a free port, so runs don't collide.
        server = new ApiServer(0);
        // Set before any activity starts, as RetrofitClient reads it on every build.
        System.setProperty("api.url", server.url());
        // Each test is a new start of the app: Firebase keeps no state from the one before.
        FirebaseApp.clearInstancesForTest();
        // Drops FCM's static cached topics store so it is rebuilt for the new app; the field is
        // private, hence reflection.
        Field topics = Class.forName("com.google.firebase.messaging.TopicsStore").getDeclaredField("topicsStoreWeakReference");
        topics.setAccessible(true);
        topics.set(null, null);
        // Starts Firebase as Android would before any app code runs; later Firebase calls need it.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.zenvetec.kkalyan567.firebaseinitprovider");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, as the app's calls answer, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Ten-second limit. The condition is checked first, so one that already holds returns at
        // once.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            // Runs the Retrofit callbacks posted to the paused main looper; without this they
            // never run.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void expectToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** The class of the next screen the activity opens, once it opens one. */
    static String nextScreen(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so it is kept in next rather than
        // read twice.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0].getComponent().getClassName();
    }
}
