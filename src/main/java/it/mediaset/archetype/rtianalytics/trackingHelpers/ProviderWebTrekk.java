/*
 * Adapts the generic Provider calls to the Webtrekk tracking library, whose state is static and
 * set once by setup. The other methods forward session start and stop, page views, actions and
 * opt-out to it. sendView is the only method with real logic. It reads global values from
 * RTIAnalytics and per-page values from the properties map, and builds a chain of content-group
 * strings (cg1 to cg6), each extending the previous one with a hyphen. It adds page parameters
 * (cp1 to cp8 and cd) and reports the page under a derived content ID. The other methods rely on
 * setup having already given Webtrekk its context and endpoint.
 */
package it.mediaset.archetype.rtianalytics.trackingHelpers;

import android.app.Activity;
import android.content.Context;

import com.webtrekk.android.tracking.Webtrekk;

import it.mediaset.archetype.rtianalytics.RTIAnalytics;

import java.util.HashMap;
import java.util.Map;

public class ProviderWebTrekk implements Provider {

    public ProviderWebTrekk() {

    }

    @Override
    public void setup(Context context) {
        int samplingRate = 0;
        int sendDelay = 0;
        Webtrekk.setContext(context);
        Webtrekk.setServerUrl("http://track01.webanalytics.example");
        Webtrekk.setTrackId("YOUR_TRACK_ID");
        Webtrekk.setLoggingEnabled(true);
        Webtrekk.setSamplingRate(samplingRate);
        // A zero delay is raised to 1, so with the fixed values above the call below passes 1 *
        // 1000 = 1000.
        if ( sendDelay == 0 ) {
            sendDelay = 1;
        }
        Webtrekk.setSendDelay(sendDelay*1000);
        Webtrekk.setAppVersionParameter("cs1");
    }

    @Override
    public void startSession(Activity activity) {
        Webtrekk.activityStart(activity);
    }

    @Override
    public void stopSession(Activity activity) {
        Webtrekk.activityStop(activity);
    }

    /**
     * Ignores both arguments, so Webtrekk never receives a user identity through this provider.
     */
    @Override
    public void identity(String userId, Map<String, String> traits) {

    }

    @Override
    public void sendView(String viewName, Map<String, String> properties) {
        //load dynamic values
        String cg1 = RTIAnalytics.getEditore();
        // Each group prefixes the one before: editore "E", piattaforma "P" and aggregato "A" give
        // cg2 "E-P" and cg3 "E-P-A".
        String cg2 = cg1 + "-" + RTIAnalytics.getPiattaforma();
        String cg3 = cg2 + "-" + RTIAnalytics.getAggregato();
        // Uses the page's own brand when the properties carry one that differs from the global
        // brand, else the global one; with brand "B", cg4 is "E-P-A-B".
        String cg4 = ( properties.get("brand") != null && properties.get("brand") != RTIAnalytics.getBrand() ) ? ( cg3 + "-" + properties.get("brand") ) : ( cg3 + "-" + RTIAnalytics.getBrand() );
        String cg5 = "";
        String cg6 = "";
        // These are copied from the properties unchanged, so a missing key is sent as null.
        String cp1 = properties.get("refresh");
        String cp2 = "";
        String cp3 = properties.get("tipologia");
        String cp4 = properties.get("contentId");
        String cp5 = properties.get("onair");
        String cp6 = properties.get("login");
        String cp7 = null;
        String cp8 = null;
        String cd = properties.get("userid");
        String contentID = "";

        String sezione = properties.get("sezione");
        String sottosezione = properties.get("sottosezione");
        String titolo = properties.get("titolo");
        String url = properties.get("url");

        // A count is kept only when it parses to a positive number; a missing key makes parseInt
        // throw NumberFormatException, which is swallowed, so cp7 and cp8 stay null for missing,
        // non-numeric, zero or negative input.
        try {
            int nomedia = Integer.parseInt( properties.get("nomedia") );
            cp7 = (nomedia > 0) ? String.valueOf(nomedia) : null;
        } catch (NumberFormatException nfe) {}

        try {
            int totmedia = Integer.parseInt( properties.get("totmedia") );
            cp8 = (totmedia > 0) ? String.valueOf(totmedia) : null;
        } catch (NumberFormatException nfe) {}

        /***
         * cg5 rule:
         *
         * if NOT_EMPTY(sezione) -> $cg4-$sezione
         * else -> $cg4
         */
        if ( sezione != null && !sezione.isEmpty() ) {
            cg5 = cg4 + "-" + sezione;
        } else {
            cg5 = cg4;
        }

        /***
         * cg6 rule:
         *
         * if NOT_EMPTY(sottosezione) -> $cg5-$sottosezione
         * else -> ""
         */
        if ( sottosezione != null && !sottosezione.isEmpty() ) {
            cg6 = cg5 + "-" + sottosezione;
        } else {
            cg6 = "";
        }

        /***
         * cp2 rule:
         *
         * if NOT_EMPTY(titolo) -> $titolo
         * else if NOT_EMPTY(sottosezione) -> $sezione-$sottosezione
         * else -> $sezione
         */
        if ( titolo != null && !titolo.isEmpty() ) {
            cp2 = titolo;
        } else if ( sottosezione != null && !sottosezione.isEmpty() ) {
            cp2 = sezione + "-" + sottosezione;
        } else {
            cp2 =  sezione;
        }

        /***
         * contentID rule:
         *
         * if NOT_EMPTY(url) -> $cg2-$url
         * else if NOT_EMPTY(sottosezione) -> $cg6
         * else -> $cg5
         */
        if ( url != null && !url.isEmpty() ) {
            // The url is joined to cg2 only, not to the deeper groups: with cg2 "E-P" and url
            // "v/1" the content ID is "E-P-v/1".
            contentID = cg2 + "-" + url;
        } else if ( sottosezione != null && !sottosezione.isEmpty() ) {
            contentID = cg6;
        } else {
            contentID = cg5;
        }

        // WEBTREKK global parameters
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("cg1", cg1);
        parameters.put("cg2", cg2);
        parameters.put("cg3", cg3);
        parameters.put("cg4", cg4);
        parameters.put("cg5", cg5);
        parameters.put("cg6", cg6);
        parameters.put("cp1", cp1);
        parameters.put("cp2", cp2);
        parameters.put("cp3", cp3);
        parameters.put("cp4", cp4);
        parameters.put("cp5", cp5);
        parameters.put("cp6", cp6);
        parameters.put("cp7", cp7);
        parameters.put("cp8", cp8);
        parameters.put("cd", cd);

        // The derived content ID is used as the page name, with the map above as its parameters.
        Webtrekk.trackPage(contentID, parameters);
    }

    @Override
    public void sendEvent(String eventName, Map<String, String> properties) {

        // "_stop" in any letter case is dropped and never sent as an action.
        if (!eventName.equalsIgnoreCase("_stop")) {

            if (properties == null) {
                // Without properties the action carries no parameters; with properties only the
                // "value" entry is forwarded, as ck1, and all other keys are ignored.
                Webtrekk.trackAction(null, eventName);
            } else {
                String value = properties.get("value");

                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("ck1", value);
                Webtrekk.trackAction("", eventName, parameters);
            }
        }
    }

    @Override
    public void activateOptOutMode() {
        Webtrekk.setOptedOut(true);
    }

    @Override
    public void deactivateOptOutMode() {
        Webtrekk.setOptedOut(false);
    }

    @Override
    public String clientIds() {
        // The Webtrekk ever-id is what this provider returns as its client identifier.
        return Webtrekk.getEverId();
    }
}
