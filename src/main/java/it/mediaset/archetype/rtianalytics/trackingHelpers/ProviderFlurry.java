/*
 * Maps the Provider contract onto the Flurry SDK. setup enables its logging and initialises the
 * agent, and identity forwards only a non-null, non-empty user id. sendView counts a page view
 * without passing the name or properties, and events are logged with or without properties. The
 * session and opt-out methods do nothing, and clientIds returns null.
 */
package it.mediaset.archetype.rtianalytics.trackingHelpers;

import android.app.Activity;
import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.Map;

/**
 * Flurry
 */
public class ProviderFlurry implements Provider {

    @Override
    public void startSession(Activity activity) {
    }

    @Override
    public void stopSession(Activity activity) {
    }

    @Override
    public void setup(Context context) {
        FlurryAgent.setLogEnabled(true);
        String flurryKey = "";
        FlurryAgent.init(context, flurryKey);
    }

    @Override
    public void identity(String userId, Map<String, String> traits) {
        if (userId != null && userId.isEmpty() == false) {
            FlurryAgent.setUserId(userId);
        }
    }

    @Override
    public void sendView(String viewName, Map<String, String> properties) {
        FlurryAgent.onPageView();
    }

    @Override
    public void sendEvent(String eventName, Map<String, String> properties) {
        // Null properties use the name-only overload; otherwise the map goes along with the event.
        if (properties == null) {
            FlurryAgent.logEvent(eventName);
        } else {
            FlurryAgent.logEvent(eventName, properties);
        }
    }

    @Override
    public void activateOptOutMode() {
    }

    @Override
    public void deactivateOptOutMode() {
    }

    @Override
    public String clientIds() {
        return null;
    }


}
