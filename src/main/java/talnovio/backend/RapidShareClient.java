/*
 * Implements a Client by scraping the host's HTML. getDownloadInfos fetches the file page, posts
 * its premium download form, then reads the final download URL and a size label from the returned
 * page into a DownloadContext. login posts credentials to loginURL and judges success from the
 * response text. Both use the httpClient set up by the inherited init.
 */
package talnovio.backend;

import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import talnovio.DownloadContext;
import talnovio.config.Account;

import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.cyberneko.html.parsers.DOMParser;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

@Component
public class RapidShareClient extends AbstractClient {

    /**
     * Spring injects the property when defined, else the default after the colon; the field
     * initializer covers construction outside Spring.
     */
    @Value("${talnovio.loginURL:https://ssl.rapidshare.com/cgi-bin/premiumzone.cgi}")
    protected String loginURL = "https://ssl.rapidshare.com/cgi-bin/premiumzone.cgi";

    /**
     * Matches text like "| 12 MB ..."; group 1 is the integer count, group 2 the unit, and since
     * matches() needs the whole string, a decimal count such as 1.5 fails.
     */
    protected static final Pattern sizePattern = Pattern.compile("\\|\\s+(\\d+)\\s+(KB|MB|GB).*");

    @Override
    @PostConstruct
    public void init() {
        super.init();
        url = "rapidshare.com";
        id = Account.Type.RAPIDSHARE;
    }

    @Override
    public DownloadContext getDownloadInfos(final String url) throws InfoRetrievalException {

        // Plain substring test, so a URL containing the host name anywhere passes.
        if (!url.contains(this.url)) {
            throw new InfoRetrievalException("Bad Provider");
        }

        try {
            final DownloadContext downloadContext = new DownloadContext();
            downloadContext.setDestDir(configurationLoader.getConfig().getDestDirectory());
            downloadContext.setClientId(getId());
            downloadContext.setCurrentFileSize(0L);

            final DOMParser domParser = new DOMParser();
            domParser.setFeature("http://xml.org/sax/features/namespaces", false);

            final GetMethod getMethod = new GetMethod(url);
            httpClient.executeMethod(getMethod);
            domParser.parse(new InputSource(new InputStreamReader(getMethod.getResponseBodyAsStream())));

            Document htmlDocument = domParser.getDocument();

            XPath downloadXPath = XPathFactory.newInstance().newXPath();

            Node downloadLinkNode = (Node) downloadXPath.evaluate("//INPUT[@name='dl.start']", htmlDocument, XPathConstants.NODE);
            // The first form's URL is the action of the element enclosing the dl.start input; if
            // no such input exists, evaluate returns null and the NullPointerException is wrapped
            // below.
            downloadLinkNode = downloadLinkNode.getParentNode();

            final String fileUrl = downloadLinkNode.getAttributes().getNamedItem("action").getTextContent();

            // Posting dl.start=PREMIUM returns the page that holds the real download form, which
            // the same parser then reads.
            final PostMethod postMethod = new PostMethod(fileUrl);
            postMethod.addParameter("dl.start", "PREMIUM");
            httpClient.executeMethod(postMethod);

            domParser.parse(new InputSource(new InputStreamReader(postMethod.getResponseBodyAsStream())));

            htmlDocument = domParser.getDocument();

            downloadXPath = XPathFactory.newInstance().newXPath();

            downloadLinkNode = (Node) downloadXPath.evaluate("//FORM[@name='dlf']", htmlDocument, XPathConstants.NODE);

            // The dlf form's trimmed action, after FrenchLanguageUtils strips special characters,
            // becomes the download URL.
            downloadContext.setUrl(FrenchLanguageUtils.removeURLSpecialChars(
                    downloadLinkNode.getAttributes().getNamedItem("action").getNodeValue().trim()));

            Node sizeNode = (Node) downloadXPath.evaluate("//P[@class='downloadlink']/SPAN", htmlDocument, XPathConstants.NODE);

            final Matcher matcher = sizePattern.matcher(sizeNode.getTextContent());

            if (!matcher.matches()) {
                throw new InfoRetrievalException("No file size info found!");
            }

            // Sizes are kept in KB
            final long size = new Long(matcher.group(1));
            // Example: "| 3 GB" gives 3*1024*1024 = 3145728 KB; the pattern allows only KB, MB or
            // GB, so one branch always replaces this 0.
            long sizeInKB = 0;
            if (matcher.group(2).equals("MB")) {
                sizeInKB = (size * 1024);
            } else if (matcher.group(2).equals("GB")) {
                sizeInKB = (size * 1024 * 1024);
            } else if (matcher.group(2).equals("KB")) {
                sizeInKB = size;
            }
            downloadContext.setTotalFileSize(sizeInKB);

            // File name is the last "/"-separated segment of the URL-decoded download URL, e.g.
            // .../abc/movie.avi gives movie.avi.
            downloadContext.setFilename(new LinkedList<String>(Arrays.asList(urlCodec.decode(downloadContext.getUrl()).split("/"))).getLast());
            downloadContext.setBandwidth(0.0);
            return downloadContext;

        } catch (Exception e) {
            // Every failure, including the size mismatch thrown above, is rewrapped with the
            // original as cause.
            throw new InfoRetrievalException(e);
        }

    }

    @Override
    public boolean login(String username, String password) throws LoginException {

        final PostMethod postMethod = new PostMethod(loginURL);
        postMethod.addParameter("login", username);
        postMethod.addParameter("password", password);

        try {
            httpClient.executeMethod(postMethod);
            final String html = postMethod.getResponseBodyAsString();
            // Success only if the page contains "Overview of the Account"; a transport error
            // raises LoginException instead of returning false.
            return html.contains("Overview of the Account");

        } catch (Exception e) {
            throw new LoginException(e);
        }
    }

}
