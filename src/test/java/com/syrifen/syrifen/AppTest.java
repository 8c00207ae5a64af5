/*
 * Checks application start-up and memory trimming. Start-up must initialise both ad SDKs, Realm,
 * the core station settings, the reminder notification channel and the component. A UI-hidden trim
 * must reset the Utils flags and close the home chat socket, while a lighter trim leaves them
 * alone.
 */
package com.syrifen.syrifen;

import static org.junit.Assert.*;

import android.app.NotificationManager;
import android.content.ComponentCallbacks2;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.adsbynimbus.Nimbus;
import com.adswizz.sdk.AdswizzSDK;
import com.calteto.syrifen_kernel.LibCore;
import com.calteto.syrifen_kernel.radio_service.RadioNotificationManager;
import com.calteto.syrifen_kernel.ui.fragments.tabs.HomeFragment;
import com.calteto.syrifen_kernel.utils.Utils;

import io.realm.Realm;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class AppTest extends AppTestBase {

    @Test
    public void startSetsUpRealmCoreChannelsAdsLifecycleAndComponent() {
        // Both are cleared after the application was created, so only start-up work running later,
        // on the looper or another thread, can set them again.
        Nimbus.publisherKey = null;
        AdswizzSDK.INSTANCE.config = null;
        SyriFenApplication app = (SyriFenApplication) RuntimeEnvironment.getApplication();

        await(() -> Nimbus.publisherKey != null && AdswizzSDK.INSTANCE.config != null);
        assertEquals(app.getString(R.string.nimbus_publisherKey), Nimbus.publisherKey);
        assertNotNull(Realm.getDefaultInstance());
        assertEquals("kojb", LibCore.getCore().getStationGroup());
        assertEquals("com.syrifen.eagleapp", LibCore.getCore().getAppId());
        assertNotNull(app.getSystemService(NotificationManager.class)
                .getNotificationChannel(RadioNotificationManager.REMINDER_CHANNEL_ID));
        assertNotNull(SyriFenApplication.getComponent(app));
        // Starting the lifecycle initializer lets process lifecycle events reach the app, which
        // logs them under AppLifecycle.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        assertFalse(ShadowLog.getLogsForTag("AppLifecycle").isEmpty());
    }

    @Test
    public void trimMemoryFromUiHiddenClearsFlagsAndClosesChatSocket() {
        launch();
        await(() -> api.openSockets.contains("room-eagle"));
        SyriFenApplication app = (SyriFenApplication) RuntimeEnvironment.getApplication();
        Utils.isChatApiImplemented = Utils.isEventsApiImplemented = Utils.isPollListImplemented = true;
        Utils.isContestImplemented = Utils.isPinnedMessageImplemented = true;

        // A RUNNING_LOW trim keeps the socket and the flags. Only UI_HIDDEN clears them.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertNotNull(HomeFragment.mChatSocketHelper);
        assertTrue(Utils.isChatApiImplemented && Utils.isPinnedMessageImplemented);

        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertNull(HomeFragment.mChatSocketHelper);
        assertFalse(Utils.isChatApiImplemented || Utils.isEventsApiImplemented || Utils.isPollListImplemented
                || Utils.isContestImplemented || Utils.isPinnedMessageImplemented);
        // The server notices the closed socket later, so the check waits for it.
        await(() -> api.openSockets.isEmpty());
    }
}
