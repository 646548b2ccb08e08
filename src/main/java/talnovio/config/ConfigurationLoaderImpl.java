/*
 * Builds one shared Configuration at startup and stores it as XML under the user's home directory
 * through XStream. On start it reads settings15.xml if present; otherwise it converts an older
 * settings.xml properties file, or falls back to defaults. saveConfig pushes the current settings
 * into the shared thread pool and HTTP client before writing the XML. Callers therefore change the
 * object returned by getConfig, then call saveConfig.
 */
package talnovio.config;

import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

import javax.annotation.PostConstruct;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.io.FileUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("ConfigurationLoader")
public class ConfigurationLoaderImpl implements ConfigurationLoader {

	/**
	 * Created in loadConfig and handed out by reference, so changes made through getConfig land
	 * here.
	 */
	private Configuration configuration;
	private XStream xstream = new XStream();
	private String propertiesFileUrl = System.getProperty("user.home") + "/"
			+ ".talnoVio" + "/" + "settings.xml";
	private String configFileUrl = System.getProperty("user.home") + "/"
			+ ".talnoVio" + "/" + "settings15.xml";
	@Autowired
	private HttpClient httpClient;
	@Autowired
	private ExecutorService threadPoolExecutor;

	/**
	 * Runs once after injection, so httpClient and threadPoolExecutor are already set when
	 * migration calls saveConfig.
	 */
	@PostConstruct
	private void loadConfig() {
		File newfile = new File(configFileUrl);
		if (newfile.exists()) {
			try (FileInputStream in = new FileInputStream(newfile)) {
				configuration = (Configuration) xstream.fromXML(in);
			} catch (IOException e) {
			}
		} else {
			File oldFile = new File(propertiesFileUrl);
			if (oldFile.exists()) {
				// Convert the legacy properties file and replace it with the XML configuration
				try {
					// Migration saves the new XML before the old file is removed; when migration
					// fails, the old file is kept and the defaults below apply.
					configuration = configMigration(oldFile);
					saveConfig();
					oldFile.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Reached when no old file exists or migration threw; for example, a missing
			// talnovio.maxnumthreads key makes Integer.parseInt fail.
			if (configuration == null) {
				configuration = new Configuration();
				configuration.setProxy(false);
				configuration.setFirstLaunch(true);
				configuration.setMaxNumThreads(4);
				configuration.setDestDirectory(System.getProperty("user.home"));
			}
		}
	}

	/**
	 * Maps each talnovio.* key onto the new model and wraps the stored username and password into
	 * one account of a fixed type.
	 */
	private Configuration configMigration(File oldFile)
			throws InvalidPropertiesFormatException, FileNotFoundException,
			IOException {
		Properties properties = new Properties();
		properties.loadFromXML(new FileInputStream(new File(propertiesFileUrl)));
		Configuration configuration = new Configuration();
		configuration.setDestDirectory(properties
				.getProperty("talnovio.destdirectory"));
		// Unlike the defaults, a migrated setup is not treated as a first launch.
		configuration.setFirstLaunch(false);
		configuration.setMaxNumThreads(Integer.parseInt(properties
				.getProperty("talnovio.maxnumthreads")));
		configuration.setProxy(Boolean.parseBoolean(properties
				.getProperty("talnovio.proxy")));
		configuration.setProxyPort(properties
				.getProperty("talnovio.proxyport"));
		configuration.setProxyUrl(properties
				.getProperty("talnovio.proxyurl"));
		Account account = new Account();
		account.setUsername(properties
				.getProperty("talnovio.username"));
		account.setPassword(properties
				.getProperty("talnovio.password"));
		account.setType(Account.Type.MEGAUPLOAD);
		configuration.getAccounts().add(account);
		return configuration;
	}

	@Override
	public void saveConfig() {
		((ThreadPoolExecutor) threadPoolExecutor)
				.setCorePoolSize(configuration.getMaxNumThreads());
		try {
			if (configuration.getProxy()) {
				// The port string is parsed to an int, e.g. "8080" becomes 8080.
				httpClient.getHostConfiguration().setProxy(
						configuration.getProxyUrl(),
						new Integer(configuration.getProxyPort()));
			} else {
				// A null host clears any proxy set by an earlier save.
				httpClient.getHostConfiguration().setProxyHost(null);
			}
			// Cleared before writing, so the saved file and later loads report false.
			if (configuration.getFirstLaunch()) {
				configuration.setFirstLaunch(false);
			}
			File configFile = new File(configFileUrl);
			// Creates the file, and the .talnoVio directory if missing, before the stream opens.
			FileUtils.touch(configFile);
			try (FileOutputStream out = new FileOutputStream(configFile)) {
				xstream.toXML(configuration, out);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public Configuration getConfig() {
		return configuration;
	}

}
