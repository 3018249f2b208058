package com.calrorex.property;

/**
 * Receives each extend-info event, on the main thread.
 */
public interface ExtendInfoListener {

    void onCallBack(ExtendInfoEvent event);
}
