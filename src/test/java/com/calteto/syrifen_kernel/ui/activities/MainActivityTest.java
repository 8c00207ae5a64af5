/*
 * Exercises the main screen against the stub API: which stations are kept, the background colour,
 * the genre list that opens BrowseEventsActivity, banner rotation handing over to the Nimbus ad,
 * session logging on restart, and error popups. Banner and session checks read the app's Analytics
 * log lines through analytics(). runFor advances the main looper's clock so that countdown timers
 * fire without real waiting. Static Utils fields and PreferencesManager flags carry state between
 * launches within one test.
 */
package com.calteto.syrifen_kernel.ui.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.managers.PreferencesManager;
import com.calteto.syrifen_kernel.managers.RealmManager;
import com.calteto.syrifen_kernel.model.LocalAudioEvent;
import com.calteto.syrifen_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.syrifen_kernel.utils.Utils;
import com.google.gson.Gson;
import com.syrifen.syrifen.AppTestBase;

import io.realm.Realm;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.stream.Collectors;

import okhttp3.ResponseBody;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import retrofit2.Response;

public class MainActivityTest extends AppTestBase {

    private static String analytics() {
        // ShadowLog keeps entries until cleared, so the joined text covers every launch made so
        // far in the test.
        return ShadowLog.getLogsForTag("Analytics").stream().map(log -> log.msg).collect(Collectors.joining("\n"));
    }

