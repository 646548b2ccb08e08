package talnovio.backend;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import javax.annotation.PostConstruct;
import javax.xml.xpath.XPathFactory;

import talnovio.Callback;
import talnovio.CopyException;
import talnovio.DownloadContext;
import talnovio.config.Account;
import talnovio.config.ConfigurationLoader;

import org.apache.commons.codec.net.URLCodec;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.cyberneko.html.parsers.DOMParser;
import org.springframework.beans.factory.annotation.Autowired;
import org.xml.sax.InputSource;

/**
 * What every file-host client shares: the linkbucks resolution and the copy of a file on the
 * shared executor, with the shared HttpClient, so a login's session goes along.
 */
public abstract class AbstractClient implements Client<String, Object> {

    /**
     * Never assigned in this class.
     */
    protected String url;
    protected Account.Type id;
    protected URLCodec urlCodec;

    @Autowired
    protected HttpClient httpClient;

    @Autowired
    protected ConfigurationLoader configurationLoader;

    @Autowired
    private ExecutorService threadPoolExecutor;

    /**
     * The copies started and not yet ended, each mapped to whether its stop was asked.
     */
    private final Map<DownloadContext, Boolean> copies = new ConcurrentHashMap<DownloadContext, Boolean>();

    @PostConstruct
    public void init() {
        // Built after injection, as the container calls @PostConstruct methods once the fields are
        // set.
        urlCodec = new URLCodec();
    }

    public Account.Type getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Reads the linkbucks page and returns the address of its skip link.
     */
    public String resolveLinkbuck(String linkBuckURL) throws LinkBuckReslutionException {
        try {
            final GetMethod getMethod = new GetMethod(linkBuckURL);
            try {
                httpClient.executeMethod(getMethod);
                final DOMParser domParser = new DOMParser();
                // With namespaces off, NekoHTML's elements carry no namespace, so the upper-case
                // name A in the XPath matches them.
                domParser.setFeature("http://xml.org/sax/features/namespaces", false);
                domParser.parse(new InputSource(getMethod.getResponseBodyAsStream()));
                final String target = XPathFactory.newInstance().newXPath().evaluate("//A[@id='skiplink']/@href", domParser.getDocument());
                // evaluate gives an empty string when no skip link matches.
                if (target.isEmpty()) {
                    throw new LinkBuckReslutionException("No link found on " + linkBuckURL);
                }
                return target;
            } finally {
                getMethod.releaseConnection();
            }
        } catch (LinkBuckReslutionException e) {
            // Rethrown as is, so it is not wrapped in a second LinkBuckReslutionException below.
            throw e;
        } catch (Exception e) {
            throw new LinkBuckReslutionException(e);
        }
    }

    /**
     * Queues the copy on the shared executor; the callback gets "downloadContext" at every chunk
     * and once more with FINISHED, FAILED or STOPPED.
     */
    public void startCopy(final DownloadContext downloadContext, final Callback<String, Object> callback) {
        // RUNNING at once, so that a later Start does not queue it a second time.
        downloadContext.setStatus(DownloadContext.Status.RUNNING);
        // Put before the task is queued: copy reads this entry on each pass, and stop acts only on
        // entries present.
        copies.put(downloadContext, false);
        threadPoolExecutor.execute(new Runnable() {
            public void run() {
                copy(downloadContext, callback);
            }
        });
    }

    /**
     * Asks a waiting or running copy to stop before its next chunk; any other context is left as
     * it is.
     */
    public void stop(final DownloadContext downloadContext) {
        // The map is concurrent, since stop is called from other threads while copy reads the
        // flag.
        copies.replace(downloadContext, true);
    }

    private void copy(final DownloadContext downloadContext, final Callback<String, Object> callback) {
        final Map<String, Object> parameters = Collections.<String, Object>singletonMap("downloadContext", downloadContext);
        final GetMethod getMethod = new GetMethod(downloadContext.getUrl());
        try {
            // Any status but 200 fails the copy before the file is opened.
            if (httpClient.executeMethod(getMethod) != HttpStatus.SC_OK) {
                throw new CopyException();
            }
            final InputStream in = getMethod.getResponseBodyAsStream();
            final byte[] buffer = new byte[64 * 1024];
            final long start = System.currentTimeMillis();
            long received = 0;
            int read;
            try (OutputStream out = new FileOutputStream(new File(downloadContext.getDestDir(), downloadContext.getFilename()))) {
                // The stop flag is read before each read, so a stop takes effect within one 64 KB
                // chunk; a stopped copy keeps the part already written.
                while (!copies.get(downloadContext) && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    received += read;
                    final double seconds = (System.currentTimeMillis() - start) / 1000.0;
                    // Bandwidth is in KB per second; 1,048,576 bytes after 2.0 s give
                    // currentFileSize 1024 and bandwidth 512.0, and with a total of 3072 the time
                    // remaining is (3072 - 1024) / 512 = 4.
                    final double bandwidth = seconds > 0 ? received / 1024.0 / seconds : 0;
                    final long currentFileSize = received / 1024;
                    downloadContext.setCurrentFileSize(currentFileSize);
                    downloadContext.setBandwidth(bandwidth);
                    // -1 while no time has passed to measure.
                    downloadContext.setTimeRemaining(bandwidth > 0
                            ? (int) ((downloadContext.getTotalFileSize() - currentFileSize) / bandwidth) : -1);
                    report(callback, parameters);
                }
            }
            downloadContext.setStatus(copies.get(downloadContext) ? DownloadContext.Status.STOPPED : DownloadContext.Status.FINISHED);
        } catch (IOException | CopyException e) {
            downloadContext.setStatus(DownloadContext.Status.FAILED);
        } finally {
            // A body left unread goes with its connection instead of being read to its end.
            getMethod.abort();
            getMethod.releaseConnection();
            // Removed last, so a stop asked after the end finds no entry and changes nothing.
            copies.remove(downloadContext);
        }
        // The closing report, carrying the final status.
        report(callback, parameters);
    }

    /**
     * Reports one at a time, so that a callback counting across downloads sees each report in turn.
     */
    private synchronized void report(Callback<String, Object> callback, Map<String, Object> parameters) {
        callback.call(parameters);
    }
}
