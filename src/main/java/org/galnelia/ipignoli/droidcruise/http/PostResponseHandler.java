/*
 * Callback pair for an HTTP post: one receives the response, the other the exception.
 */
package org.galnelia.ipignoli.droidcruise.http;

import org.apache.http.HttpResponse;

public interface PostResponseHandler {
	public void handleResponse( HttpResponse response );
	public void handleError( Exception e );
}
