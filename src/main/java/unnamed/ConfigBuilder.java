package unnamed;

/**
 * Builds the configuration of one service proxy from its factory and data handler.
 */
public class ConfigBuilder extends ConfigData {
    public final ServiceProxyFactory factory;
    public final DataHandler dataHandler;

    public ConfigBuilder(ServiceProxyFactory factory, DataHandler dataHandler) {
        this.factory = factory;
        this.dataHandler = dataHandler;
    }
}
