/*
 * Checks the home tab against the stub API. It covers the contest or poll, pinned message and DJ
 * post shown, and whether a rebuilt fragment reuses cached data instead of asking the API again.
 * It also covers signed-in voting and contest entry, activation, logout and error popups. signIn
 * stores a UserMeta with a jwt in Realm before launch. requests() drains the paths the mock server
 * has recorded, so a later call sees only new ones.
 */
package com.calteto.syrifen_kernel.ui.fragments.tabs;

import static org.junit.Assert.*;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.managers.RealmManager;
import com.calteto.syrifen_kernel.model.UserMeta;
import com.calteto.syrifen_kernel.rest.requests.RequestActivateUser;
import com.calteto.syrifen_kernel.ui.activities.MainActivity;
import com.calteto.syrifen_kernel.utils.Utils;
import com.google.gson.Gson;
import com.syrifen.syrifen.AppTestBase;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class HomeFragmentTest extends AppTestBase {

    private static void signIn(String jwt) {
        // copyToRealmOrUpdate replaces any stored user with id u1, so signing in twice still
        // leaves one user.
        UserMeta user = new Gson().fromJson("{id:'u1',jwt:'" + jwt + "'}", UserMeta.class);
        Realm.getDefaultInstance().executeTransaction(realm -> realm.copyToRealmOrUpdate(user));
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) home(activity).requireView().findViewById(id)).getText().toString();
    }

    private static List<Button> options(MainActivity activity) {
        LinearLayout options = home(activity).requireView().findViewById(R.id.poll_options);
        List<Button> buttons = new ArrayList<>();
        for (int i = 0; i < options.getChildCount(); i++) buttons.add((Button) options.getChildAt(i));
        return buttons;
    }

    private List<String> requests() throws InterruptedException {
        List<String> paths = new ArrayList<>();
        // With a zero timeout, takeRequest returns null at once when nothing is queued, which ends
        // the loop. Each call leaves the queue empty.
        for (RecordedRequest r; (r = api.server.takeRequest(0, TimeUnit.SECONDS)) != null; ) paths.add(r.getPath());
        return paths;
    }

    @Test
    public void homeShowsContestPinnedMessageAndDjPostThenRebuildsFromCache() throws Exception {
        MainActivity activity = launch().get();
        await(() -> text(activity, R.id.dj_post).length() > 0 && text(activity, R.id.pinned_message).length() > 0);
        assertEquals("Win concert tickets", pollTitle(activity).toString());
        assertEquals("Friday show", options(activity).get(0).getText().toString());
        // With nobody signed in, the contest's first option is shown disabled.
        assertFalse(options(activity).get(0).isEnabled());
        assertEquals("Concert tonight at 8 at the Eagle Arena", text(activity, R.id.pinned_message));
        assertEquals("Thanks for listening, requests are open!", text(activity, R.id.dj_post));
        // Drains the first build's requests so that the next check sees only those made by the new
        // fragment.
        requests();

        // commitNow builds a fresh HomeFragment synchronously. Contest and pinned message appear
        // at once, and no /contests or /messages request is sent.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new HomeFragment()).commitNow();
        assertEquals("Win concert tickets", pollTitle(activity).toString());
        assertEquals("Concert tonight at 8 at the Eagle Arena", text(activity, R.id.pinned_message));
        await(() -> text(activity, R.id.dj_post).length() > 0);
        List<String> sent = requests();
        assertTrue(sent.toString(), sent.stream().noneMatch(p -> p.startsWith("/contests") || p.startsWith("/messages")));
    }

    @Test
    public void withoutContestsPollListOneThenTwoThenNoActivePolls() {
        api.seed.getAsJsonArray("contests").remove(0);
        // Each pass launches and checks the title, then removes the first seeded station and
        // resets isPollListImplemented before the next launch. The third launch finds no poll
        // left.
        for (String title : new String[]{"Song of the week?", "Best fair ride?"}) {
            MainActivity activity = launch().get();
            await(() -> pollTitle(activity).toString().equals(title));
            api.seed.getAsJsonArray("stations").remove(0);
            Utils.isPollListImplemented = false;
        }
        assertEquals("No active polls right now", pollTitle(launch().get()).toString());
    }

    @Test
    public void signedInVoteOnContestIsRecordedMarkedAndCached() {
        signIn("jwt-fan-u1");
        MainActivity activity = launch().get();
        options(activity).get(0).performClick();
        // The voted option gains a check mark. The stub records option 61 for u1 under key 6, and
        // Realm caches it as ContestAnswer.
        await(() -> options(activity).get(0).getText().toString().equals("✓ Friday show"));
        assertEquals(Integer.valueOf(61), api.votes.get("u1").get(6));
        await(() -> RealmManager.realmManager().getPollsAnswer("ContestAnswer") != null
                && RealmManager.realmManager().getPollsAnswer("ContestAnswer").getOptionId() == 61);
    }

    @Test
    public void signedInVoteOnPollTakesThePollBranch() {
        signIn("jwt-fan-u1");
        api.seed.getAsJsonArray("contests").remove(0);
        MainActivity activity = launch().get();
        await(() -> options(activity).size() == 2);
        // Without a contest the options belong to a poll. Voting the second records option 12
        // under key 1 and caches it as pollAnswers.
        options(activity).get(1).performClick();
        await(() -> options(activity).get(1).getText().toString().equals("✓ Prairie Wind"));
        assertEquals(Integer.valueOf(12), api.votes.get("u1").get(1));
        await(() -> RealmManager.realmManager().getPollsAnswer("pollAnswers").getOptionId() == 12);
    }

    @Test
    public void signedInEntersContestAndContestsReload() throws Exception {
        MainActivity activity = launch().get();
        // Signed out, the entry is dropped and leaves a later one free to run.
        home(activity).requireView().findViewById(R.id.enter_contest).performClick();
        signIn("jwt-fan-u1");
        // Drops earlier requests so that the later check sees only the reload that follows the
        // entry.
        requests();
        home(activity).requireView().findViewById(R.id.enter_contest).performClick();
        // The stub records entries as user:contest, here u1 and 5, and the contests for room-eagle
        // are then fetched again.
        await(() -> api.entries.contains("u1:5"));
        // Each poll drains the queue, so it sees only requests since the previous try. The lambda
        // has to wrap the checked InterruptedException.
        await(() -> {
            try {
                return requests().contains("/contests?chatId=room-eagle");
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void activationAndLogoutReachTheApi() {
        signIn("jwt-fan-u1");
        MainActivity activity = launch().get();
        // Logout is expected to send this device token, so it is stored before logout is called.
        activity.getSharedPreferences("syrifen", Context.MODE_PRIVATE).edit().putString("fcmToken", "fcm-device-1").commit();
        home(activity).presenter.getUserActivate(activity, new RequestActivateUser("fan@eagle.example", "4821"));
        home(activity).presenter.logout(activity, "jwt-fan-u1");
        // Activation marks the first seeded user active in the stub's data, and logout records the
        // token.
        await(() -> api.seed.getAsJsonArray("users").get(0).getAsJsonObject().get("active").getAsBoolean());
        await(() -> api.logouts.contains("fcm-device-1"));
    }

    @Test
    public void apiErrorsReachThePopups() {
        signIn("jwt-expired");
        api.seed.getAsJsonArray("contests").remove(0);
        MainActivity activity = launch().get();
        // Signed in with the expired jwt and with no contest, the home screen gets the API's
        // message in a popup.
        await(() -> ShadowDialog.getLatestDialog() != null && dialogMessage().equals("Please sign in again"));

        api.seed.getAsJsonObject("djPosts").remove("room-eagle");
        stopApiNow();
        // With the room's DJ posts removed and the server down, getMessages fails and shows
        // error_no_network.
        home(activity).presenter.getMessages(activity, "room-eagle");
        await(() -> dialogMessage().equals(activity.getString(R.string.error_no_network)));
    }

    private void stopApiNow() {
        try {
            // Stops the server mid-test, and stopApi in AppTestBase shuts it down again at the
            // end.
            api.server.shutdown();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
