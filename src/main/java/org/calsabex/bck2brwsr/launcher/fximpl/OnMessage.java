package org.calsabex.bck2brwsr.launcher.fximpl;

/**
 * Receives a message string handed from JavaScript through {@link $JsCallbacks$}.
 */
public interface OnMessage {
    void onMessage(String message);
}
