package com.h5g.high5casino;

import com.h5g.ugplib.social.SocialState;
import com.h5g.ugplib.social.fb.FacebookCallback;

/**
 * Hands the engine the result of one Facebook request, on the GL thread: the request's id, success
 * or failure, and the value as the engine reads it (a SocialState as its id(), a share's post id,
 * an error's reason). The profile and the friends stay in s_facebook, where the engine reads them,
 * so their value is empty. The Activity's session-state and load-me callbacks use the ids below;
 * the engine creates one with an id of its own for each share and friends load.
 */
public class H5GFacebookCallback<T> implements FacebookCallback<T> {
    public static final int SESSION_STATE = 0;
    public static final int LOAD_ME = 1;

    private final int m_requestId;

    public H5GFacebookCallback(int requestId) {
        m_requestId = requestId;
    }

    @Override
    public void onComplete(T result) {
        send(true, result instanceof SocialState ? String.valueOf(((SocialState) result).id())
                : result instanceof String ? (String) result : "");
    }

    @Override
    public void onError(String reason) {
        send(false, reason);
    }

    private void send(final boolean success, final String value) {
        High5CasinoRealSlots.s_glView.queueEvent(() -> FacebookResult(m_requestId, success, value));
    }

    private static native void FacebookResult(int requestId, boolean success, String value);
}
