/*
 * Wraps each subclass's view-binding content inside a shared parent layout that also holds an ad
 * area with a banner pager and an ad view. onCreate binds the presenter, inflates the parent and
 * adds the child binding's root into contentFrame. Subclasses then call a toggleAdView overload,
 * which reads station metadata, colours the ad area in the station theme and may start banner
 * rotation. Rotation counts down the static Utils.timeLeft once per second on a main-looper
 * Handler, advances the pager, stores the position in mGlobalAppToggle and, once the banners are
 * done, asks NimbusAdHelper for an ad. The ad helper's load and error callbacks then swap the
 * pager and the ad view.
 */
package com.calteto.syrifen_kernel.ui.activities;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentManager;
import androidx.viewbinding.ViewBinding;

import com.adsbynimbus.NimbusError;
import com.adsbynimbus.render.AdController;
import com.calteto.syrifen_kernel.LibCore;
import com.calteto.syrifen_kernel.databinding.ActivityBaseWithAdBinding;
import com.calteto.syrifen_kernel.managers.AnalyticsManager;
import com.calteto.syrifen_kernel.managers.PopupUtils;
import com.calteto.syrifen_kernel.managers.PreferencesManager;
import com.calteto.syrifen_kernel.managers.RealmManager;
import com.calteto.syrifen_kernel.model.Banner;
import com.calteto.syrifen_kernel.model.LocalAudioEvent;
import com.calteto.syrifen_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.syrifen_kernel.radio_service.AudioEventType;
import com.calteto.syrifen_kernel.toggles.GlobalAppToggle;
import com.calteto.syrifen_kernel.ui.NimbusAdHelper;
import com.calteto.syrifen_kernel.ui.adapters.ViewPagerAdapter;
import com.calteto.syrifen_kernel.ui.callbacks.ErrorCallbacks;
import com.calteto.syrifen_kernel.ui.callbacks.LoadingCallback;
import com.calteto.syrifen_kernel.ui.callbacks.NimbusAdListener;
import com.calteto.syrifen_kernel.ui.presenters.BasePresenter;
import com.calteto.syrifen_kernel.ui.views.BaseView;
import com.calteto.syrifen_kernel.utils.AnalyticsHelper;
import com.calteto.syrifen_kernel.utils.Utils;

import java.util.List;

import javax.inject.Inject;

import org.joda.time.DateTime;
import org.joda.time.Period;

import retrofit2.Response;

/**
 * P is the presenter bound to this view from onCreate to onDestroy, and VB is the subclass's
 * content binding. The class also acts as loading, error and ad listener for that presenter and
 * for NimbusAdHelper.
 */
