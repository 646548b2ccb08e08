/*
 * Contract for one download-host backend: log in, resolve linkbuck URLs, build a DownloadContext
 * from a URL, then start or stop copying it, reporting progress through a Callback typed by KEY
 * and VALUE.
 */
package talnovio.backend;

import talnovio.Callback;
import talnovio.DownloadContext;
import talnovio.config.Account;

public interface Client<KEY, VALUE> {
    public Account.Type getId();

    public boolean login(final String username, final String password) throws LoginException;

    public String resolveLinkbuck(String linkBuckURL) throws LinkBuckReslutionException;

    public DownloadContext getDownloadInfos(final String downloadUrl) throws InfoRetrievalException;

    public void startCopy(final DownloadContext downloadContext, Callback<KEY, VALUE> callback);

    public void stop(final DownloadContext downloadContext);

    public String getUrl();
}
