/*
 * Tests MultiClient end to end against a local FileHost that serves a temporary folder: logging
 * in, reading download details from rapidshare.com/files and linkbucks URLs, and copying a file
 * until it ends finished, stopped or failed. The host starts once for the whole class with two
 * files and is closed after all tests. Each test gets its MultiClient from a new Spring context
 * built from spring/beans.xml, with one RAPIDSHARE account added to the loaded configuration and
 * the destination set to home/down. Copies go through the copy helper, which waits on the progress
 * reports for a status other than RUNNING.
 */
package talnovio.backend;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import talnovio.DownloadContext;
import talnovio.FileHost;
import talnovio.config.Account;
import talnovio.config.ConfigurationLoader;

class MultiClientTest {

    /**
     * A name with two non-ASCII letters and a space, so the tests cover percent-encoded URLs, the
     * decoded file name and writing that name to disk.
     */
    private static final String ACCENTED = "\u00c9t\u00e9 1.bin";

    /**
     * Static, so one temporary folder serves the whole class: it holds the served files under host
     * and the copies under down, and it is also user.home for every Spring context.
     */
    @TempDir
    static Path home;

    private static Path files;
    private static FileHost host;

    @BeforeAll
    static void startHost() throws Exception {
        files = Files.createDirectory(home.resolve("host"));
        // This is 3 MiB plus 5 bytes, so the size is not a whole number of kilobytes: 3,145,733
        // bytes is 3072 KB and 5 bytes.
        final byte[] bytes = new byte[3 * 1024 * 1024 + 5];
        // A fixed seed makes the content the same on every run; the copy test compares it byte for
        // byte.
        new Random(7).nextBytes(bytes);
        Files.write(files.resolve(ACCENTED), bytes);
        Files.write(files.resolve("small.txt"), "hello".getBytes());
        host = new FileHost(files);
    }

    @AfterAll
    static void stopHost() {
        host.close();
    }

    /**
     * A MultiClient from spring/beans.xml with one RAPIDSHARE account, downloading to home/down.
     */
    private static MultiClient multiClient(String password) throws Exception {
        // Set before the context is built, so the configuration it loads and saves lives under the
        // temporary home rather than the real one.
        System.setProperty("user.home", home.toString());
        final ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("classpath:spring/beans.xml");
        final ConfigurationLoader loader = (ConfigurationLoader) context.getBean("ConfigurationLoader");
        final Account account = new Account();
        account.setType(Account.Type.RAPIDSHARE);
        account.setUsername("alice");
        account.setPassword(password);
        // The account and the destination change only in the configuration held in memory; nothing
        // here saves them.
        loader.getConfig().getAccounts().add(account);
        // The destination folder is created first; createDirectories does nothing if an earlier
        // test already made it.
        loader.getConfig().setDestDirectory(Files.createDirectories(home.resolve("down")).toString());
        return (MultiClient) context.getBean("MultiClient");
    }

    private static MultiClient loggedIn() throws Exception {
        final MultiClient multiClient = multiClient("secret");
        multiClient.login();
        return multiClient;
    }

    /**
     * Copies the context and returns its last status; a progress report asks the stop when stop
     * is set.
     */
    private static DownloadContext.Status copy(MultiClient multiClient, DownloadContext downloadContext, boolean stop) throws Exception {
        // Completed from the progress callback, which may run on another thread, so the test
        // thread blocks on it below.
        final CompletableFuture<DownloadContext.Status> end = new CompletableFuture<>();
        multiClient.startCopy(downloadContext, parameters -> {
            final DownloadContext reported = (DownloadContext) parameters.get("downloadContext");
            // With stop set, every RUNNING report asks for a stop, so stop can be called more than
            // once before the copy ends.
            if (reported.getStatus() == DownloadContext.Status.RUNNING && stop) {
                multiClient.stop(reported);
            } else if (reported.getStatus() != DownloadContext.Status.RUNNING) {
                // Only the first status other than RUNNING counts; later complete calls on an
                // already completed future are ignored.
                end.complete(reported.getStatus());
            }
        });
        // A copy that never leaves RUNNING fails the test with a TimeoutException after 30 seconds
        // instead of hanging it.
        return end.get(30, TimeUnit.SECONDS);
    }

