package android.net.http;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.IOException;

/**
 * Stand-in for the Android class android.net.http.AndroidHttpClient, which android-all 15 leaves
 * out; only the members this app calls, handed on to Apache httpclient 4.5.
 *
 * <p>Like the Android class it sends the given user agent and gives up after 60 seconds without
 * a connection or data; the parameters from {@link #getParams()} (default headers, user agent)
 * apply to every request.</p>
 */
public final class AndroidHttpClient {

	/** Connection and socket timeout, as in the Android class. */
	private static final int TIMEOUT_MILLIS = 60 * 1000;

	/** The httpclient that does the work. */
	private final DefaultHttpClient delegate;

	/**
	 * @param params the parameters of every request
	 */
	private AndroidHttpClient(HttpParams params) {
		this.delegate = new DefaultHttpClient(params);
	}

	/**
	 * Creates a client.
	 *
	 * @param userAgent the user agent of its requests
	 * @return a new client; {@link #close()} it when done
	 */
	public static AndroidHttpClient newInstance(String userAgent) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MILLIS);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT_MILLIS);
		params.setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
		// Unlike the Android class, this one follows redirects and does not refuse requests made
		// on the main thread.
		return new AndroidHttpClient(params);
	}

	/**
	 * @return the parameters of every request of this client, to read or change
	 */
	public HttpParams getParams() {
		return delegate.getParams();
	}

	/**
	 * Sends a request and returns the response.
	 *
	 * @param request the request
	 * @return the response; its entity must be read or consumed
	 * @throws IOException when the request fails
	 */
	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return delegate.execute(request);
	}

	/**
	 * Releases the connections of this client.
	 */
	public void close() {
		delegate.getConnectionManager().shutdown();
	}
}
