/*
 * Contract for registering and unregistering VideoViewActivity.IEventReceiver listeners.
 */
package com.valsarex.limeiptw.VideoPlayer;

import com.valsarex.limeiptw.VideoViewActivity;

public interface IEventReceiverManager {
    void addEventReceiver(VideoViewActivity.IEventReceiver receiver);

    void removeEventReceiver(VideoViewActivity.IEventReceiver receiver);
}
