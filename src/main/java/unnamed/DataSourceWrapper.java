/*
 * Adapts a StreamSource to ResourceStream by forwarding content type and input stream to it.
 */
package unnamed;

import java.io.InputStream;

public class DataSourceWrapper implements ResourceStream {
	public StreamSource dataSource = null;

	public DataSourceWrapper(StreamSource source) {
		dataSource = source;
	}

	@Override
	public String getContentType() {
		return dataSource.getContentType();
	}

	@Override
	public InputStream getInputStream() {
		return dataSource.getInputStream();
	}

	@Override
	public String getName() {
		// The name comes from the source's delegate, not from the source itself; with no delegate
		// the result is null.
		ResourceStream stream = dataSource.delegate;
		String name = null;
		if (stream != null) {
			name = stream.getName();
		}
		return name;
	}

}
