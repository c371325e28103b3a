/*
 * An MP4 full box with the "stps" type header; only the header is set here, and the box has no
 * fields of its own.
 */
package unnamed;

import org.jcodec.containers.mp4.boxes.Box;
import org.jcodec.containers.mp4.boxes.Header;
import org.jcodec.containers.mp4.boxes.FullBox;
import org.jcodec.containers.mp4.boxes.NodeBox;
import org.jcodec.containers.mp4.boxes.SampleEntry;

public class StpsSettings extends FullBox {

    public StpsSettings() {
        super(new Header("stps"));
    }
}
