package unnamed;

/**
 * A message of a given type; CodedMessage adds its text and an optional code.
 */
public class BaseMessage {
    public final int type;

    public BaseMessage(int type) {
        this.type = type;
    }
}