    @Test
    void loginSucceedsOnlyWithTheRightPassword() throws Exception {
        // login gives a map from account type to success, read here for the one configured
        // RAPIDSHARE account.
        assertFalse(multiClient("wrong").login().get(Account.Type.RAPIDSHARE));
        assertTrue(multiClient("secret").login().get(Account.Type.RAPIDSHARE));
    }

    @Test
    void downloadInfosOfDirectAndLinkbucksUrls() throws Exception {
        final MultiClient multiClient = loggedIn();
        // The path holds ACCENTED percent-encoded in UTF-8 (É as %C3%89, é as %C3%A9, the space as
        // %20); the next assertion expects it decoded.
        final DownloadContext direct = multiClient.getDownloadInfos(host.url("rapidshare.com/files/%C3%89t%C3%A9%201.bin"));
        assertEquals(ACCENTED, direct.getFilename());
        // The expected 3073 is the file's 3,145,733 bytes in kilobytes rounded up (3072 full KB
        // plus 5 bytes), so the total is reported in KB.
        assertEquals(3073, direct.getTotalFileSize());
        assertEquals(Account.Type.RAPIDSHARE, direct.getClientId());
        assertEquals(home.resolve("down").toString(), direct.getDestDir());

        assertEquals("small.txt", multiClient.getDownloadInfos(host.url("linkbucks/small.txt")).getFilename());
        // A missing file, and below a URL on port 1 away from the host, each end in
        // InfoRetrievalException rather than in a returned context.
        assertThrows(InfoRetrievalException.class, () -> multiClient.getDownloadInfos(host.url("linkbucks/gone.txt")));
        assertThrows(InfoRetrievalException.class, () -> multiClient.getDownloadInfos("http://localhost:1/other.com/small.txt"));
    }

    @Test
    void copyFinishesWithTheSameBytes() throws Exception {
        final MultiClient multiClient = loggedIn();
        final DownloadContext downloadContext = multiClient.getDownloadInfos(host.url("rapidshare.com/files/%C3%89t%C3%A9%201.bin"));
        // The copy lands in home/down under the decoded name, which the byte comparison below
        // reads back.
        assertEquals(DownloadContext.Status.FINISHED, copy(multiClient, downloadContext, false));
        assertArrayEquals(Files.readAllBytes(files.resolve(ACCENTED)), Files.readAllBytes(home.resolve("down").resolve(ACCENTED)));
    }

    @Test
    void stopAskedWithinAProgressReportEndsStopped() throws Exception {
        final MultiClient multiClient = loggedIn();
        final DownloadContext downloadContext = multiClient.getDownloadInfos(host.url("rapidshare.com/files/%C3%89t%C3%A9%201.bin"));
        // STOPPED can only come back if a RUNNING report arrived first, since that report is where
        // the helper asks for the stop.
        assertEquals(DownloadContext.Status.STOPPED, copy(multiClient, downloadContext, true));
        // A stop asked of an ended copy changes nothing.
        multiClient.stop(downloadContext);
        assertEquals(DownloadContext.Status.STOPPED, downloadContext.getStatus());
    }

    @Test
    void fileGoneAfterLoadEndsFailed() throws Exception {
        final MultiClient multiClient = loggedIn();
        Files.write(files.resolve("gone.bin"), "soon gone".getBytes());
        final DownloadContext downloadContext = multiClient.getDownloadInfos(host.url("rapidshare.com/files/gone.bin"));
        // Deleted after the details were read, so the failure happens during the copy and shows as
        // the FAILED status rather than as an exception.
        Files.delete(files.resolve("gone.bin"));
        assertEquals(DownloadContext.Status.FAILED, copy(multiClient, downloadContext, false));
    }
}
