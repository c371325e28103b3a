/*
 * A listener interface with three callbacks, one each for start, stop and change, each given a
 * MailEvent.
 */
package unnamed;

import javax.mail.event.MailEvent;
import java.util.EventListener;

public interface StateChangeListener extends EventListener {
    void onStarted(MailEvent event);

    void onStopped(MailEvent event);

    void onChanged(MailEvent event);
}
