/*
 * Shared base for the Robolectric tests. Before each test it starts a fresh stub API from the seed
 * and points the app at it through the syrifen.api property, and it stops the API afterwards. It
 * resets static flags that survive between tests. It offers launch, helpers for the home fragment,
 * its poll title and the latest dialog's text, and await, which pumps the main looper until a
 * condition holds.
 */
package com.syrifen.syrifen;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.calteto.syrifen_kernel.ui.activities.MainActivity;
import com.calteto.syrifen_kernel.ui.fragments.tabs.HomeFragment;
import com.calteto.syrifen_kernel.utils.Utils;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubApiServer;

/**
 * Starts the stub station API from stubs/seed.json for each test and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StubApiServer api;

    @Before
    public void startApi() throws Exception {
        // A new server per test keeps seed edits a test makes, such as removing stations or
        // contests, out of the next test.
        api = new StubApiServer("stubs/seed.json");
        // Set before any activity starts, so the app's requests reach this server.
        System.setProperty("syrifen.api", api.url());
        // Process-wide state outlives one test in Robolectric's class loader.
        Utils.isChatApiImplemented = Utils.isEventsApiImplemented = Utils.isPollListImplemented = false;
        Utils.isContestImplemented = Utils.isPinnedMessageImplemented = false;
        Utils.timeLeft = 0;
        HomeFragment.mChatSocketHelper = null;
    }

    @After
    public void stopApi() throws Exception {
        api.server.shutdown();
        System.clearProperty("syrifen.api");
    }

    /** MainActivity as the launcher starts it, once its home screen has shown the polls. */
    protected ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Polls come from the API after setup, so this waits for the home fragment's view and a
        // non-empty poll title.
        await(() -> home(controller.get()) != null && home(controller.get()).getView() != null
                && pollTitle(controller.get()).length() > 0);
        return controller;
    }

    protected static HomeFragment home(MainActivity activity) {
        return (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    protected static CharSequence pollTitle(MainActivity activity) {
        return ((TextView) home(activity).requireView().findViewById(R.id.poll_title)).getText();
    }

    protected static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void await(BooleanSupplier condition) {
        // Checks after each idle and sleeps 10 ms between tries so other threads, such as network
        // responses, can post work. Fails the test after 10 s of real time.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("condition not met in 10 s");
    }
}
