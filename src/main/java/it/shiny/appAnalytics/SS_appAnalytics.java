/*
 * Each instance builds hit URLs from a fixed prefix, the action, user, app, install GUID and
 * current session id, plus any non-null parameters. It hands each URL to WebHelper.sendHit, which
 * queues it. Instances share only the install GUID and WebHelper's queue and store. Nothing is
 * read from the System table, unlike WebHelper.send.
 */
package it.shiny.appAnalytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * One tracker for one user and app: its own session, its hits sent to baseUrl/script through
 * WebHelper (off the caller's thread, kept while offline). Several coexist. While opted out
 * nothing is sent. The user may carry raw query pairs (user&K=V), sent as given.
 */
public class SS_appAnalytics {

    private final Context context;
    private final String user;
    private final String app;
    private final String prefix;
    private final boolean debug;
    /**
     * A session id exists from construction, so hits sent before start carry a random session too;
     * start replaces it.
     */
    private String session = Utils.randomUuid();
    private boolean optOut = false;

    public SS_appAnalytics(Context ctx, String user, String app, String baseUrl, String script, boolean debug) {
        // The application context is kept when available, so a tracker built from an Activity does
        // not hold on to it.
        this.context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        this.user = user;
        this.app = app;
        // baseUrl "base" and script "s" give the prefix "base/s?".
        this.prefix = baseUrl + "/" + script + "?";
        this.debug = debug;
    }

    /** Opens a new session. */
    public void start() {
        session = Utils.randomUuid();
        // The new id is set before the OPEN hit, so OPEN already carries the new session.
        send("OPEN", new HashMap<String, String>());
    }

    public void stop() {
        // CLOSE carries the current session, and the id is not reset afterwards.
        send("CLOSE", new HashMap<String, String>());
    }

    public void sendView(String view, String cat, String page) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("VIEW", view);
        params.put("CAT", cat);
        params.put("PAG", page);
        send("VIEW", params);
    }

    public void sendEvent(String name, String value) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("EVENT", name);
        params.put("VALUE", value);
        send("EVENT", params);
    }

    public void setOptOut(boolean optOut) {
        // The flag is checked only when a hit is built, so hits already queued are still sent.
        this.optOut = optOut;
    }

    private void send(String action, Map<String, String> params) {
        if (optOut)
            return;
        StringBuilder hit = new StringBuilder(prefix);
        // user is appended without encoding so that its raw "&K=V" pairs reach the query, while
        // app and parameter values are encoded.
        hit.append("ACT=").append(action)
           .append("&USER=").append(user)
           .append("&APP=").append(WebHelper.encode(app))
           .append("&GUID=").append(Utils.uuid(context))
           .append("&SESSION=").append(session);
        if (debug)
            hit.append("&DEBUG=1");
        // Parameters come in HashMap order, so their order in the URL is not fixed. A null value
        // leaves the key out, so sendView with a null cat omits CAT.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null)
                hit.append('&').append(entry.getKey()).append('=').append(WebHelper.encode(entry.getValue()));
        }
        WebHelper.sendHit(hit.toString(), context);
    }

}
