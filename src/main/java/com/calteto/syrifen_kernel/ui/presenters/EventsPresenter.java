/*
 * Fetches a genre's events on an io thread and delivers them on the main thread to the bound
 * EventsView, with showLoader before the request and hideLoader after it. terminate disposes the
 * subscription, so unbinding stops a pending request from calling back.
 */
package com.calteto.syrifen_kernel.ui.presenters;

import android.content.Context;

import com.calteto.syrifen_kernel.model.apiResponseEventsList.Event;
import com.calteto.syrifen_kernel.rest.ApiManager;
import com.calteto.syrifen_kernel.ui.views.BaseView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class EventsPresenter extends BasePresenter<EventsPresenter.EventsView> {

    public interface EventsView extends BaseView {
        void onEventsLoaded(List<Event> events);
    }

    /**
     * Holds the subscription from the most recent getEvents call.
     */
    private Disposable eventsDisposable;

    @Override
    void init() {
    }

    @Override
    void terminate() {
        if (eventsDisposable != null) {
            eventsDisposable.dispose();
        }
    }

    public void getEvents(Context context, String genre) {
        if (hasView())
            getView().showLoader();

        // ApiManager.getEvents must return an Rx source that emits a Retrofit Response whose body
        // has getData.
        eventsDisposable = ApiManager.getEvents(context, genre)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // The view may have been unbound between request and reply; the result is then
                    // dropped without touching the view.
                    if (!hasView())
                        return;
                    getView().hideLoader();
                    if (isResponseSuccessful(response)) {
                        getView().onEventsLoaded(response.body().getData());
                    } else {
                        // A non-2xx reply or a null body is shown as an HTTP error, while a thrown
                        // exception is reported as no network.
                        getView().showError(response);
                    }
                }, e -> {
                    if (!hasView())
                        return;
                    getView().hideLoader();
                    getView().showNoNetworkError(e);
                });
    }
}
