/*
 * A "wave" container box. Its static initializer builds a registry that maps the child types
 * "frma" and "enda" to FormatBox and EndianBox.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class WaveBox extends ContainerBox {
    protected WaveBox() {
        super(null);
    }


    public static String getType() {
        return "wave";
    }


    static {
        new WaveChildRegistry();
    }


    public static class WaveChildRegistry extends BoxFactory {
        public WaveChildRegistry() {
            super();
            this.childBoxes.put("frma", FormatBox.class);
            this.childBoxes.put("enda", EndianBox.class);
        }

        /**
         * Field initializers run after super() and before the constructor's own statements, so
         * this map exists before the puts.
         */
        public Map<String, Class<? extends Box>> childBoxes = new HashMap<>();
    }
}
