/*
 * A typed message with text and an optional numeric code: hasCode records which constructor built
 * it, and code stays 0 when none was given.
 */
package unnamed;

public final class CodedMessage
  extends BaseMessage {
  public final int code;
  public final boolean hasCode;
  public final String message;
  
  public CodedMessage(int type, String message)
  {
    super(type);
    this.message = message;
    this.hasCode = false;
    this.code = 0;
  }
  
  public CodedMessage(int type, String message, int code)
  {
    super(type);
    this.hasCode = true;
    this.code = code;
    this.message = message;
  }
}
