/*
 * Receives one async result, or a failure reason string.
 */
package com.h5g.ugplib.social.fb;

public interface FacebookCallback<T> {
    void onComplete(T result);
    void onError(String reason);
}
