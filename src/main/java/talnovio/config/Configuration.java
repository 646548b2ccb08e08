/*
 * Holds the settings as plain fields with a getter and setter each. accounts is the exception: it
 * is exposed only as its live list, and callers such as ConfiglDialog add to that list directly.
 */
package talnovio.config;

import java.util.ArrayList;
import java.util.List;

/**
 * The application settings, written to settings15.xml by ConfigurationLoaderImpl.
 */
public class Configuration {

    private String destDirectory;
    /**
     * Stays zero until a value is set, below the 1 that the settings dialog's spinner allows.
     */
    private int maxNumThreads;
    private boolean proxy;
    private String proxyUrl;
    /**
     * Kept as text, with no parsing here.
     */
    private String proxyPort;
    private boolean firstLaunch;
    /**
     * Created with the object and never replaced, so getAccounts never returns null.
     */
    private List<Account> accounts = new ArrayList<Account>();

    public String getDestDirectory() {
        return destDirectory;
    }

    public void setDestDirectory(String destDirectory) {
        this.destDirectory = destDirectory;
    }

    public int getMaxNumThreads() {
        return maxNumThreads;
    }

    public void setMaxNumThreads(int maxNumThreads) {
        this.maxNumThreads = maxNumThreads;
    }

    public boolean getProxy() {
        return proxy;
    }

    public void setProxy(boolean proxy) {
        this.proxy = proxy;
    }

    public String getProxyUrl() {
        return proxyUrl;
    }

    public void setProxyUrl(String proxyUrl) {
        this.proxyUrl = proxyUrl;
    }

    public String getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(String proxyPort) {
        this.proxyPort = proxyPort;
    }

    public boolean getFirstLaunch() {
        return firstLaunch;
    }

    public void setFirstLaunch(boolean firstLaunch) {
        this.firstLaunch = firstLaunch;
    }

    public List<Account> getAccounts() {
        return accounts;
    }
}
