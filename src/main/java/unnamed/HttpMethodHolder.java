/*
 * Holds one HttpMethodBase reference, fixed at construction.
 */
package unnamed;

import org.apache.commons.httpclient.HttpMethodBase;

public class HttpMethodHolder {

	public final HttpMethodBase delegate;

	public HttpMethodHolder(HttpMethodBase delegate) {
		this.delegate = delegate;
	}
}