    private static void runFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        // The extra 10 ms moves past the exact second boundary, so tasks due on it have run before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    @Test
    public void mainScreenKeepsGroupStationsPaintsThemeShowsHomeAndOpensGenre() {
        MainActivity activity = launch().get();

        // Only kojb stations are kept: kojb-1 becomes the user metadata, kojb-3 is stored, and
        // kxyz-1 is dropped.
        assertEquals("kojb-1", RealmManager.realmManager().getUserMetaData().getId());
        assertNotNull(RealmManager.realmManager().getStationById("kojb-3"));
        assertNull(RealmManager.realmManager().getStationById("kxyz-1"));
        // The root background must equal getDarkVariant of the station colour #1E5AA8.
        assertEquals(activity.getDarkVariant(Color.parseColor("#1E5AA8")),
                ((ColorDrawable) activity.baseBinding.getRoot().getBackground()).getColor());
        assertEquals(View.VISIBLE, activity.baseBinding.adsLayouts.getVisibility());

        ListView genres = activity.binding.genreList;
        assertEquals(3, genres.getCount());
        // Position 1 is Country, and the genre is passed in both the genre and title extras.
        genres.performItemClick(null, 1, 1);
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowseEventsActivity.class.getName(), browse.getComponent().getClassName());
        assertEquals("Country", browse.getStringExtra("genre"));
        assertEquals("Country", browse.getStringExtra("title"));
    }

    @Test
    public void stationsLoadedBeforeTheWindowIsAttachedStillPaintTheStatusBar() {
        // create() alone lets the stations finish loading before start and resume attach the
        // window, and the colour must still be applied afterwards.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        await(() -> RealmManager.realmManager().getStationById("kojb-3") != null);
        controller.start().postCreate(null).resume().visible();
        await(() -> controller.get().baseBinding.getRoot().getBackground() != null);
        assertEquals(controller.get().getDarkVariant(Color.parseColor("#1E5AA8")),
                ((ColorDrawable) controller.get().baseBinding.getRoot().getBackground()).getColor());
    }

    @Test
    public void severalBannersRotateOncePerDisplayTimeThenShowNimbusAd() {
        MainActivity activity = launch().get();
        assertEquals(2, activity.baseBinding.bannerPager.getAdapter().getCount());
        // Each banner counts down from 3 in one-second steps: 3 right after launch and 2 after
        // runFor(1).
        assertEquals(3, Utils.timeLeft);
        // With limit -1 the trailing empty piece is kept, so the number of pieces minus one is the
        // exact count of eagle-morning displays, one here.
        assertEquals(1, analytics().split("banner=eagle-morning", -1).length - 1);

        runFor(1);
        assertEquals(2, Utils.timeLeft);
        // Four seconds in, the pager has moved to the second banner and logged it, but the round
        // is not marked complete yet.
        runFor(3);
        assertEquals(1, activity.baseBinding.bannerPager.getCurrentItem());
        assertTrue(analytics().contains("station=kojb-1 banner=eagle-tickets"));
        assertFalse(PreferencesManager.isBannersPlay(activity));

        // Another 4 s ends the second banner: the completion flag is set, the pager hides and
        // Nimbus fills adView with one child.
        runFor(4);
        assertTrue(PreferencesManager.isBannersPlay(activity));
        assertEquals(View.GONE, activity.baseBinding.bannerPager.getVisibility());
        assertEquals(View.VISIBLE, activity.baseBinding.adView.getVisibility());
        assertEquals(1, activity.baseBinding.adView.getChildCount());
    }

    @Test
    public void bannerBranches() {
        // One banner: a single countdown, then the Nimbus ad.
        api.seed.getAsJsonArray("stations").remove(0);
        MainActivity single = launch().get();
        await(() -> pollTitle(single).toString().equals("Best fair ride?"));
        assertTrue(analytics().contains("banner=country-fair"));
        runFor(4);
        assertTrue(PreferencesManager.isBannersPlay(single));
        assertEquals(1, single.baseBinding.adView.getChildCount());

        // No banners: the Nimbus ad at once.
        api.seed.getAsJsonArray("stations").remove(0);
        // The completion flag from the single-banner launch is kept in preferences, so it is
        // cleared before the next launch.
        PreferencesManager.setCompletedBannersPlay(single, false);
        MainActivity none = launch().get();
        assertEquals(View.GONE, none.baseBinding.bannerPager.getVisibility());
        assertEquals(1, none.baseBinding.adView.getChildCount());

        // An ad error brings the pager back.
        none.onAdError(new com.adsbynimbus.NimbusError("no fill"));
        assertEquals(View.VISIBLE, none.baseBinding.bannerPager.getVisibility());
        assertEquals(View.GONE, none.baseBinding.adView.getVisibility());
    }

    @Test
    public void withoutNimbusTheBannersCycleAndNeverComplete() {
        MainActivity activity = launch().get();
        // The station is handed in directly, with none stored.
        UsersMetadata station = new Gson().fromJson(api.seed.getAsJsonArray("stations").get(0), UsersMetadata.class);
        RealmManager.realmManager().saveStations(new ArrayList<>());
        activity.toggleAdView(false, station);
        runFor(20);
        assertFalse(PreferencesManager.isBannersPlay(activity));
        assertEquals(0, activity.baseBinding.adView.getChildCount());
        // Over 20 s of 3 s banners the rotation repeats, logging eagle-morning at least three
        // times. Yet the completion flag is never set and no ad is added.
        assertTrue(analytics().split("banner=eagle-morning").length > 3);
    }

    @Test
    public void restartLogsSessionOnlyAfterPauseOfMoreThan30Minutes() {
        ActivityController<MainActivity> controller = launch();
        // Each case stores one audio event and restarts. A pause 30 minutes ago or a play 45
        // minutes ago logs nothing. Only a pause 45 minutes ago logs a restart session for kojb-1.
        String[][] cases = {{"pause", "30", ""}, {"play", "45", ""}, {"pause", "45", "session_started_restart station=kojb-1 group=kojb"}};
        for (String[] c : cases) {
            LocalAudioEvent event = new Gson().fromJson("{stationId:'kojb-1',eventType:'" + c[0] + "',timestamp:"
                    + new DateTime().minusMinutes(Integer.parseInt(c[1])).getMillis() + "}", LocalAudioEvent.class);
            Realm.getDefaultInstance().executeTransaction(realm -> realm.copyToRealm(event));
            // Clearing before the restart limits the check to what this restart logs.
            ShadowLog.clear();
            controller.pause().stop().restart().start().resume();
            // Restarting also logs banner displays, so those lines are removed before comparing.
            assertEquals(c[2], analytics().replaceAll("banner_display.*\n?", "").trim());
        }
    }

    @Test
    public void errorPopupsShowTheApiErrorTextOrAGenericText() throws IOException {
        MainActivity activity = launch().get();
        // A body with an error field shows that text. An empty 500 body falls back to
        // error_generic, and an IOException shows error_no_network.
        activity.showError(Response.error(404, ResponseBody.create(null, "{\"error\":\"Station not found\"}")));
        assertEquals("Station not found", dialogMessage());
        activity.showError(Response.error(500, ResponseBody.create(null, "")));
        assertEquals(activity.getString(R.string.error_generic), dialogMessage());
        activity.showNoNetworkError(new IOException());
        assertEquals(activity.getString(R.string.error_no_network), dialogMessage());
    }
}
