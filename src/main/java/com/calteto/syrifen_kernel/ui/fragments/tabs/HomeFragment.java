/*
 * The home tab for the station stored as the user's metadata. onViewCreated binds a fresh
 * NowPlayingPresenter and opens the shared chat socket once. It then picks a poll source by the
 * Utils flags: contest data read from Realm, the presenter's poll data, or a contest request for
 * the station. It uses a stored pinned message or fetches one, and it always requests chat
 * messages. The presenter answers through the NowPlayingView methods, which all lead into showPoll
 * or set a text view. Without stored station metadata nothing is requested.
 */
package com.calteto.syrifen_kernel.ui.fragments.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calteto.syrifen_kernel.R;
import com.calteto.syrifen_kernel.managers.RealmManager;
import com.calteto.syrifen_kernel.model.PinMessageResponse;
import com.calteto.syrifen_kernel.model.APIResponsePollInfo.APIResponsePollInfo;
import com.calteto.syrifen_kernel.model.APIResponsePollInfo.Datum;
import com.calteto.syrifen_kernel.model.APIResponsePollInfo.Datum_;
import com.calteto.syrifen_kernel.model.APIResponseQuestMyAnswer.APIResponseGetMyAnswer;
import com.calteto.syrifen_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.syrifen_kernel.ui.fragments.BaseFragment;
import com.calteto.syrifen_kernel.ui.presenters.NowPlayingPresenter;
import com.calteto.syrifen_kernel.ui.views.NowPlayingView;
import com.calteto.syrifen_kernel.utils.ChatSocketHelper;
import com.calteto.syrifen_kernel.utils.Utils;

/**
 * The current station's pinned message, DJ post, and its contest or poll, which a signed-in user
 * can vote in or enter.
 */
public class HomeFragment extends BaseFragment implements NowPlayingView {

    /**
     * The station chat's socket, opened once and kept while the app runs.
     */
    public static ChatSocketHelper mChatSocketHelper;

    /**
     * Package-private and created again in each onViewCreated, so every view gets a new presenter,
     * which onDestroyView unbinds.
     */
    NowPlayingPresenter presenter;
    private UsersMetadata station;
    private TextView pinnedMessage, djPost, pollTitle;
    private LinearLayout pollOptions;
    private Button enterContest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        pinnedMessage = view.findViewById(R.id.pinned_message);
        djPost = view.findViewById(R.id.dj_post);
        pollTitle = view.findViewById(R.id.poll_title);
        pollOptions = view.findViewById(R.id.poll_options);
        enterContest = view.findViewById(R.id.enter_contest);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        presenter = new NowPlayingPresenter();
        presenter.bindView(this);
        RealmManager realmManager = RealmManager.realmManager();
        // This station supplies the chat id, the contest request and the pinned-message lookup
        // below.
        station = realmManager.getUserMetaData();
        if (station == null)
            return;

        String chatId = station.getAttributes().getStationChatId();
        // The field is static and created only when null, so the socket opened by the first view
        // that has a station serves every later view.
        if (mChatSocketHelper == null) {
            mChatSocketHelper = new ChatSocketHelper(chatId);
        }

        // The contest flag is checked before the poll flag; with neither set, contest data is
        // requested for the station with a null third argument.
        if (Utils.isContestImplemented) {
            presenter.setContestDataLocal(requireContext(), realmManager.getPollData("contestList"));
        } else if (Utils.isPollListImplemented) {
            presenter.setPollData(requireContext());
        } else {
            presenter.getContestData(requireContext(), station, null);
        }

        // A pinned message is read from Realm only when the flag is set; when the flag is unset or
        // nothing is found, the presenter fetches one.
        PinMessageResponse pin = Utils.isPinnedMessageImplemented ? realmManager.getPinMessage(station.getId()) : null;
        if (pin != null) {
            onPinnedMessage(pin);
        } else {
            presenter.getPinnedMessages(requireContext(), station.getId());
        }
        // Chat messages are requested whatever the flags above are.
        presenter.getMessages(requireContext(), chatId);
    }

    @Override
    public void onDestroyView() {
        presenter.unbindView();
        super.onDestroyView();
    }

    /**
     * Shows the first poll or contest of the answer with its poll's options; the option the user
     * chose is marked.
     */
    private void showPoll(APIResponsePollInfo body, int chosenOptionId) {
        // Assumes a non-empty data list; an empty list throws IndexOutOfBoundsException here.
        Datum first = body.getData().get(0);
        boolean contest = "contest".equals(first.getType());
        // A contest reaches its poll through relations, so its options are matched by that poll's
        // id; a plain poll's options use the poll's own id.
        int pollId = contest ? first.getRelations().getPoll().getData().getId() : first.getId();
        boolean loggedIn = RealmManager.realmManager().isUserLoggedIn();
        pollTitle.setText(first.getAttributes().getTitle());
        pollOptions.removeAllViews();
        // included may hold options of several polls, and only those whose pollId equals the
        // chosen id become buttons; with id 12, options of poll 13 are skipped.
        for (Datum_ option : body.getIncluded()) {
            if (option.getAttributes().getPollId() != pollId)
                continue;
            Button button = new Button(requireContext());
            // Callers pass -1 when nothing is chosen, so no option gets the check mark unless one
            // has id -1.
            button.setText((option.getId() == chosenOptionId ? "✓ " : "") + option.getAttributes().getText());
            // Logged-out users see the options but can't tap them.
            button.setEnabled(loggedIn);
            button.setOnClickListener(v -> presenter.sendPollResponse(requireContext(), option, body, null));
            pollOptions.addView(button);
        }
        enterContest.setVisibility(contest && loggedIn ? View.VISIBLE : View.GONE);
        // The listener is set even when the button is hidden; a button set to GONE gets no clicks.
        enterContest.setOnClickListener(v -> presenter.sendEnterPollContestResponse(requireContext(), first, body, station, null));
    }

    /**
     * Gives -1, meaning no choice, when the user has no stored answer.
     */
    private static int chosenOption(APIResponseGetMyAnswer answer) {
        return answer == null ? -1 : answer.getOptionId();
    }

    @Override
    public void setUpPollInfoLoggedOut(APIResponsePollInfo pollInfo) {
        showPoll(pollInfo, -1);
    }

    @Override
    public void setUpLoggedInUser(APIResponsePollInfo pollInfo) {
        showPoll(pollInfo, -1);
    }

    @Override
    public void setUpLoggedInUser(APIResponseGetMyAnswer answer, APIResponsePollInfo pollInfo) {
        showPoll(pollInfo, chosenOption(answer));
    }

    @Override
    public void setUpContestLoggedInUser(APIResponseGetMyAnswer answer, APIResponsePollInfo contestInfo, int votedId) {
        // A votedId other than -1 takes precedence over the stored answer.
        showPoll(contestInfo, votedId != -1 ? votedId : chosenOption(answer));
    }

    @Override
    public void setUpContestInfoLoggedOut(APIResponsePollInfo contestInfo) {
        showPoll(contestInfo, -1);
    }

    @Override
    public void noActivePolls() {
        // Clears buttons left from an earlier poll so they can no longer be tapped.
        pollTitle.setText(R.string.no_active_polls);
        pollOptions.removeAllViews();
        enterContest.setVisibility(View.GONE);
    }

    @Override
    public void onPinnedMessage(PinMessageResponse pinMessage) {
        pinnedMessage.setText(pinMessage.getMessage());
    }

    @Override
    public void onDJPostLoaded(String message) {
        djPost.setText(message);
    }
}
