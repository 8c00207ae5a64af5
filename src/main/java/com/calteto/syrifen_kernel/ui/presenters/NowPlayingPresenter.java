/*
 * Drives the now-playing screen's poll, contest, pinned-message and pinned-post panels by issuing
 * ApiManager requests on the io scheduler and delivering results to the attached NowPlayingView on
 * the Android main thread. Poll and contest responses, and the user's own answers, are cached
 * through RealmManager under fixed keys, so the set* methods can later redraw the panels from the
 * cache without a network call. Contest loading falls back to poll loading when no contest is
 * returned, and poll loading falls back to the second poll list when the first is empty. The
 * loadingPoll and loadingContest flags are shared across several request chains, so only one
 * request of each kind runs at a time, and each chain resets its flag before starting the next
 * one. Callers must call terminate when the view goes away so that pending observers stop
 * delivering.
 */
package com.calteto.syrifen_kernel.ui.presenters;

import android.content.Context;

import com.calteto.syrifen_kernel.managers.PreferencesManager;
import com.calteto.syrifen_kernel.managers.RealmManager;
import com.calteto.syrifen_kernel.model.APIResponseContest.APIResponseContestSubscribe;
import com.calteto.syrifen_kernel.model.APIResponsePollInfo.APIResponsePollInfo;
import com.calteto.syrifen_kernel.model.APIResponsePollInfo.Datum;
import com.calteto.syrifen_kernel.model.APIResponsePollInfo.Datum_;
import com.calteto.syrifen_kernel.model.APIResponseQuestMyAnswer.APIResponseGetMyAnswer;
import com.calteto.syrifen_kernel.model.PinMessageResponse;
import com.calteto.syrifen_kernel.model.apiResponseMessage.ApiResponseLastPin;
import com.calteto.syrifen_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.syrifen_kernel.rest.ApiManager;
import com.calteto.syrifen_kernel.rest.requests.RequestActivateUser;
import com.calteto.syrifen_kernel.rest.requests.RequestPinMessages;
import com.calteto.syrifen_kernel.ui.views.NowPlayingView;
import com.calteto.syrifen_kernel.utils.Utils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

/**
 * Every request callback checks hasView before touching the view, because responses can arrive
 * after the view has detached.
 */
public class NowPlayingPresenter extends BasePresenter<NowPlayingView> {

    /**
     * Holds the current poll-list or contest-list subscription; getPollData, getPollDataTwo and
     * getContestData all store into this one field, so only the latest of them is reachable for
     * disposal.
     */
    private DisposableObserver<Response<APIResponsePollInfo>> pollInfoDisposable;
    /**
     * Subscription for the pinned-message request; that request uses no loading flag, so repeated
     * calls simply replace this reference.
     */
    private DisposableObserver<Response<PinMessageResponse>> pinnedMessage;
    /**
     * Shared by the answer fetches, the vote request and both background answer refreshes; each
     * new request overwrites the previous reference.
     */
    private DisposableObserver<Response<APIResponseGetMyAnswer>> pollInfoDisposableLoggedIn;
    private DisposableObserver<Response<String>> userActivate;
    /**
     * Subscription for the contest-entry request made by sendEnterPollContestResponse.
     */
    private DisposableObserver<Response<APIResponseContestSubscribe>> contestInfoDisposableLoggedIn;
    /**
     * Holds only the logout subscription, and is disposed as a whole in terminate.
     */
    private CompositeDisposable mCompositeDisposable;
    /**
     * Re-entry guards: loading covers logout, loadingPoll covers the poll chain and voting,
     * loadingContest covers the contest chain and contest entry, and loadingDjPost covers
     * getMessages. A call that finds its flag set returns without doing anything.
     */
    private boolean loading, loadingPoll, loadingContest, loadingDjPost;
    /**
     * Subscription for the last-pinned-post request made by getMessages.
     */
    private DisposableObserver<Response<ApiResponseLastPin>> djPostDisposableLoggedIn;

    public NowPlayingPresenter() {
        this.mCompositeDisposable = new CompositeDisposable();
    }

    @Override
    void init() {
    }

