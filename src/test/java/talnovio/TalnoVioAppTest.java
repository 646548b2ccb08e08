/*
 * Drives the real program end to end through its Swing components, found by their component names.
 * launch seeds a temporary home with settings and three host files, reserves a port that nothing
 * listens on yet and starts the program. The numbered tests then run in order and share the static
 * frame, host and files, because later tests need the login of test 2 and the host it starts.
 * Clicks happen on the event thread, and the tests poll for their results.
 */
package talnovio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import talnovio.config.Account;
import talnovio.config.ConfigurationLoader;

/**
 * The program as a user starts it, under a display (xvfb-run), with settings of an earlier start
 * and the stand-in file host.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TalnoVioAppTest {

    /**
     * Static, so one directory serves as user.home for every test and for the program's whole run.
     */
    @TempDir
    static Path home;

    private static Path files;
    private static int port;
    private static FileHost host;
    private static JFrame frame;

    @BeforeAll
    static void launch() throws Exception {
        // "b c.txt" has a space in its name and is later fetched as b%20c.txt.
        files = Files.createDirectory(home.resolve("host"));
        Files.writeString(files.resolve("a.txt"), "first file");
        Files.writeString(files.resolve("b c.txt"), "second file");
        Files.writeString(files.resolve("c.txt"), "third file");
        // The host starts answering only in loginTellsFailureAndWorksOnceTheHostAnswers.
        try (ServerSocket socket = new ServerSocket(0)) {
            // Binding port 0 gets a free port from the system; closing the socket at once leaves
            // it unserved until FileHost binds it.
            port = socket.getLocalPort();
        }
        // Set before the program starts, so its first login goes to the silent port.
        System.setProperty("talnovio.loginURL", "http://localhost:" + port + "/login");
        final ConfigurationLoader loader = loader();
        final Account account = new Account();
        account.setType(Account.Type.RAPIDSHARE);
        account.setUsername("alice");
        account.setPassword("secret");
        loader.getConfig().getAccounts().add(account);
        loader.getConfig().setDestDirectory(Files.createDirectory(home.resolve("down")).toString());
        // The account written here sits at index 0, which is why the settings test finds the new
        // one at index 1.
        loader.saveConfig();

        TalnoVioApp.main(new String[0]);
        // Waits for the event thread to run everything queued before this empty task, so the frame
        // that main set up can be read.
        SwingUtilities.invokeAndWait(() -> { });
        frame = TalnoVioApp.getApplication().getMainFrame();
    }

    @AfterAll
    static void stopHost() {
        host.close();
    }

    private static ConfigurationLoader loader() {
        System.setProperty("user.home", home.toString());
        // Builds a new Spring context on each call, so each loader reads the settings file afresh.
        return (ConfigurationLoader) new ClassPathXmlApplicationContext("classpath:spring/beans.xml").getBean("ConfigurationLoader");
    }

    @SuppressWarnings("unchecked")
    private static <T extends Component> T find(Container container, String name) {
        for (final Component component : container.getComponents()) {
            if (name.equals(component.getName())) {
                return (T) component;
            }
            final T found = component instanceof Container ? find((Container) component, name) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 200 times at 100 ms, about 20 seconds, then fails through the final
        // assertion if the condition still does not hold.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Presses the button as a user would and waits for the press to be handled, unless it opens
     * a modal dialog.
     */
    private static void press(AbstractButton button, boolean opensModal) throws Exception {
        // doClick on a button that opens a modal dialog does not return until the dialog closes,
        // so invokeAndWait would block the test; invokeLater lets the test go on to find and work
        // the dialog.
        if (opensModal) {
            SwingUtilities.invokeLater(button::doClick);
        } else {
            SwingUtilities.invokeAndWait(button::doClick);
        }
    }

    private static <T extends Window> T showing(Class<T> type) throws InterruptedException {
        waitUntil(() -> List.of(Window.getWindows()).stream().anyMatch(w -> type.isInstance(w) && w.isShowing()));
        return type.cast(List.of(Window.getWindows()).stream().filter(w -> type.isInstance(w) && w.isShowing()).findFirst().get());
    }

    @Test
    @Order(1)
    void startsWithItsMainWindow() {
        assertTrue(frame.isShowing());
        final List<String> tools = new ArrayList<>();
        for (final Component component : ((JToolBar) find(frame.getRootPane(), "jToolBar1")).getComponents()) {
            if (component instanceof AbstractButton) {
                tools.add(((AbstractButton) component).getText());
            }
        }
        assertEquals(List.of("Login", "Load", "Start", "Stop", "Clean", "Settings", "Quit"), tools);
        assertEquals("File", frame.getJMenuBar().getMenu(0).getText());
        assertEquals("Help", frame.getJMenuBar().getMenu(1).getText());
        assertTrue(find(frame.getRootPane(), "statusPanel").isShowing());
        // File > Stop (Ctrl+S) stops all, as the toolbar's Stop does.
        assertSame(((AbstractButton) find(frame.getRootPane(), "jButton2")).getAction(), frame.getJMenuBar().getMenu(0).getItem(3).getAction());
    }

    @Test
    @Order(2)
    void loginTellsFailureAndWorksOnceTheHostAnswers() throws Exception {
        final JLabel status = find(frame.getRootPane(), "statusMessageLabel");
        // The login the program tried at startup fails, since nothing listens on the port yet.
        waitUntil(() -> "Login failed.".equals(status.getText()));
        // Clearing the label first makes the next wait see a fresh failure message, not the
        // startup one.
        SwingUtilities.invokeAndWait(() -> status.setText(""));
        final AbstractButton login = find(frame.getRootPane(), "jButton4");
        press(login, false);
        waitUntil(() -> "Login failed.".equals(status.getText()));

        // The host now takes the reserved port that the login URL already names.
        host = new FileHost(files, port);
        press(login, false);
        // An enabled Load button marks a successful login.
        waitUntil(((AbstractButton) find(frame.getRootPane(), "loadButton"))::isEnabled);
        assertFalse(login.isEnabled());
        assertEquals("", status.getText());
    }

    @Test
    @Order(3)
    void aboutOpensAndCloses() throws Exception {
        press(frame.getJMenuBar().getMenu(1).getItem(0), true);
        final TalnoVioAboutBox aboutBox = showing(TalnoVioAboutBox.class);
        assertEquals("Version: 1.5", ((JLabel) find(aboutBox, "jLabel2")).getText());
        press(find(aboutBox, "jButton1"), false);
        assertFalse(aboutBox.isShowing());
    }

    @Test
    @Order(4)
    void settingsDialogSavesAndAddsAccounts() throws Exception {
        final ConfigurationLoader loader = loader();
        final List<Object> added = new ArrayList<>();
        // The dialog is built but never shown, and it is not modal; doClick fires the bound
        // actions all the same.
        final ConfiglDialog dialog = new ConfiglDialog(frame, false, loader, (Map<String, Object> parameters) -> added.add(parameters.get("addAccount")));
        // Fills the fields and clicks add, then save, in one event-thread task; casting the
        // password field to JTextField works because JPasswordField extends it.
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) find(dialog, "jTextField1")).setText("/elsewhere");
            ((JSpinner) find(dialog, "jSpinner1")).setValue(3);
            ((JTextField) find(dialog, "jTextField4")).setText("bob");
            ((JTextField) find(dialog, "jPasswordField1")).setText("pw");
            ((AbstractButton) find(dialog, "jButton1")).doClick();
            ((AbstractButton) find(dialog, "jButton2")).doClick();
        });
        assertEquals(1, added.size());
        assertSame(loader.getConfig().getAccounts().get(1), added.get(0));
        assertEquals("bob", loader.getConfig().getAccounts().get(1).getUsername());
        assertEquals(3, loader.getConfig().getMaxNumThreads());
        // A fresh loader reads the file, which shows that save wrote the destination to storage.
        assertEquals("/elsewhere", loader().getConfig().getDestDirectory());
    }

    private static void loadUrls(String text) throws Exception {
        press(find(frame.getRootPane(), "loadButton"), true);
        final UrlListDialog urlListDialog = showing(UrlListDialog.class);
        ((JTextArea) find(urlListDialog, "jTextArea1")).setText(text);
        press(find(urlListDialog, "jButton1"), false);
    }

    @Test
    @Order(5)
    void loadsStartsAndCleansDownloads() throws Exception {
        waitUntil(((AbstractButton) find(frame.getRootPane(), "loadButton"))::isEnabled);
        // The blank line is dropped by the dialog, and the plain text names no host, so three rows
        // are expected; the linkbucks address leads to "b c.txt".
        loadUrls(host.url("rapidshare.com/files/a.txt") + "\n\n" + host.url("linkbucks/b%20c.txt") + "\nnot a link to any host\n"
                + host.url("rapidshare.com/files/c.txt"));
        final JPanel rows = find(frame.getRootPane(), "jPanel1");
        final AbstractButton start = find(frame.getRootPane(), "jButton3");
        waitUntil(() -> rows.getComponentCount() == 3 && start.isEnabled());
        press(start, false);
        final JLabel finished = find(frame.getRootPane(), "jLabel1");
        // The label counts finished downloads over all rows, so it reads 3/3 once every file has
        // arrived.
        waitUntil(() -> "Downloads finished: 3/3".equals(finished.getText()));
        assertEquals("first file", Files.readString(home.resolve("down/a.txt")));
        assertEquals("second file", Files.readString(home.resolve("down/b c.txt")));
        assertEquals("third file", Files.readString(home.resolve("down/c.txt")));

        // Clean takes the finished rows and leaves the one not started, striped again: the fourth
        // row was tinted, the first is not.
        loadUrls(host.url("rapidshare.com/files/a.txt"));
        waitUntil(() -> rows.getComponentCount() == 4);
        press(find(frame.getRootPane(), "jButton7"), false);
        assertEquals(1, rows.getComponentCount());
        assertEquals(Color.WHITE, rows.getComponent(0).getBackground());
    }
}
