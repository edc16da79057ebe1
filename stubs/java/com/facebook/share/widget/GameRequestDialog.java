/*
 * Stand-in for Facebook's game request dialog: keeps the request shown, and ends as
 * GameRequestDialog.outcome says (the recipients a run sets, its error, else cancelled).
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.DialogOutcome;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.List;

public class GameRequestDialog {
    public static final DialogOutcome<List<String>> outcome = new DialogOutcome<>();
    public static GameRequestContent shown;
    private static final int REQUEST_CODE = 0xFB03;
    private final Activity activity;
    private CallbackManager callbackManager;
    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callbackManager = callbackManager;
        this.callback = callback;
    }

    /**
     * Here registerCallback must come first, since open registers with the callback manager, which
     * is null until then; the SDK's dialog shows without a callback.
     */
    public void show(GameRequestContent content) {
        shown = content;
        outcome.open(activity, REQUEST_CODE, callbackManager, callback, Result::new);
    }

    public static class Result {
        private final List<String> recipients;

        Result(List<String> recipients) {
            this.recipients = recipients;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }
}