    /**
     * Disposes each stored observer that exists and is still active, then the composite; once the
     * composite is disposed, RxJava disposes anything added to it later at once, so a logout
     * started after this never delivers.
     */
    @Override
    void terminate() {
        if (pollInfoDisposable != null && !pollInfoDisposable.isDisposed()) {
            pollInfoDisposable.dispose();
        }
        if (pinnedMessage != null && !pinnedMessage.isDisposed()) {
            pinnedMessage.dispose();
        }
        if (pollInfoDisposableLoggedIn != null && !pollInfoDisposableLoggedIn.isDisposed()) {
            pollInfoDisposableLoggedIn.dispose();
        }
        if (contestInfoDisposableLoggedIn != null && !contestInfoDisposableLoggedIn.isDisposed()) {
            contestInfoDisposableLoggedIn.dispose();
        }
        if (djPostDisposableLoggedIn != null && !djPostDisposableLoggedIn.isDisposed()) {
            djPostDisposableLoggedIn.dispose();
        }
        // Disposing rather than clearing leaves the composite unusable, so this presenter instance
        // cannot run logout again after terminate.
        mCompositeDisposable.dispose();
    }

    /**
     * Sends the activation request and shows the loader meanwhile; the response content is not
     * inspected, and success and failure alike only hide the loader.
     */
    public void getUserActivate(final Context context, RequestActivateUser requestActivateUser) {
        if (hasView())
            getView().showLoader();
        userActivate = ApiManager.getUserActivate(context, requestActivateUser)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Response<String>>() {
                    @Override
                    public void onNext(Response<String> response) {

                        if (!hasView())
                            return;

                        getView().hideLoader();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!hasView())
                            return;
                        getView().hideLoader();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Starts the poll chain: fetch list one, cache it as "PollList", then either fetch the user's
     * answers (logged in), show it logged out, or fall back to list two when it is empty.
     */
    public void getPollData(final Context context, final UsersMetadata station, String jwtToken) {
        // A second call while any poll request is in flight is ignored, including one started by
        // sendPollResponse or getUserAnswers.
        if (loadingPoll) return;

        if (hasView())
            getView().showLoader();

        // The flag is set after the loader is shown but before subscribing, so a second call made
        // before this request finishes sees it set.
        loadingPoll = true;
        // Requests with the arguments 1 and 1, where getPollDataTwo uses 2 and 1, and keys the
        // cache differently so the two lists stay separate.
        pollInfoDisposable = ApiManager.getPollInfoLoggedOut(context, station.getAttributes().getStationChatId(), 1, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Response<APIResponsePollInfo>>() {
                    @Override
                    public void onNext(final Response<APIResponsePollInfo> response) {
                        if (!hasView())
                            return;

                        // The flag must be cleared before the chained calls below, because
                        // getPollDataTwo and getUserAnswers both return early while loadingPoll is
                        // true.
                        loadingPoll = false;
                        getView().hideLoader();
                        if (isResponseSuccessful(response)) {
                            Utils.isPollListImplemented = true;
                            // Cached even when the list is empty, so setPollData can later see the
                            // empty list and take the same fallback to list two.
                            RealmManager.realmManager().savePollData(response.body(), "PollList");
                            // Example: an empty data list for list one triggers a network fetch of
                            // list two instead of showing anything for list one.
                            if (response.body().getData().isEmpty()) {
                                getPollDataTwo(context, station);
                                return;
                            }

                            // For a logged-in user, the id of the first poll is turned into a
                            // string and used to fetch that user's saved answers, so the view gets
                            // both at once.
                            if (RealmManager.realmManager().isUserLoggedIn()) {
                                getUserAnswers(context, response.body().getData().get(0).getId() + "",
                                        response.body());
                            } else {
                                getView().setUpPollInfoLoggedOut(response.body());
                            }
                        } else {
                            // A non-successful HTTP response is passed to the view as is, and no
                            // fallback or answer fetch takes place.
                            getView().showError(response);
                        }
                    }

                    // The flag is reset before the view check, so a failure after the view
                    // detached does not leave polls blocked.
                    @Override
                    public void onError(Throwable e) {
                        loadingPoll = false;
                        e.printStackTrace();
                        if (!hasView())
                            return;
                        getView().hideLoader();
                        getView().showNoNetworkError(e);
                    }

                    // onNext returns early without clearing the flag when no view is attached, so
                    // this is where the flag is reset in that case.
                    @Override
                    public void onComplete() {
                        loadingPoll = false;
                    }
                });
    }

    /**
     * Cache-only counterpart of getPollData: it reads the "PollList" entry and does nothing if
     * nothing was cached yet.
     */
    public void setPollData(final Context context) {
        APIResponsePollInfo pollInfo = RealmManager.realmManager().getPollData("PollList");
        if (pollInfo != null) {
            // Mirrors the network path: an empty list one defers to the cached list two.
            if (pollInfo.getData().isEmpty()) {
                setPollDataTwo();
                return;
            }

            // The logged-in branch pairs the cached list with the cached "pollAnswers" entry
            // instead of fetching answers again.
            if (RealmManager.realmManager().isUserLoggedIn())
                setUserAnswer(pollInfo);
            else
                getView().setUpPollInfoLoggedOut(pollInfo);
        }
    }

    /**
     * Cache-only counterpart of getPollDataTwo, reading the "PollListTwo" entry; with no cached
     * entry the view is left unchanged.
     */
    public void setPollDataTwo() {
        APIResponsePollInfo pollInfo = RealmManager.realmManager().getPollData("PollListTwo");
        if (pollInfo != null) {
            // An empty cached list two is the point where the view is told there are no active
            // polls.
            if (pollInfo.getData().isEmpty()) {
                getView().noActivePolls();
            } else {
                getView().setUpLoggedInUser(pollInfo);
            }
        }
    }

    /**
     * Second step of the poll fallback; it is reached from getPollData after that request has
     * cleared loadingPoll, and on its own it follows the same guard rules.
     */
    public void getPollDataTwo(final Context context, final UsersMetadata station) {
        if (loadingPoll) return;

        if (hasView())
            getView().showLoader();

        loadingPoll = true;
        // Same endpoint as list one, with the arguments 2 and 1.
        pollInfoDisposable = ApiManager.getPollInfoLoggedOut(context, station.getAttributes().getStationChatId(), 2, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Response<APIResponsePollInfo>>() {
                    @Override
                    public void onNext(final Response<APIResponsePollInfo> response) {
                        if (!hasView())
                            return;

                        loadingPoll = false;
                        getView().hideLoader();
                        if (isResponseSuccessful(response)) {
                            // Saved under "PollListTwo" before branching, so setPollDataTwo can
                            // replay either the empty or the filled outcome.
                            RealmManager.realmManager().savePollData(response.body(), "PollListTwo");
                            if (response.body().getData().isEmpty()) {
                                getView().noActivePolls();
                            } else {
                                getView().setUpLoggedInUser(response.body());
                            }
                        } else {
                            getView().showError(response);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingPoll = false;
                        e.printStackTrace();
                        if (!hasView())
                            return;
                        getView().hideLoader();
                        getView().showNoNetworkError(e);
                    }

                    @Override
                    public void onComplete() {
                        loadingPoll = false;
                    }
                });
    }

    /**
     * Cache-only counterpart of getContestData that works on an already loaded contest response;
     * unlike the poll set* methods it returns at once when no view is attached.
     */
    public void setContestDataLocal(final Context context, APIResponsePollInfo pollInfoResponse) {
        if (!hasView())
            return;

        // With no contest, it reports no active polls and then falls through to the cached poll
        // lists, matching the network fallback to getPollData.
        if (pollInfoResponse.getData().isEmpty()) {
            getView().noActivePolls();
            setPollData(context);
            return;
        }

        if (RealmManager.realmManager().isUserLoggedIn()) {
            // Only contests whose first entry has questions look up the cached "ContestAnswer"
            // entry; otherwise the view gets a null answer and -1 as the selected option.
            if (pollInfoResponse.getData().get(0).getAttributes().hasQuestions())
                setContestUserAnswers(pollInfoResponse);
            else {
                getView().setUpContestLoggedInUser(null, pollInfoResponse, -1);
            }
        } else {
            // Logged-out users see the contest only when the first entry's state is 1; for any
            // other state no view call is made.
            if (pollInfoResponse.getData().get(0).getAttributes().getState() == 1) {
                getView().setUpContestInfoLoggedOut(pollInfoResponse);
            }
        }
    }

    /**
     * Starts the contest chain: fetch contests, cache them as "contestList", then show them, fetch
     * the user's contest answers, or fall back to the poll chain when none exist.
     */
    public void getContestData(final Context context, final UsersMetadata station, String jwtToken) {
        if (loadingContest) return;

        if (hasView())
            getView().showLoader();

        loadingContest = true;
        // Stored in the same field as the poll-list requests, so a poll fetch started later
        // replaces this reference.
        pollInfoDisposable = ApiManager.getContestInfoLoggedOut(context, station.getAttributes().getStationChatId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Response<APIResponsePollInfo>>() {
                    @Override
                    public void onNext(final Response<APIResponsePollInfo> pollInfoResponse) {
                        if (!hasView())
                            return;

                        // Cleared before chaining because getContestUserAnswers returns early
                        // while loadingContest is true; getPollData uses the separate loadingPoll
                        // flag.
                        loadingContest = false;
                        getView().hideLoader();
                        if (isResponseSuccessful(pollInfoResponse)) {
                            // The response is cached before the emptiness check, so an empty
                            // contest list is remembered as well.
                            RealmManager.realmManager().savePollData(pollInfoResponse.body(), "contestList");
                            // An empty contest list shows no active polls first and then starts
                            // the poll chain, which may replace that state with poll data.
                            if (pollInfoResponse.body().getData().isEmpty()) {
                                getView().noActivePolls();
                                getPollData(context, station, jwtToken);
                                return;
                            }

                            // Global flag set once a successful, non-empty contest list arrives;
                            // nothing in this class resets it.
                            Utils.isContestImplemented = true;

                            if (RealmManager.realmManager().isUserLoggedIn()) {
                                // The answer lookup uses the id of the poll related to the first
                                // contest entry, not the contest's own id.
                                if (pollInfoResponse.body().getData().get(0).getAttributes().hasQuestions())
                                    getContestUserAnswers(context, pollInfoResponse.body().getData().get(0).getRelations().getPoll().getData().getId() + "",
                                            pollInfoResponse.body());
                                else {
                                    getView().setUpContestLoggedInUser(null, pollInfoResponse.body(), -1);
                                }
                            } else {
                                // Same state check as setContestDataLocal: only state 1 is shown
                                // to logged-out users.
                                if (pollInfoResponse.body().getData().get(0).getAttributes().getState() == 1) {
                                    getView().setUpContestInfoLoggedOut(pollInfoResponse.body());
                                }
                            }
                        } else {
                            getView().showError(pollInfoResponse);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingContest = false;
                        e.printStackTrace();
                        if (!hasView())
                            return;
                        getView().hideLoader();
                        getView().showNoNetworkError(e);
                    }

                    @Override
                    public void onComplete() {
                        loadingContest = false;
                    }
                });
    }

    /**
     * Combines a cached poll list with the cached "pollAnswers" entry, which getUserAnswers and
     * getUserAnswersBackground keep up to date; no view check is made here.
     */
    private void setUserAnswer(final APIResponsePollInfo body) {
        APIResponseGetMyAnswer apiResponseGetMyAnswer = RealmManager.realmManager().getPollsAnswer("pollAnswers");
        getView().setUpLoggedInUser(apiResponseGetMyAnswer, body);
    }

    /**
     * Fetches the logged-in user's answers for one poll, caches them and shows them with the poll
     * list; it shares loadingPoll with the poll-list requests.
     */
    private void getUserAnswers(final Context context, final String pollId, final APIResponsePollInfo body) {
        if (loadingPoll) return;

        if (hasView())
            getView().showLoader();

        loadingPoll = true;
        // This endpoint receives the stored token prefixed with "JWT ", whereas voteOnPoll and
        // enterContest receive the bare token.
        pollInfoDisposableLoggedIn = ApiManager.getPollInfoLoggedIn(context, "JWT " + RealmManager.realmManager().getUserMeta().getJwt(), pollId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Response<APIResponseGetMyAnswer>>() {
                    @Override
                    public void onNext(final Response<APIResponseGetMyAnswer> myAnswerResponse) {
                        if (!hasView())
                            return;

                        // Cleared before the result is handled, so a vote can be sent as soon as
                        // the answers are displayed.
                        loadingPoll = false;
                        getView().hideLoader();
                        if (isResponseSuccessful(myAnswerResponse)) {
                            RealmManager.realmManager().savePollUserAnswer(myAnswerResponse.body(), "pollAnswers");
                            getView().setUpLoggedInUser(myAnswerResponse.body(), body);
                        } else {
                            getView().showError(myAnswerResponse);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingPoll = false;
                        e.printStackTrace();
                        if (!hasView())
                            return;
                        getView().hideLoader();
                        getView().showNoNetworkError(e);
                    }

                    @Override
                    public void onComplete() {
                        loadingPoll = false;
                    }
                });
    }

    /**
     * Contest counterpart of setUserAnswer: it reads the "ContestAnswer" cache and passes -1 as
     * the selected option, the same value used when no option was just chosen.
     */
    private void setContestUserAnswers(final APIResponsePollInfo body) {
        APIResponseGetMyAnswer apiResponseGetMyAnswer = RealmManager.realmManager().getPollsAnswer("ContestAnswer");
        getView().setUpContestLoggedInUser(apiResponseGetMyAnswer, body, -1);
    }

    /**
     * Fetches the user's answers for the poll behind a contest, guarded by loadingContest rather
     * than loadingPoll, so it can run alongside a poll request.
     */
    private void getContestUserAnswers(final Context context, final String pollId, final APIResponsePollInfo body) {
        if (loadingContest) return;

        if (hasView())
            getView().showLoader();

        loadingContest = true;
        // Writes to the same field as getUserAnswers, so only whichever answer request started
        // last can be disposed by terminate.
        pollInfoDisposableLoggedIn = ApiManager.getPollInfoLoggedIn(context, "JWT " + RealmManager.realmManager().getUserMeta().getJwt(), pollId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Response<APIResponseGetMyAnswer>>() {
                    @Override
                    public void onNext(final Response<APIResponseGetMyAnswer> myAnswerResponse) {
                        if (!hasView())
                            return;

                        loadingContest = false;
                        getView().hideLoader();
                        // Only a successful response updates the cache and the view; any other
                        // HTTP response just hides the loader.
                        if (isResponseSuccessful(myAnswerResponse)) {
                            RealmManager.realmManager().savePollUserAnswer(myAnswerResponse.body(), "ContestAnswer");
                            getView().setUpContestLoggedInUser(myAnswerResponse.body(), body, -1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingContest = false;
                        e.printStackTrace();
                        if (!hasView())
                            return;
                        getView().hideLoader();
                        getView().showNoNetworkError(e);
                    }

                    @Override
                    public void onComplete() {
                        loadingContest = false;
                    }
                });
    }

    /**
     * Submits the chosen option; the poll id comes from the option itself, and the list in body
     * decides whether the result is shown as a contest or a poll.
     */
    public void sendPollResponse(Context context, Datum_ option, APIResponsePollInfo body, String jwtToken) {
        if (loadingPoll) return;

        if (hasView())
            getView().showLoader();

        // Voting shares loadingPoll with every poll fetch, so a tap while a poll list or answer
        // request is in flight is dropped.
        loadingPoll = true;
        // Uses the bare stored token with the option id and its poll id; the jwtToken parameter is
        // not used.
        pollInfoDisposableLoggedIn = ApiManager.voteOnPoll(context, RealmManager.realmManager().getUserMeta().getJwt(),
                option.getId(), option.getAttributes().getPollId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Response<APIResponseGetMyAnswer>>() {
                    @Override
                    public void onNext(final Response<APIResponseGetMyAnswer> myAnswerResponse) {
                        if (!hasView())
                            return;

                        loadingPoll = false;
                        getView().hideLoader();
                        if (isResponseSuccessful(myAnswerResponse)) {
                            // Checks only the type of the first entry; "contest" routes to the
                            // contest view with the chosen option id, and anything else goes to
                            // the poll view.
                            if (body.getData().get(0).getType().equals("contest")) {
                                getView().setUpContestLoggedInUser(myAnswerResponse.body(), body, option.getId());
                                // The view is updated right away from the vote response, and the
                                // answer cache is then refreshed in the background so the
                                // cache-only set* methods show the vote later.
                                getContestUserAnswersBackground(context, String.valueOf(body.getData().get(0).getRelations().getPoll().getData().getId()), body);
                            } else {
                                getView().setUpLoggedInUser(myAnswerResponse.body(), body);
                                // The poll refresh uses the first poll's own id, while the contest
                                // refresh above uses the id of the poll related to the contest.
                                getUserAnswersBackground(context, body.getData().get(0).getId() + "");
                            }
                        } else {
                            getView().showError(myAnswerResponse);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingPoll = false;
                        e.printStackTrace();
                        if (!hasView())
                            return;
                        getView().hideLoader();
                        getView().showNoNetworkError(e);
                    }

                    @Override
                    public void onComplete() {
                        loadingPoll = false;
                    }
                });
    }

    /**
     * Fetches pinned messages for a station without a loader or loading flag; on success they are
     * cached per station id, and the view is notified only if one is attached.
     */
    public void getPinnedMessages(final Context context, final String station_id) {
        pinnedMessage = ApiManager.pinnedMessage(context, new RequestPinMessages(station_id))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<Response<PinMessageResponse>>() {
                    @Override
                    public void onNext(final Response<PinMessageResponse> pinMessageResponse) {
                        // Non-successful responses are ignored, and so are errors, so the view
                        // sees no change in either case.
                        if (isResponseSuccessful(pinMessageResponse)) {
                            RealmManager.realmManager().savePinMessage(pinMessageResponse.body(), station_id);
                            Utils.isPinnedMessageImplemented = true;
                            if (getView() != null) {
                                getView().onPinnedMessage(pinMessageResponse.body());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Enters the user into a contest and then reloads the contest list so the view reflects the
     * entry; the Datum id is what is sent.
     */
    public void sendEnterPollContestResponse(Context context, Datum data,
                                             APIResponsePollInfo body, UsersMetadata station, String jwtToken) {
        if (loadingContest) return;

        if (hasView())
            getView().showLoader();

        loadingContest = true;

        // A missing user record ends the call before any request is made, and the flag and loader
        // are reset here because no callback will run to reset them.
        if (RealmManager.realmManager().getUserMeta() == null) {
            loadingContest = false;
            if (hasView())
                getView().hideLoader();
            return;
        }

        // The bare stored token is passed, as for voting.
        contestInfoDisposableLoggedIn = ApiManager.enterContest(context, RealmManager.realmManager().getUserMeta().getJwt(),
                data.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Response<APIResponseContestSubscribe>>() {
                    @Override
                    public void onNext(final Response<APIResponseContestSubscribe> myAnswerResponse) {
                        if (!hasView())
                            return;

                        // Must be cleared before getContestData below, which returns at once while
                        // loadingContest is true.
                        loadingContest = false;
                        getView().hideLoader();
                        if (isResponseSuccessful(myAnswerResponse)) {
                            // Passes null for the token, which getContestData does not use.
                            getContestData(context, station, null);
                        } else {
                            getView().showError(myAnswerResponse);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingContest = false;
                        e.printStackTrace();
                        if (!hasView())
                            return;
                        getView().hideLoader();
                        getView().showNoNetworkError(e);
                    }

                    @Override
                    public void onComplete() {
                        loadingContest = false;
                    }
                });

    }

    /**
     * Loads the last pinned post for a room; unlike the other loaders, the request is started only
     * when a view is attached, and with no view nothing happens and the flag stays clear.
     */
    public void getMessages(final Context context, String roomId) {

        if (loadingDjPost) return;

        if (hasView()) {
            getView().showLoader();

            loadingDjPost = true;
            djPostDisposableLoggedIn = ApiManager.getLastPin(context, roomId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<Response<ApiResponseLastPin>>() {
                        @Override
                        public void onNext(final Response<ApiResponseLastPin> messages) {
                            if (!hasView())
                                return;

                            // The view is captured once, so the success and error branches and the
                            // final hideLoader all go to the same instance.
                            final NowPlayingView view = getView();
                            loadingDjPost = false;

                            if (isResponseSuccessful(messages)) {
                                ApiResponseLastPin body = messages.body();
                                if (body != null) {
                                    if (body.getData() != null && body.getData().getAttr() != null) {

                                        view.onDJPostLoaded(body.getData().getAttr().getMessage());
                                    }
                                }
                            }else{
                                view.showError(messages);
                            }

                            // The loader is hidden after the result or the error is delivered, and
                            // also when a successful body has no data or no attributes, in which
                            // case nothing else is shown.
                            view.hideLoader();
                        }

                        // The flag is reset whether or not a view is attached, so a later call can
                        // retry.
                        @Override
                        public void onError(Throwable e) {
                            loadingDjPost = false;
                            if (hasView()) {
                                final NowPlayingView view = getView();
                                view.hideLoader();
                                view.showNoNetworkError(e);
                            }
                        }

                        @Override
                        public void onComplete() {
                            loadingDjPost = false;
                        }
                    });
        }
    }

    /**
     * Sends a logout request with the device's FCM token; it runs only when no logout is pending
     * and a view is attached, and its outcome is not reported to the view.
     */
    public void logout(Context context, final String token) {
        if (!loading && hasView()) {
            loading = true;

            // Sent as a one-entry map under the key "fcmToken"; the value is whatever
            // PreferencesManager returns.
            Map<String, String> fcmToken = new HashMap<>();
            fcmToken.put("fcmToken", PreferencesManager.getFcmToken(context));

            // Added to the composite so terminate disposes it along with the other requests.
            mCompositeDisposable.add(ApiManager.logout(context, token, fcmToken)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableObserver<Response>() {
                        @Override
                        public void onNext(final Response response) {
                            loading = false;
                        }

                        @Override
                        public void onError(Throwable e) {
                            loading = false;
                        }

                        @Override
                        public void onComplete() {
                            loading = false;
                        }
                    }));
        }
    }

    /**
     * Refreshes the "pollAnswers" cache after a vote without showing a loader; errors are ignored,
     * and the visible result has already come from the vote response.
     */
    private void getUserAnswersBackground(final Context context, final String pollId) {
        pollInfoDisposableLoggedIn = ApiManager.getPollInfoLoggedIn(context, "JWT " + RealmManager.realmManager().getUserMeta().getJwt(), pollId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Response<APIResponseGetMyAnswer>>() {
                    @Override
                    public void onNext(final Response<APIResponseGetMyAnswer> myAnswerResponse) {
                        if (!hasView())
                            return;

                        // Hides the loader and clears loadingPoll again, although sendPollResponse
                        // already did both before starting this request.
                        loadingPoll = false;
                        getView().hideLoader();
                        if (isResponseSuccessful(myAnswerResponse)) {
                            RealmManager.realmManager().savePollUserAnswer(myAnswerResponse.body(), "pollAnswers");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Refreshes the "ContestAnswer" cache after a contest vote; body is not used, and the view is
     * never touched, so no view check is needed.
     */
    private void getContestUserAnswersBackground(final Context context, final String pollId, final APIResponsePollInfo body) {
        pollInfoDisposableLoggedIn = ApiManager.getPollInfoLoggedIn(context, "JWT " + RealmManager.realmManager().getUserMeta().getJwt(), pollId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Response<APIResponseGetMyAnswer>>() {
                    @Override
                    public void onNext(final Response<APIResponseGetMyAnswer> myAnswerResponse) {
                        // Only a successful response overwrites the cache; on failure the
                        // previously cached contest answers stay in place.
                        if (isResponseSuccessful(myAnswerResponse)) {
                            RealmManager.realmManager().savePollUserAnswer(myAnswerResponse.body(), "ContestAnswer");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
