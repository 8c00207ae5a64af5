/*
 * Gives the app one lazily created RealmManager whose methods each open the default Realm and run
 * one query or one write transaction. Stations, users, audio events and reminders are stored as
 * Realm objects. Poll data, poll answers and pin messages are turned into JSON with Gson, stored
 * as CachedResponse rows under a string key, and parsed back into the requested class on read.
 * Queried objects are managed Realm objects, usable only on the thread that read them.
 */
package com.calteto.syrifen_kernel.managers;

import com.calteto.syrifen_kernel.model.CachedResponse;
import com.calteto.syrifen_kernel.model.LocalAudioEvent;
import com.calteto.syrifen_kernel.model.PinMessageResponse;
import com.calteto.syrifen_kernel.model.UserMeta;
import com.calteto.syrifen_kernel.model.APIResponsePollInfo.APIResponsePollInfo;
import com.calteto.syrifen_kernel.model.APIResponseQuestMyAnswer.APIResponseGetMyAnswer;
import com.calteto.syrifen_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.syrifen_kernel.ui.fragments.event.EventReminder;
import com.google.gson.Gson;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

/**
 * Reads and writes the app's Realm: the stations of the group (the first is the current one), the
 * signed-in user, audio events, event reminders, and API answers cached under a key.
 */
public class RealmManager {

    private static RealmManager instance;
    private final Gson gson = new Gson();

    /**
     * Created on the first call without locking; every later call returns that same instance.
     */
    public static RealmManager realmManager() {
        if (instance == null) {
            instance = new RealmManager();
        }
        return instance;
    }

    private Realm realm() {
        // Realm.getDefaultInstance needs Realm's default configuration to be set up before the
        // first call.
        return Realm.getDefaultInstance();
    }

    public void saveStations(List<UsersMetadata> stations) {
        realm().executeTransaction(realm -> {
            // Clearing all stations first means a station missing from the new list is gone, not
            // left over from an earlier load.
            realm.where(UsersMetadata.class).findAll().deleteAllFromRealm();
            for (UsersMetadata station : stations) {
                // copyToRealmOrUpdate matches on the id primary key, so a repeated id in the list
                // keeps the later entry.
                realm.copyToRealmOrUpdate(station);
            }
        });
    }

    public UsersMetadata getUserMetaData() {
        return realm().where(UsersMetadata.class).findFirst();
    }

    public UsersMetadata getStationById(String stationId) {
        return realm().where(UsersMetadata.class).equalTo("id", stationId).findFirst();
    }

    public LocalAudioEvent getLastAudioEventByStationId(String stationId) {
        RealmResults<LocalAudioEvent> events = realm().where(LocalAudioEvent.class).equalTo("stationId", stationId).findAll();
        // Returns the last match in the results' order, or null when the station has no events.
        return events.isEmpty() ? null : events.get(events.size() - 1);
    }

    public UserMeta getUserMeta() {
        return realm().where(UserMeta.class).findFirst();
    }

    public boolean isUserLoggedIn() {
        UserMeta user = getUserMeta();
        // A stored user without a token counts as signed out.
        return user != null && user.getJwt() != null;
    }

    public void saveEventReminder(EventReminder reminder) {
        realm().executeTransaction(realm -> realm.copyToRealmOrUpdate(reminder));
    }

    public EventReminder getEventReminder(String eventId) {
        return realm().where(EventReminder.class).equalTo("eventId", eventId).findFirst();
    }

    public void deleteEventReminder(String eventId) {
        // Deletes every reminder of the event; nothing happens when there is none.
        realm().executeTransaction(realm -> realm.where(EventReminder.class).equalTo("eventId", eventId).findAll().deleteAllFromRealm());
    }

    public void savePollData(APIResponsePollInfo pollInfo, String key) {
        saveResponse(key, pollInfo);
    }

    public APIResponsePollInfo getPollData(String key) {
        return getResponse(key, APIResponsePollInfo.class);
    }

    public void savePollUserAnswer(APIResponseGetMyAnswer answer, String key) {
        saveResponse(key, answer);
    }

    public APIResponseGetMyAnswer getPollsAnswer(String key) {
        return getResponse(key, APIResponseGetMyAnswer.class);
    }

    public void savePinMessage(PinMessageResponse pinMessage, String stationId) {
        // The "pin:" prefix keeps pin entries apart from poll keys chosen by callers, which share
        // the same CachedResponse table.
        saveResponse("pin:" + stationId, pinMessage);
    }

    public PinMessageResponse getPinMessage(String stationId) {
        return getResponse("pin:" + stationId, PinMessageResponse.class);
    }

    private void saveResponse(String key, Object response) {
        // Saving under an existing key replaces the earlier JSON, since key is CachedResponse's
        // primary key.
        realm().executeTransaction(realm -> realm.copyToRealmOrUpdate(new CachedResponse(key, gson.toJson(response))));
    }

    private <T> T getResponse(String key, Class<T> type) {
        CachedResponse cached = realm().where(CachedResponse.class).equalTo("key", key).findFirst();
        // Returns null when nothing is cached under the key; otherwise Gson builds a new detached
        // object, not a Realm object.
        return cached == null ? null : gson.fromJson(cached.getJson(), type);
    }
}
