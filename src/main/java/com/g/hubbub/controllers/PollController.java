/*
 * Answers and deletes polls on the server, each through one queued Retrofit call whose outcome
 * goes to a PollListener. Both operations pass the parsed CreatePollModel to onSuccess. A
 * successful delete then also calls onDeleted, so one delete produces two callbacks, while an
 * answer produces only onSuccess.
 */
package com.g.hubbub.controllers;

import com.g.hubbub.retrofit.RetrofitHelper;
import com.g.hubbub.retrofit.model.polls.CreatePollModel;

/**
 * Polls on the server.
 */
public class PollController {

    private static final String TAG = "PollController";
    private static PollController instance;

    public interface PollListener {
        void onSuccess(CreatePollModel createPollModel);

        void onDeleted();

        void onError();
    }

    /**
     * Lazily created shared instance; synchronized against concurrent first calls.
     */
    public static synchronized PollController getInstance() {
        if (instance == null) {
            instance = new PollController();
        }
        return instance;
    }

    // the user's answer to a poll
    public final void answerPoll(String pollId, String answer, String authKey, String userId, final PollListener listener) {
        // The argument order is pollId, answer, authKey, userId, with the auth key before the user
        // id, as the API interface takes them.
        RetrofitHelper.getApiInterface().answerPoll(pollId, answer, authKey, userId)
                .enqueue(new RetrofitHelper.ResultCallback<CreatePollModel>() {
                    @Override
                    public void onResult(CreatePollModel body) {
                        listener.onSuccess(body);
                    }

                    @Override
                    public void onFailed() {
                        listener.onError();
                    }
                });
    }

    public final void deletePoll(String pollId, String authKey, String userId, final PollListener listener) {
        RetrofitHelper.getApiInterface().deletePoll(pollId, authKey, userId)
                .enqueue(new RetrofitHelper.ResultCallback<CreatePollModel>() {
                    @Override
                    public void onResult(CreatePollModel body) {
                        // onSuccess runs first with the response body, then onDeleted; a failure
                        // calls only onError.
                        listener.onSuccess(body);
                        listener.onDeleted();
                    }

                    @Override
                    public void onFailed() {
                        listener.onError();
                    }
                });
    }
}
