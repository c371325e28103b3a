package unnamed;

/**
 * Pairs a class with a name; the constructor's description argument is not stored.
 */
public class ClassEntry {
        /**
         * Name of this class entry.
         */
        public String name = null;

        /**
         * The class for this class entry.
         */
        public Class type = null;

        /**
         * Primary constructor.
         *
         * @param type Class of this entry.
         * @param name name of this entry.
         * @param description unused.
         */
        public ClassEntry(Class type, String name, String description) {
            this.name = name;
            this.type = type;
        }
    }
