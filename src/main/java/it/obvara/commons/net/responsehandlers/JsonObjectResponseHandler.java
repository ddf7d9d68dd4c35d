/*
 * Turns an HTTP response into a JSONObject, leaving the status check and body reading to a
 * StringResponseHandler built with the same charset.
 */
package it.obvara.commons.net.responsehandlers;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gives the body as a JSONObject. A status of 300 or more throws HttpResponseException; a body
 * that is no JSON object throws ClientProtocolException caused by the JSONException.
 */
public class JsonObjectResponseHandler implements ResponseHandler<JSONObject> {

	private final StringResponseHandler stringResponseHandler;

	public JsonObjectResponseHandler(String charset) {
		stringResponseHandler = new StringResponseHandler(charset);
	}

	@Override
	public JSONObject handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
		// Status errors pass through unchanged. A missing body comes back as "", which fails to
		// parse and so also ends as ClientProtocolException.
		String body = stringResponseHandler.handleResponse(response);
		try {
			return new JSONObject(body);
		} catch (JSONException e) {
			// Wrapping keeps the method within ResponseHandler's declared exceptions while keeping
			// the JSONException as the cause.
			throw new ClientProtocolException(e.getMessage(), e);
		}
	}

}
