/*
 * Stand-in for Facebook's share dialog: keeps the link shown, and ends as ShareDialog.outcome says
 * (the post id a run sets, its error, else cancelled).
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.DialogOutcome;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public enum Mode { WEB }

    public static final DialogOutcome<String> outcome = new DialogOutcome<>();
    public static ShareLinkContent shown;
    private static final int REQUEST_CODE = 0xFB02;
    private final Activity activity;
    private CallbackManager callbackManager;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callbackManager = callbackManager;
        this.callback = callback;
    }

    public void show(ShareLinkContent content, Mode mode) {
        shown = content;
        outcome.open(activity, REQUEST_CODE, callbackManager, callback, Sharer.Result::new);
    }
}
