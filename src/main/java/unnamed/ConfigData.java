package unnamed;

/**
 * The configuration that a ConfigHolder holds; ConfigBuilder makes one.
 */
public class ConfigData {
}
