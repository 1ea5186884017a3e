package com.minovex.push.analyze;

import android.os.Bundle;

/**
 * Sink for the SDK's analytics events, given at init.
 */
public interface IEventSend {
    void sendEvent(String event, Bundle bundle);
}
