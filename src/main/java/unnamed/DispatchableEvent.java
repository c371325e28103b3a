/*
 * An EventObject that each subclass delivers to a listener by implementing dispatch.
 */
package unnamed;

import java.util.EventObject;

public abstract class DispatchableEvent extends EventObject {

    public static final long serialVersionUID = 1846275636325456631L;

    public DispatchableEvent(Object source) {
        super(source);
    }

    public abstract void dispatch(Object listener);
}
