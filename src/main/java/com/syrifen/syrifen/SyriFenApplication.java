/*
 * Sets up process-wide state when the Android app starts. On the main thread it configures the
 * default Realm database and hands the app name, share link, API endpoint, station group and
 * application id to LibCore. It then builds the Dagger component that getComponent returns and
 * registers notification channels. Whether to start each ad SDK is decided on one background
 * thread from the toggle resource, and the SDK setup is posted back to the main thread. When
 * memory is trimmed at UI-hidden level or higher, it clears the Utils API flags and disconnects
 * the chat socket shared through HomeFragment.
 */
package com.syrifen.syrifen;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.adsbynimbus.Nimbus;
import com.adswizz.sdk.AdswizzSDK;
import com.adswizz.sdk.AdswizzSDKConfig;
import com.calteto.syrifen_kernel.LibCore;
import com.calteto.syrifen_kernel.dagger.AppComponent;
import com.calteto.syrifen_kernel.dagger.DaggerAppComponent;
import com.calteto.syrifen_kernel.radio_service.RadioNotificationManager;
import com.calteto.syrifen_kernel.toggles.GlobalAppToggle;
import com.calteto.syrifen_kernel.ui.fragments.tabs.HomeFragment;
import com.calteto.syrifen_kernel.utils.AppLifecycleObserver;
import com.calteto.syrifen_kernel.utils.Utils;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The static instance is assigned in onCreate, so getInstance returns null if it is called before
 * the application has been created.
 */
public class SyriFenApplication extends MultiDexApplication {

    private AppComponent mComponent;
    private static SyriFenApplication instance;

    /**
     * Works from any Context of this process because it casts the application context; it yields
     * null until onCreate has assigned mComponent.
     */
    public static AppComponent getComponent(Context context) {
        return ((SyriFenApplication) context.getApplicationContext()).mComponent;
    }

    private ExecutorService executorService;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install must follow super.attachBaseContext so that classes in secondary dex
        // files can be loaded before onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        
        // Initialize core components synchronously
        initializeRealm();
        // LibCore is initialised before the background ad task starts, because initializeNimbus
        // reads LibCore.getCore().getAppId().
        initializeCoreComponents();
        mComponent = DaggerAppComponent.create();
        
        // Initialize notification channels
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels only exist from API 26 (O), so older versions skip this call.
            RadioNotificationManager.createNotificationChannels(this);
        }
        
        // Initialize ad services asynchronously
        initializeServicesInBackground();
        
        // Observe app lifecycle
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleObserver());
    }

    private void initializeRealm() {
        Realm.init(this);
        RealmConfiguration config = new RealmConfiguration.Builder()
                .deleteRealmIfMigrationNeeded()  // Delete Realm if a migration is needed
                .allowWritesOnUiThread(true)     // Allow writing on UI thread
                .build();

        // Making this the default configuration means every later Realm.getDefaultInstance call
        // uses the delete-on-migration and UI-thread-write settings.
        Realm.setDefaultConfiguration(config);
    }

    private void initializeCoreComponents() {
        LibCore.initCore(
                new GlobalAppToggle(this, R.raw.global_toggle),
                getString(R.string.app_name),
                getString(R.string.share_link),
                BuildConfig.API_END_POINT,
                BuildConfig.stationGroup,
                BuildConfig.APPLICATION_ID);
    }

    private void initializeServicesInBackground() {
        // The single thread runs just the one submitted task. Calling shutdown right after
        // submitting lets that task finish but rejects new work, and onTerminate can still cancel
        // it with shutdownNow.
        executorService = Executors.newSingleThreadExecutor();
        executorService.execute(() -> {
            // A second GlobalAppToggle is built from the same raw resource that
            // initializeCoreComponents passes to LibCore.
            GlobalAppToggle globalAppToggle = new GlobalAppToggle(this, R.raw.global_toggle);
            
            // Initialize Adswizz only if enabled
            if (globalAppToggle.ismIsAdsEnable()) {
                initializeAdswizz();
            }
            
            // Initialize Nimbus only if banner or video ads are enabled
            if (globalAppToggle.ismIsNimbusBannerAdsEnable() || 
                globalAppToggle.ismIsNimbusVideoAdsEnable()) {
                initializeNimbus();
            }
        });
        executorService.shutdown();
    }

    private void initializeAdswizz() {
        // Run on main thread
        new Handler(Looper.getMainLooper()).post(() -> {
            // This block is posted from the background thread, so it runs on the main looper some
            // time after onCreate has returned.
            AdswizzSDKConfig adswizzSDKConfig = new AdswizzSDKConfig(
                    "YOUR_ADSWIZZ_APP_ID",
                    "YOUR_ADSWIZZ_APP_ID"
            );
            AdswizzSDK.INSTANCE.initialize(this, adswizzSDKConfig);
        });
    }

    private void initializeNimbus() {
        try {
            // Load resources of the configured app id
            Resources resources = getPackageManager().getResourcesForApplication(LibCore.getCore().getAppId());
            // Read the Nimbus keys from resources
            int publisherKey = resources.getIdentifier("nimbus_publisherKey", "string", LibCore.getCore().getAppId());
            // getIdentifier looks up the string ids by name at run time in the package whose id
            // LibCore holds. The catch below only covers this lookup, while the posted block runs
            // later on the main thread outside the try.
            int apiKey = resources.getIdentifier("nimbus_apiKey", "string", LibCore.getCore().getAppId());
            // Run on main thread
            new Handler(Looper.getMainLooper()).post(() -> {
                // Initialize Nimbus for the app
                Nimbus.initialize(this, resources.getString(publisherKey), resources.getString(apiKey));
                Nimbus.testMode = false;
            });
        } catch (Exception e) {
            // Initialization failures are ignored
        }
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated process environments, so this executor
        // cleanup does not run on ordinary devices.
        Log.d("AppLifecycle", "App ON_DESTROY2");

        // Shut down the executor service to clean up background tasks
        if (executorService != null && !executorService.isShutdown()) {
            executorService.shutdownNow();
        }

        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // Reset cached API state and drop the chat socket once the UI is hidden or memory runs low
        if (level >= TRIM_MEMORY_UI_HIDDEN) {
            Utils.isChatApiImplemented = false;
            Utils.isEventsApiImplemented = false;
            Utils.isPollListImplemented = false;
            Utils.isContestImplemented = false;
            Utils.isPinnedMessageImplemented = false;

            // The socket is set to null after disconnecting so that a later trim call skips it
            // instead of disconnecting it again.
            if (HomeFragment.mChatSocketHelper != null) {
                HomeFragment.mChatSocketHelper.disconnect();
                HomeFragment.mChatSocketHelper = null;
            }
        }
    }

    public static SyriFenApplication getInstance() {
        return instance;
    }


}
