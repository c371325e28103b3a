package unnamed;

/**
 * Holds a JsonObject buffer with a count that starts at zero and a capacity fixed at construction.
 */
public class Slot {
    public JsonObject buffer;
    public int count;
    public int capacity;


    public Slot(int capacity) {
        this.buffer = new JsonObject();
        this.count = 0;
        this.capacity = capacity;
    }
}
