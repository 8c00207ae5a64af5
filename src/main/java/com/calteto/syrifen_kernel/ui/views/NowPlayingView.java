/*
 * Callbacks through which the now-playing presenter delivers poll or contest data, for logged-in
 * or logged-out users and with the user's answer where known, plus the pinned message and the DJ
 * post. HomeFragment treats a votedId of -1 as no vote and then falls back to the answer.
 */
package com.calteto.syrifen_kernel.ui.views;

import com.calteto.syrifen_kernel.model.PinMessageResponse;
import com.calteto.syrifen_kernel.model.APIResponsePollInfo.APIResponsePollInfo;
import com.calteto.syrifen_kernel.model.APIResponseQuestMyAnswer.APIResponseGetMyAnswer;

public interface NowPlayingView extends BaseView {
    void setUpPollInfoLoggedOut(APIResponsePollInfo pollInfo);

    void setUpLoggedInUser(APIResponsePollInfo pollInfo);

    void setUpLoggedInUser(APIResponseGetMyAnswer answer, APIResponsePollInfo pollInfo);

    void setUpContestLoggedInUser(APIResponseGetMyAnswer answer, APIResponsePollInfo contestInfo, int votedId);

    void setUpContestInfoLoggedOut(APIResponsePollInfo contestInfo);

    void noActivePolls();

    void onPinnedMessage(PinMessageResponse pinMessage);

    void onDJPostLoaded(String message);
}
