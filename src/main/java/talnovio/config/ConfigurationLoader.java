/*
 * Contract for reading the shared configuration and persisting changes to it.
 */
package talnovio.config;

public interface ConfigurationLoader {

	public Configuration getConfig();

	public void saveConfig();

}
