/*
 * Runnable that clears the Wait4aWhileFragment's message note by setting it to null when run.
 */
package unnamed;

import com.telraria.smarthome.ui.fragment.Wait4aWhileFragment;

public class MessageNoteClearer implements Runnable {

    public final Wait4aWhileFragment fragment;

    public MessageNoteClearer(Wait4aWhileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.setMessageNote(null);
    }
}
