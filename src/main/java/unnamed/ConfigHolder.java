/*
 * Pairs a config object with a helper that is built from this holder, so the helper reaches the
 * config through it.
 */
package unnamed;

public class ConfigHolder {
	
	public ConfigData config;
	public ConfigHelper helper;
	
	public ConfigHolder(ConfigData config) {
		this.config = config;
		helper = new ConfigHelper(this);
	}
	
}
