/*
 * Receives start, stop and retry signals, plus string messages and results.
 */
package com.talvivan.ovconfig;

public interface StatusListener {
    void onStart();
    void onStop();
    void onRetry();
    void onMessage(String message);
    void onResult(String result);
}
