package unnamed;

public interface Discoverable extends Logger2 {
}
