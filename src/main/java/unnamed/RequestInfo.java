/*
 * Plain mutable holder for a request's scheme, type, path, name, value and headers.
 */
package unnamed;

import java.util.Map;

public final class RequestInfo {

    public String scheme;

    public String type;

    public String path;

    public String name;

    public String value;

    public Map<String, String> headers;

}
