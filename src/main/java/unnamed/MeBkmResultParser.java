/*
 * Turns text beginning with MEBKM: into a UriResult built from its first URL field and an optional
 * TITLE field, returning null when the prefix or URL is missing or the URI fails validation.
 */
package unnamed;

public final class MeBkmResultParser extends ResultParser {

  @Override
  public Section2 parse(Result result) {
    String rawText = result.text;
    if (!rawText.startsWith("MEBKM:")) {
      return null;
    }
    String title = matchSingleField("TITLE:", rawText, true);
    String[] url = matchMultiFields("URL:", rawText, true);
    if (url == null) {
      return null;
    }
    String uri = url[0];
    return ResultValidator.isValidUri(uri) ? new UriResult(uri, title) : null;
  }

}
