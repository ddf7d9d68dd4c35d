/*
 * Common contract for analytics back ends: Activity-bound session start and stop, one-time setup,
 * user identity, views and named events with string properties, opt-out switching and a client-id
 * query.
 */
package it.mediaset.archetype.rtianalytics.trackingHelpers;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

/**
 * Interface for tracking providers.
 */
public interface Provider {
    public static boolean _DEBUG = true;

    void startSession(Activity activity);

    void stopSession(Activity activity);

    void setup(Context context);

    void identity(String userId, Map<String, String> traits);

    void sendView(String viewName, Map<String, String> properties);

    void sendEvent(String eventName, Map<String, String> properties);

    void activateOptOutMode();

    void deactivateOptOutMode();

    String clientIds();

}
