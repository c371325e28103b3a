package unnamed;

import java.util.regex.Pattern;

/**
 * Parsed result holding a URI and its title.
 */
public final class UriResult extends Section2 {

  private static final Pattern USER_IN_HOST = Pattern.compile(":/*([^/@]+)@[^/]+");

  public final String uri;
  public final String title;

  public UriResult(String uri, String title) {
    super(Source.URI);
    // Trimming first stops surrounding whitespace from shifting the colon and slash positions.
    String fixedURI = uri.trim();
    int schemeEnd = fixedURI.indexOf(':');
    if (schemeEnd < 0) {
      // no scheme; default to http
      fixedURI = StringHelper.concat("http://", fixedURI);
    } else {
      // Check for authority
      int hostStart = schemeEnd + 1;
      int hostEnd = fixedURI.indexOf('/', hostStart);
      if (hostEnd < 0) {
        hostEnd = fixedURI.length();
      }
      if (ResponseParser.hasDigitsAt(fixedURI, hostStart, hostEnd - hostStart)) {
        fixedURI = StringHelper.concat("http://", fixedURI);
      }
    }

    this.uri = fixedURI;
    this.title = title;
  }

  @Override
  public String describe() {
    StringBuilder result = new StringBuilder(30);
    appendLine(title, result);
    appendLine(uri, result);
    return result.toString();
  }

}
