/*
 * Tells the Apache HTTP client which responses to follow and where to go. Statuses 301, 302, 303
 * and 307 count as redirects. The target comes from the response's location header and is made
 * absolute before it is returned.
 */
package com.qualatro;

import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.RedirectHandler;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

final class LocationRedirectHandler implements RedirectHandler {
	
	/**
	 * Any other status, including other 3xx codes, is reported as not a redirect.
	 */
	public final boolean isRedirectRequested(final HttpResponse response, final HttpContext context) {
		final int responseCode = response.getStatusLine().getStatusCode();

		switch (responseCode) {
			case HttpStatus.SC_MOVED_PERMANENTLY:
			case HttpStatus.SC_MOVED_TEMPORARILY:
				return true;

			case HttpStatus.SC_SEE_OTHER:

				return true;

			case HttpStatus.SC_TEMPORARY_REDIRECT:
				return true;
		}

		return false;
	}

	public final URI getLocationURI(final HttpResponse response, final HttpContext context) {
		Header header = null;
	
		// The header name is checked in three common spellings.
		if (response.containsHeader("location")) {
			header = response.getFirstHeader("location");
		}
		else if (response.containsHeader("Location")) {
			header = response.getFirstHeader("Location");
		}
		else if (response.containsHeader("LOCATION")) {
			header = response.getFirstHeader("LOCATION");
		}
		
		// No location header: nothing to redirect to.
		if (header == null) {
			return null;
		}
		
		String location = header.getValue();
		
		// No location value: nothing to redirect to.
		if (location == null) {
			return null;
		}

		URI uri;
		
		// URI.create throws IllegalArgumentException for a malformed value, and that exception
		// leaves this method.
		uri = URI.create(location);
		// A relative location is resolved against the request it answers.
		if (!uri.isAbsolute()) {
			// The client's execution context supplies the host and request that produced this
			// response.
			HttpHost target = (HttpHost) context.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
			HttpRequest request = (HttpRequest) context.getAttribute(ExecutionContext.HTTP_REQUEST);
			uri = URI.create(target.toURI()).resolve(request.getRequestLine().getUri()).resolve(uri);
		}
		
		return uri;
	}
}