public abstract class BaseActivity<P extends BasePresenter, VB extends ViewBinding>
        extends AppCompatActivity implements BaseView, LoadingCallback,
        ErrorCallbacks, NimbusAdListener {

    protected VB binding;  // Only content binding, without ads
    protected ActivityBaseWithAdBinding baseBinding;  // Parent layout
    private P presenter;
    /**
     * Static and reassigned in every onCreate, so it points at the most recently created instance;
     * showShortMessage falls back to it.
     */
    public static Context context;
    List<Banner> banners;
    /**
     * Index of the visible banner. The countdown increments it past the last index, to
     * banners.size(), and the wrap-around checks then reset it to 0.
     */
    private int currentPage;
    /**
     * True when rotation was started by checkTimer (several banners) and false when started by
     * startTimer (one banner). It picks the branch taken when a countdown ends.
     */
    private boolean isFirstTimer;
    /**
     * Captured while the object is being constructed, before onCreate; subclasses use it for their
     * fragment transactions.
     */
    public FragmentManager mFragmentManager = getSupportFragmentManager();
    private Handler handler;
    private Runnable timerRunnable;
    @Inject
    GlobalAppToggle mGlobalAppToggle;
    UsersMetadata mUsersMetadata;
    AnalyticsManager mAnalyticsManager;
    /**
     * Remembered so that noNimbusAds can re-enter setUpBannerWithNimbus in the same mode after a
     * full cycle.
     */
    private boolean checkNimbus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter is created and bound before any view exists. A subclass may return null,
        // which skips binding.
        presenter = createPresenter();
        if (presenter != null) {
            presenter.bindView(this);
        }

        // getViewBinding runs before setContentView, so the child binding is inflated unattached
        // and only added to contentFrame below.
        binding = getViewBinding();

        // Inflate parent layout first
        baseBinding = ActivityBaseWithAdBinding.inflate(getLayoutInflater());
        setContentView(baseBinding.getRoot());

        // Inject child layout content into FrameLayout inside base layout
        if (binding != null) {
            baseBinding.contentFrame.addView(binding.getRoot());
        }

        mAnalyticsManager = new AnalyticsManager(this);
        context = BaseActivity.this;
    }

    protected abstract int getLayoutId();

    // implement this method in child activities to inflate correct ViewBinding
    public abstract VB getViewBinding();

    /**
     * Loads station metadata from Realm. With metadata, it shows the ad area in the station theme
     * colour and starts banners in the given mode; without it, the ad area is hidden.
     */
    public void toggleAdView(boolean checkNimbus,boolean shouldShowAds) {
        this.checkNimbus=checkNimbus;
        mUsersMetadata = RealmManager.realmManager().getUserMetaData();
        if (mUsersMetadata != null) {
            baseBinding.adsLayouts.setVisibility(View.VISIBLE);

            String color = mUsersMetadata.getAttributes().getStationTheme();
            // The stored theme must be a string Color.parseColor accepts, such as #RRGGBB, or
            // parseColor throws IllegalArgumentException.
            baseBinding.adsLayouts.setBackgroundColor(Color.parseColor(color));
            setUpBannerWithNimbus(this.checkNimbus);
        } else {
            baseBinding.adsLayouts.setVisibility(View.GONE);
        }
    }
    /**
     * Applies the same visibility and colouring as the overload above, but starts no banners and
     * requests no ad.
     */
    public void toggleAdView() {
        mUsersMetadata = RealmManager.realmManager().getUserMetaData();
        if (mUsersMetadata != null) {
            baseBinding.adsLayouts.setVisibility(View.VISIBLE);

            String color = mUsersMetadata.getAttributes().getStationTheme();
            baseBinding.adsLayouts.setBackgroundColor(Color.parseColor(color));
        } else {
            baseBinding.adsLayouts.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the metadata passed in instead of reading Realm. A null value leaves the ad area's
     * visibility as it was.
     */
    public void toggleAdView(boolean checkNimbus, UsersMetadata usersMetadata) {
        mUsersMetadata = usersMetadata;
        this.checkNimbus=checkNimbus;
        if (mUsersMetadata != null) {
            baseBinding.adsLayouts.setVisibility(View.VISIBLE);

            String color = mUsersMetadata.getAttributes().getStationTheme();
            baseBinding.adsLayouts.setBackgroundColor(Color.parseColor(color));
            setUpBannerWithNimbus(this.checkNimbus);
        }
    }
    /**
     * Skips banners entirely: it either shows the ad area and requests an ad, or hides the area.
     */
    public void toggleAdView(boolean shouldShowAds) {
        if (shouldShowAds) {
            baseBinding.adsLayouts.setVisibility(View.VISIBLE);
            checkNimbusVideo();
        } else {
            baseBinding.adsLayouts.setVisibility(View.GONE);
        }
    }

    /**
     * Runs the pager only when ads exist, the banner list is non-empty and PreferencesManager does
     * not report the banners as already played; otherwise it goes straight to the ad request.
     * mUsersMetadata must be non-null.
     */
    private void setUpBannerWithNimbus(boolean checkNimbus) {
        // check if metadata and banners are available
        if (mUsersMetadata.getAttributes().getAds()!=null
                && !mUsersMetadata.getAttributes().getAds().getBanners().isEmpty() &&
                !PreferencesManager.isBannersPlay(this)) {
            baseBinding.adsLayouts.setVisibility(View.VISIBLE);
            baseBinding.bannerPager.setVisibility(View.VISIBLE);

            // The list is cached on first use, so the adapter and later index checks keep working
            // against the same list.
            if (banners==null){
                banners = mUsersMetadata.getAttributes().getAds().getBanners();
            }

            // Utils.timeLeft is static, and 0 means no countdown is running. A non-zero value, say
            // 7 of 15, is kept, so a new screen resumes the remaining seconds.
            if (Utils.timeLeft==0){
                Utils.timeLeft = (int) mUsersMetadata.getAttributes().getAds().getBannerDisplayTime();
            }
            ViewPagerAdapter bannerPageAdapter = new ViewPagerAdapter(this, mUsersMetadata.getId(), banners);
            baseBinding.bannerPager.setAdapter(bannerPageAdapter);

            // restore the saved position
            currentPage = mGlobalAppToggle.getPosition();
            baseBinding.bannerPager.setCurrentItem(currentPage);
            // now start banner logic based on number of banners
            if (checkNimbus) {
                if (banners.size() == 1) {
                    // single banner: just start background timer
                    startTimer();
                } else {
                    checkTimer();
                }
            } else {
                Log.e("setUpBannerWithNimbus", "setUpBannerWithNimbus: " + mGlobalAppToggle.getCounter());
                // Outside checkNimbus mode, a single banner is only reported and no countdown
                // starts. Several banners use the looping countdown in noNimbusAds.
                if (banners.size() == 1) {
                    // single banner: report its display only once
                    if (Utils.timeLeft == ((int) mUsersMetadata.getAttributes().getAds().getBannerDisplayTime()) && mGlobalAppToggle.getCounter() < 1){
                        mGlobalAppToggle.setCounter(1);
                        if (banners.get(currentPage).getBannerIdentifier() == null) {
                            AnalyticsHelper.bannerDisplay(mUsersMetadata.getId(), "");
                        } else {
                            AnalyticsHelper.bannerDisplay(mUsersMetadata.getId(), banners.get(currentPage).getBannerIdentifier());
                        }
                    }

                } else {
                    stopBannerTimer();
                    noNimbusAds();
                }

            }
        } else {
            checkNimbusVideo();
        }
    }

    /**
     * Cancels any pending tick, marks multi-banner mode and starts a fresh countdown. It is called
     * again at each slide change in this mode.
     */
    private void checkTimer() {
        stopBannerTimer();
        isFirstTimer = true;
        startTimerRunnable();
    }

    /**
     * The visible banner is reported only when timeLeft equals the full display time, so resuming
     * a partly elapsed countdown does not report it twice.
     */
    private void startTimerRunnable() {
        // send analytics only once for the currently visible slide when the runnable starts
        if (Utils.timeLeft == ((int) mUsersMetadata.getAttributes().getAds().getBannerDisplayTime())){
            if (banners.get(currentPage).getBannerIdentifier() == null) {
                AnalyticsHelper.bannerDisplay(mUsersMetadata.getId(), "");
            } else {
                AnalyticsHelper.bannerDisplay(mUsersMetadata.getId(), banners.get(currentPage).getBannerIdentifier());
            }
        }
        // A new Handler and runnable replace the fields, so stopBannerTimer can cancel only the
        // latest countdown.
        handler = new Handler(Looper.getMainLooper());
        timerRunnable = new Runnable() {


            @Override
            public void run() {
                // Each tick takes one second off the shared counter. With a display time of 10,
                // ten ticks bring it to 0, and the eleventh tick, about 11 s after start, advances
                // the pager.
                if (Utils.timeLeft > 0) {
                    Utils.timeLeft--;
                    handler.postDelayed(this, 1000);
                } else {
                    // Time has run out, proceed with your logic

                    baseBinding.bannerPager.setCurrentItem(++currentPage, true);
                    mGlobalAppToggle.setPosition(currentPage);
                    Utils.timeLeft = ((int) mUsersMetadata.getAttributes().getAds().getBannerDisplayTime());

                    // When isPlayerOnce holds, one advance ends the run. The position wraps to 0
                    // only past the end, the banners are marked played and an ad is requested.
                    if (PreferencesManager.isPlayerOnce(BaseActivity.this)) {
                        if (currentPage == banners.size()) {
                            mGlobalAppToggle.setPosition(0);
                            currentPage = 0;
                        } else {
                            mGlobalAppToggle.setPosition(currentPage);
                        }
                        PreferencesManager.setCompletedBannersPlay(BaseActivity.this, true);
                        checkNimbusVideo();
                    } else {
                        // Single-banner mode ends after one period. Multi-banner mode restarts
                        // checkTimer slide by slide until the index reaches banners.size().
                        if (!isFirstTimer) {
                            PreferencesManager.setCompletedBannersPlay(BaseActivity.this, true);
                            currentPage = 0;
                            mGlobalAppToggle.setPosition(currentPage);
                            checkNimbusVideo();
                        } else {
                            if (currentPage == banners.size()) {
                                PreferencesManager.setCompletedBannersPlay(BaseActivity.this, true);
                                currentPage = 0;
                                mGlobalAppToggle.setPosition(currentPage);
                                checkNimbusVideo();
                            } else {
                                checkTimer();
                            }

                        }
                    }
                }

            }
        };
        handler.postDelayed(timerRunnable, 1000);
    }

    /**
     * Countdown for several banners outside checkNimbus mode. It reports the visible banner at
     * full time, ticks once per second and advances the pager, and it never marks the banners as
     * played, so they loop.
     */
    private void noNimbusAds() {
        try {
            if (Utils.timeLeft == ((int) mUsersMetadata.getAttributes().getAds().getBannerDisplayTime())){
                if (banners.get(currentPage).getBannerIdentifier() == null) {
                    AnalyticsHelper.bannerDisplay(mUsersMetadata.getId(), "");
                } else {
                    AnalyticsHelper.bannerDisplay(mUsersMetadata.getId(), banners.get(currentPage).getBannerIdentifier());
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            if (Utils.timeLeft == ((int) mUsersMetadata.getAttributes().getAds().getBannerDisplayTime())){
                if (banners.get(currentPage).getBannerIdentifier() == null) {
                    AnalyticsHelper.bannerDisplay(mUsersMetadata.getId(), "");
                } else {
                    AnalyticsHelper.bannerDisplay(mUsersMetadata.getId(), banners.get(currentPage).getBannerIdentifier());
                }
            }
        }

        // The previous pending tick is cancelled before the fields are replaced, so the old
        // countdown stops before the new one starts.
        if ((handler != null) && timerRunnable != null) {
            handler.removeCallbacks(timerRunnable);
        }

        handler = new Handler(Looper.getMainLooper());
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                if (Utils.timeLeft > 0) {
                    Utils.timeLeft--;
                    handler.postDelayed(this, 1000);
                } else {
                    // Time has run out, proceed with your logic

                    baseBinding.bannerPager.setCurrentItem(++currentPage, true);
                    mGlobalAppToggle.setPosition(currentPage);
                    Utils.timeLeft = ((int) mUsersMetadata.getAttributes().getAds().getBannerDisplayTime());
                    if (banners == null) {
                        banners = mUsersMetadata.getAttributes().getAds().getBanners();
                    }

                    // Setting timeLeft to 0 makes setUpBannerWithNimbus reload the full display
                    // time. The restarted cycle therefore reports the first banner again.
                    if (currentPage == banners.size()) {
                        Utils.timeLeft = 0;
                        currentPage = 0;
                        mGlobalAppToggle.setPosition(currentPage);
                        setUpBannerWithNimbus(checkNimbus);

                    } else {
                        // Next slide: this re-entry posts a fresh countdown from full time, which
                        // also reports the newly shown banner.
                        noNimbusAds();

                    }
                }

            }
        };
        handler.postDelayed(timerRunnable, 1000);
    }

    /**
     * Single-banner entry point: isFirstTimer false makes the countdown end after one period.
     */
    private void startTimer() {
        stopBannerTimer();
        isFirstTimer = false;
        startTimerRunnable();
    }

    /**
     * Cancels the pending tick without resetting Utils.timeLeft, so a later start resumes the
     * remaining seconds. Every call, including the one from onStop, also runs the onBindPresenter
     * hook.
     */
    public void stopBannerTimer() {
        if ((handler != null) && (timerRunnable != null)) {
            handler.removeCallbacks(timerRunnable);
        }
        onBindPresenter();
    }

    private void checkNimbusVideo() {
        // The listener is registered again before each request, so onAdLoaded and onAdError reach
        // the screen that asked.
        NimbusAdHelper.getInstance().setListener(this); // Ensure listener is set
        NimbusAdHelper.getInstance().requestAd(this, baseBinding.adView, "your_ad_position", true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopBannerTimer();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Logs a restarted session when this station's last recorded audio event is a pause more
        // than 30 minutes old. For example, a pause 31 minutes ago logs; one 30 minutes ago does
        // not.
        if (mUsersMetadata != null) {
            LocalAudioEvent event = RealmManager.realmManager().getLastAudioEventByStationId(mUsersMetadata.getId());
            if (event != null) {
                if (event.getEventType() != null) {
                    if (event.getEventType() == AudioEventType.pause) {
                        Period period = new Period(new DateTime(event.getTimestamp()), new DateTime());
                        long minutes = period.toStandardMinutes().getMinutes();
                        if (minutes > 30) mAnalyticsManager.logSessionStartedRestart(mUsersMetadata.getId(), LibCore.getCore().getStationGroup());
                    }
                }
            }
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
    }

    protected void onBindPresenter() {
        // Hook for subclasses, called whenever the banner timer is stopped
    }

    protected P getPresenter() {
        return presenter;
    }

    protected abstract P createPresenter();

    @Override
    public void showLoader() {
    }

    @Override
    public void hideLoader() {
    }

    /**
     * Database, network and response errors are all shown through PopupUtils dialogs attached to
     * this activity.
     */
    @Override
    public void showDatabaseError(Throwable throwable) {
        PopupUtils.showGenericError(this);
    }

    @Override
    public void showNoNetworkError(Throwable throwable) {
        PopupUtils.showNoNetworkError(this);
    }

    @Override
    public void showError(Response<?> response) {
        PopupUtils.showErrors(response, this);
    }

    /**
     * From API 35 the root view draws the colour as its background, padded by the top system-bar
     * inset and the bottom navigation-bar inset. Older versions set the window's status bar colour
     * directly.
     */
    public void changeStatusBarColor(int statusBarColor) {
        Window window = this.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            ViewCompat.setOnApplyWindowInsetsListener(baseBinding.getRoot(), (v, insets) -> {
                Insets statusBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                Insets navigationBarInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
                v.setBackgroundColor(statusBarColor);
                v.setPadding(0, statusBarsInsets.top, 0, navigationBarInsets.bottom);
                return insets;
            });
            // The decor consumes the insets before they reach the root, so the window's insets are
            // handed to the listener directly, once the root is attached.
            baseBinding.getRoot().post(() -> {
                WindowInsetsCompat rootInsets = ViewCompat.getRootWindowInsets(baseBinding.getRoot());
                if (rootInsets != null) ViewCompat.dispatchApplyWindowInsets(baseBinding.getRoot(), rootInsets);
            });
        } else {
            // setStatusBarColor takes effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
            // the translucent status flag cleared.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(statusBarColor);
        }
    }


    /**
     * Multiplies the HSV value by 0.8 while keeping hue and saturation; for example, value 1.0
     * becomes 0.8. HSVToColor returns a fully opaque colour.
     */
    public int getDarkVariant(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f; // Reduce brightness
        return Color.HSVToColor(hsv);
    }

    /**
     * If the direct toast call throws, the toast is retried on the UI thread using the static
     * context.
     */
    protected void showShortMessage(String message) {
        try {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        if (binding != null) {
            binding = null;
        }
        // The presenter is unbound before super.onDestroy, so it no longer holds this view.
        if (presenter != null) {
            presenter.unbindView();
        }
        super.onDestroy();
    }

    // Nimbus Listener Callbacks

    @Override
    public void onAdLoaded(AdController ad) {
        // The pager is hidden at once. After a 5 ms post, the ad's view is moved into adView if it
        // has a parent, adView is shown and the ad fades to full opacity.
        baseBinding.bannerPager.setVisibility(View.GONE);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (ad != null) {
                View adView = ad.getView();
                if (adView != null) {
                    ViewParent parent = adView.getParent();
                    // A view can have only one parent, so it is detached first. A view with no
                    // parent is not added here.
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(adView);
                        baseBinding.adView.addView(adView);
                    } else {
                        baseBinding.adView.setVisibility(View.VISIBLE);
                    }
                    baseBinding.adView.setVisibility(View.VISIBLE);
                    adView.animate().alpha(1f).setDuration(100).setListener(null).start();
                }
            }
        }, 5);  // Delay the action by 5 milliseconds
    }

    @Override
    public void onAdError(@NonNull NimbusError error) {
        // When the ad fails, the banner pager comes back and the ad view is hidden.
        baseBinding.bannerPager.setVisibility(View.VISIBLE);
        baseBinding.adView.setVisibility(View.GONE);
    }

}
