/*
 * An immutable holder for a token string; the boolean constructor argument is discarded.
 */
package unnamed;

public final class Tag {
  public final String token;

  public Tag(String token, boolean s) {
    this.token = token;
  }
}
