/*
 * Routes download work across every injected Client. A URL containing the linkbucks marker is
 * first unwrapped through the first client, then offered to each client in list order until one
 * returns a DownloadContext, which is stamped with that client's id. Later startCopy and stop
 * calls dispatch on that stored id, so getDownloadInfos must produce the context first. login
 * pairs configured accounts with clients of equal type and keeps the results in loginMap across
 * calls.
 */
package talnovio.backend;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import talnovio.Callback;
import talnovio.DownloadContext;
import talnovio.config.Account;
import talnovio.config.ConfigurationLoader;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("MultiClient")
public class MultiClient {

    @Autowired
    private List<Client<String, Object>> clients;

    @Autowired
    private ConfigurationLoader configurationLoader;

    /**
     * Shared across login() calls: a type cached as true is skipped later, while a false or absent
     * entry triggers a fresh attempt next time.
     */
    private Map<Account.Type, Boolean> loginMap = new HashMap<Account.Type, Boolean>();

    public MultiClient() {
    }

    public DownloadContext getDownloadInfos(String url) throws InfoRetrievalException {
        if (url.contains("linkbucks")) {
            try {
                url = resolveLinkbuck(url);
            } catch (LinkBuckReslutionException e) {
                throw new InfoRetrievalException("Failed to pass linkbuck filter...", e);
            }
        }

        // Any exception from a client, including a NullPointerException from a null context, is
        // swallowed and the next client is tried; the first success wins.
        for (final Client<String, Object> client : clients) {
            try {
                final DownloadContext downloadContext = client.getDownloadInfos(url);
                downloadContext.setClientId(client.getId());
                return downloadContext;
            } catch (Exception e) {
            }
        }

        throw new InfoRetrievalException("No Client can handle provided url");
    }

    /**
     * Logs each configured account in with the client of the same type, skipping clients already logged in.
     */
    public Map<Account.Type, Boolean> login() throws LoginException {
        for (final Account account : configurationLoader.getConfig().getAccounts()) {

            for (final Client<String, Object> client : clients) {

                if (account.getType() == client.getId()) {

                    if ((loginMap == null) || (loginMap.get(client.getId()) == null) || loginMap.get(client.getId()) == false) {
                        loginMap.put(client.getId(), client.login(account.getUsername(), account.getPassword()));
                    }
                }
            }

        }
        return loginMap;
    }

    public String resolveLinkbuck(String url) throws LinkBuckReslutionException {
        // Always delegates to the first injected client; an empty list throws
        // IndexOutOfBoundsException.
        return clients.get(0).resolveLinkbuck(url);
    }

    public void startCopy(final DownloadContext downloadContext, Callback<String, Object> callback) {
        for (final Client<String, Object> client : clients) {
            try {
                // Identity comparison of ids; every matching client gets the call, and any
                // exception it throws is dropped.
                if (downloadContext.getClientId() == client.getId()) {
                    client.startCopy(downloadContext, callback);
                }
            } catch (Exception e) {
            }
        }
    }

    public void stop(final DownloadContext downloadContext) {
        for (final Client<String, Object> client : clients) {
            try {
                if (downloadContext.getClientId() == client.getId()) {
                    client.stop(downloadContext);
                }
            } catch (Exception e) {
            }
        }

    }

}
