package unnamed;

/**
 * Works for the ConfigHolder that made it.
 */
public class ConfigHelper {
    public final ConfigHolder holder;

    public ConfigHelper(ConfigHolder holder) {
        this.holder = holder;
    }
}
