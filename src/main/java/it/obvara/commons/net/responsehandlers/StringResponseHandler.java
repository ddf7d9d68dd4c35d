/*
 * Checks the status line, then reads the entity as text in a charset fixed at construction.
 */
package it.obvara.commons.net.responsehandlers;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

/**
 * Gives the body as a String ("" for no body). A status of 300 or more throws
 * HttpResponseException.
 */
public class StringResponseHandler implements ResponseHandler<String> {

	private final String charset;

	public StringResponseHandler() {
		this("UTF-8");
	}

	public StringResponseHandler(String charset) {
		this.charset = charset;
	}

	@Override
	public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
		StatusLine statusLine = response.getStatusLine();
		HttpEntity entity = response.getEntity();
		// Every 3xx, 4xx and 5xx status, including redirects, counts as failure.
		if (statusLine.getStatusCode() >= 300) {
			// The body is consumed before throwing so that the connection can be released.
			EntityUtils.consume(entity);
			throw new HttpResponseException(statusLine.getStatusCode(), statusLine.getReasonPhrase());
		}
		// The charset applies only when the entity's content type names none.
		return entity == null ? "" : EntityUtils.toString(entity, charset);
	}

}
