/*
 * Tests the ConfigurationLoader bean from spring/beans.xml against a temporary user home. Saved
 * settings must be applied to the HttpClient and ThreadPoolExecutor beans of the same context and
 * read back by a new context. An old settings.xml must be migrated to settings15.xml, or kept
 * while defaults apply when migration fails. Each test starts from an empty home, and every
 * context is built after user.home points at it.
 */
package talnovio.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.commons.httpclient.HttpClient;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.support.ClassPathXmlApplicationContext;

class ConfigurationLoaderImplTest {

    /**
     * Per test, not static, so each test starts with no settings file; the first-launch assertions
     * depend on that.
     */
    @TempDir
    Path home;

    private ClassPathXmlApplicationContext context() {
        // Must precede the context, whose loader reads and writes its settings under user.home (in
        // .talnoVio, as the migration tests show).
        System.setProperty("user.home", home.toString());
        return new ClassPathXmlApplicationContext("classpath:spring/beans.xml");
    }

    private static ConfigurationLoader loader(ClassPathXmlApplicationContext context) {
        return (ConfigurationLoader) context.getBean("ConfigurationLoader");
    }

    @Test
    void savedSettingsComeBackInANewContext() {
        final ClassPathXmlApplicationContext first = context();
        final ConfigurationLoader loader = loader(first);
        // An empty home has no settings file, so this counts as a first launch.
        assertTrue(loader.getConfig().getFirstLaunch());
        final Configuration configuration = loader.getConfig();
        configuration.setDestDirectory("/downloads");
        configuration.setMaxNumThreads(10);
        configuration.setProxy(true);
        configuration.setProxyUrl("proxy.local");
        // The port is kept as text; the assertion below expects it parsed to the number 3128.
        configuration.setProxyPort("3128");
        final Account account = new Account();
        account.setType(Account.Type.RAPIDSHARE);
        account.setUsername("alice");
        account.setPassword("secret");
        configuration.getAccounts().add(account);
        // Saving writes the file and also reconfigures beans of this context: the proxy of the
        // HttpClient and the core pool size of the ThreadPoolExecutor, both checked below.
        loader.saveConfig();

        final HttpClient httpClient = first.getBean(HttpClient.class);
        assertEquals("proxy.local", httpClient.getHostConfiguration().getProxyHost());
        assertEquals(3128, httpClient.getHostConfiguration().getProxyPort());
        assertEquals(10, first.getBean(ThreadPoolExecutor.class).getCorePoolSize());
        // Switching the proxy off and saving again removes the proxy host from the HttpClient,
        // even though proxyUrl stays set.
        configuration.setProxy(false);
        loader.saveConfig();
        assertNull(httpClient.getHostConfiguration().getProxyHost());

        // A second context with the same user.home reads the last saved file: firstLaunch is now
        // false and the password comes back as it was set.
        final Configuration loaded = loader(context()).getConfig();
        assertFalse(loaded.getFirstLaunch());
        assertEquals("/downloads", loaded.getDestDirectory());
        assertEquals(10, loaded.getMaxNumThreads());
        assertEquals("proxy.local", loaded.getProxyUrl());
        assertEquals(Account.Type.RAPIDSHARE, loaded.getAccounts().get(0).getType());
        assertEquals("secret", loaded.getAccounts().get(0).getPassword());
    }

    @Test
    void oldSettingsAreMigratedAndRemoved() throws Exception {
        // The old format is a java.util.Properties XML file with talnovio.* keys.
        final Path old = Files.createDirectories(home.resolve(".talnoVio")).resolve("settings.xml");
        Files.writeString(old, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n<properties>\n"
                + "<entry key=\"talnovio.destdirectory\">/old</entry>\n"
                + "<entry key=\"talnovio.maxnumthreads\">2</entry>\n"
                + "<entry key=\"talnovio.proxy\">false</entry>\n"
                + "<entry key=\"talnovio.username\">bob</entry>\n"
                + "<entry key=\"talnovio.password\">pw</entry>\n</properties>\n");

        // Loading migrates it: the old file is removed, settings15.xml is written, and its single
        // username and password become a MEGAUPLOAD account.
        final Configuration configuration = loader(context()).getConfig();
        assertFalse(Files.exists(old));
        assertTrue(Files.exists(home.resolve(".talnoVio/settings15.xml")));
        assertEquals("/old", configuration.getDestDirectory());
        assertEquals(2, configuration.getMaxNumThreads());
        assertEquals(Account.Type.MEGAUPLOAD, configuration.getAccounts().get(0).getType());
        assertEquals("bob", configuration.getAccounts().get(0).getUsername());
        // A further context reads the migrated settings15.xml, with the old file already gone.
        assertEquals("/old", loader(context()).getConfig().getDestDirectory());
    }

    @Test
    void oldSettingsThatFailToMigrateAreKeptAndDefaultsApply() throws Exception {
        final Path old = Files.createDirectories(home.resolve(".talnoVio")).resolve("settings.xml");
        // Only the destination key is given; with the other keys absent, the assertions below
        // expect migration to fail.
        Files.writeString(old, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n<properties>\n"
                + "<entry key=\"talnovio.destdirectory\">/old</entry>\n</properties>\n");

        final Configuration configuration = loader(context()).getConfig();
        // A failed migration leaves the old file in place and the configuration at its defaults: a
        // first launch with 4 threads.
        assertTrue(Files.exists(old));
        assertTrue(configuration.getFirstLaunch());
        assertEquals(4, configuration.getMaxNumThreads());
    }
}
