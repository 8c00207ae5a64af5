/*
 * Turns each API call into a cold RxJava Observable that Retrofit builds from the Service
 * interface, with Gson mapping JSON bodies to the model classes. The Service is created lazily for
 * the current base URL and rebuilt if that URL changes, so setting syrifen.api redirects later
 * calls. Each body is wrapped in Response, so HTTP error codes arrive through onNext with
 * isSuccessful false, and only network or parsing failures reach onError. Nothing is sent until a
 * caller subscribes.
 */
package com.calteto.syrifen_kernel.rest;

import android.content.Context;

import com.calteto.syrifen_kernel.LibCore;
import com.calteto.syrifen_kernel.model.ApiResponseList;
import com.calteto.syrifen_kernel.model.PinMessageResponse;
import com.calteto.syrifen_kernel.model.APIResponseContest.APIResponseContestSubscribe;
import com.calteto.syrifen_kernel.model.APIResponsePollInfo.APIResponsePollInfo;
import com.calteto.syrifen_kernel.model.APIResponseQuestMyAnswer.APIResponseGetMyAnswer;
import com.calteto.syrifen_kernel.model.apiResponseEventsList.Event;
import com.calteto.syrifen_kernel.model.apiResponseMessage.ApiResponseLastPin;
import com.calteto.syrifen_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.syrifen_kernel.rest.requests.RequestActivateUser;
import com.calteto.syrifen_kernel.rest.requests.RequestPinMessages;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The station API. Signed-in calls send "JWT " + the user's token as Authorization.
 */
public class ApiManager {

    /**
     * Retrofit implements this interface; each path is resolved against the base URL, which is why
     * baseUrl always ends with "/".
     */
    interface Service {
        @GET("stations")
        Observable<Response<ApiResponseList<UsersMetadata>>> stations(@Query("stationGroup") String stationGroup);

        @GET("events")
        Observable<Response<ApiResponseList<Event>>> events(@Query("genre") String genre);

        @POST("users/activate")
        Observable<Response<String>> activate(@Body RequestActivateUser request);

        /**
         * The map is sent as the JSON body, one field per entry.
         */
        @POST("users/logout")
        Observable<Response<Void>> logout(@Header("Authorization") String authorization, @Body Map<String, String> fcmToken);

        /**
         * list and page are passed through unchanged as query parameters, e.g. page 2 adds page=2
         * to the URL.
         */
        @GET("polls")
        Observable<Response<APIResponsePollInfo>> polls(@Query("chatId") String chatId, @Query("list") int list, @Query("page") int page);

        @GET("contests")
        Observable<Response<APIResponsePollInfo>> contests(@Query("chatId") String chatId);

        /**
         * Takes the whole Authorization value, so its caller adds the "JWT " prefix itself; pollId
         * is a String here but an int in vote.
         */
        @GET("polls/{pollId}/answer")
        Observable<Response<APIResponseGetMyAnswer>> answer(@Header("Authorization") String authorization, @Path("pollId") String pollId);

        /**
         * Both ids fill path segments, e.g. poll 3 and option 9 post to polls/3/vote/9.
         */
        @POST("polls/{pollId}/vote/{optionId}")
        Observable<Response<APIResponseGetMyAnswer>> vote(@Header("Authorization") String authorization, @Path("pollId") int pollId, @Path("optionId") int optionId);

        @POST("contests/{contestId}/entries")
        Observable<Response<APIResponseContestSubscribe>> enter(@Header("Authorization") String authorization, @Path("contestId") int contestId);

        /**
         * Sends the station id in the JSON body, not in the path.
         */
        @POST("messages/pinned")
        Observable<Response<PinMessageResponse>> pinned(@Body RequestPinMessages request);

        @GET("rooms/{roomId}/lastpin")
        Observable<Response<ApiResponseLastPin>> lastPin(@Path("roomId") String roomId);
    }

    /**
     * The system property syrifen.api when set, else LibCore's end point; always ends with "/".
     */
    public static String baseUrl() {
        // The default argument is evaluated even when the property is set, so initCore must have
        // run first or this throws NullPointerException.
        String url = System.getProperty("syrifen.api", LibCore.getCore().getApiEndPoint());
        // Retrofit rejects a base URL whose path doesn't end in "/"; e.g. "api/v1" becomes
        // "api/v1/", so relative paths like "stations" land under v1.
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * Shared cache of the built Service and the URL it was built for, guarded by service()'s lock.
     */
    private static Service service;
    private static String serviceUrl;

    /**
     * Built once per base URL.
     */
    private static synchronized Service service() {
        String url = baseUrl();
        // A changed URL, such as syrifen.api set after the first call, rebuilds the Service; an
        // equal URL reuses the existing one.
        if (!url.equals(serviceUrl)) {
            service = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(Service.class);
            serviceUrl = url;
        }
        return service;
    }

    public static Observable<Response<ApiResponseList<UsersMetadata>>> getStations(Context context, String stationGroup) {
        return service().stations(stationGroup);
    }

    public static Observable<Response<ApiResponseList<Event>>> getEvents(Context context, String genre) {
        return service().events(genre);
    }

    public static Observable<Response<String>> getUserActivate(Context context, RequestActivateUser request) {
        return service().activate(request);
    }

    public static Observable<Response<Void>> logout(Context context, String jwt, Map<String, String> fcmToken) {
        // Puts the "JWT " scheme word before the token, so a token abc is sent as "JWT abc".
        return service().logout("JWT " + jwt, fcmToken);
    }

    public static Observable<Response<APIResponsePollInfo>> getPollInfoLoggedOut(Context context, String chatId, int list, int page) {
        return service().polls(chatId, list, page);
    }

    public static Observable<Response<APIResponsePollInfo>> getContestInfoLoggedOut(Context context, String chatId) {
        return service().contests(chatId);
    }

    /**
     * Unlike voteOnPoll and enterContest, this passes authorization through as given, so it must
     * already include the "JWT " prefix.
     */
    public static Observable<Response<APIResponseGetMyAnswer>> getPollInfoLoggedIn(Context context, String authorization, String pollId) {
        return service().answer(authorization, pollId);
    }

    public static Observable<Response<APIResponseGetMyAnswer>> voteOnPoll(Context context, String jwt, int optionId, int pollId) {
        // Takes optionId before pollId but hands them to the service as pollId, optionId, so
        // callers follow this method's order.
        return service().vote("JWT " + jwt, pollId, optionId);
    }

    public static Observable<Response<APIResponseContestSubscribe>> enterContest(Context context, String jwt, int contestId) {
        return service().enter("JWT " + jwt, contestId);
    }

    public static Observable<Response<PinMessageResponse>> pinnedMessage(Context context, RequestPinMessages request) {
        return service().pinned(request);
    }

    public static Observable<Response<ApiResponseLastPin>> getLastPin(Context context, String roomId) {
        return service().lastPin(roomId);
    }
}
