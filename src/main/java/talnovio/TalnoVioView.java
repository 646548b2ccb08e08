/*
 * Builds and drives the main window of a download manager on the Swing Application Framework. The
 * constructor loads a Spring context to get the configuration loader and the multi-client. It
 * builds the widgets, then either opens the configuration dialog on first launch or logs in on a
 * background thread. Loading URLs turns each one into a DownloadContext with a DownloadEntry row
 * in jPanel1, paired in entryContext; startCopy hands idle contexts to the client with callbacks
 * that update rows, counters and the bandwidth total, and clean drops rows that have ended. Login
 * enables loading, and loading enables starting.
 */
package talnovio;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import talnovio.backend.InfoRetrievalException;
import talnovio.backend.LoginException;
import talnovio.backend.MultiClient;
import talnovio.config.Account;
import talnovio.config.ConfigurationLoader;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;
import org.jdesktop.application.TaskMonitor;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The application's main frame.
 */
public class TalnoVioView extends FrameView {

    /**
     * Taken from the Spring bean "MultiClient" in the constructor, or replaced through
     * setMultiClient; every login, info lookup, start and stop in this view goes through it.
     */
    private MultiClient multiClient;

    /**
     * Created on the first showURLListBox call and kept, so its callback is registered once and
     * runs on every confirmed load.
     */
    private UrlListDialog urlListBox;

    /**
     * The order of this list matches the order of rows in jPanel1. clean() relies on that. The
     * URL loading thread adds to it while the actions iterate over it.
     */
    private List<DownloadContext> downloadContexts = new CopyOnWriteArrayList<DownloadContext>();

    /**
     * Created on the first showPropertiesBox call and reused afterwards, keeping the same login
     * callback.
     */
    private ConfiglDialog propertiesBox;

    /**
     * Loaded from classpath:spring/beans.xml in the constructor; the two beans this view needs are
     * read from it once, there.
     */
    private ApplicationContext applicationContext;
    private ConfigurationLoader configurationLoader;

    /**
     * Number of rows in downloadContexts; set after each load, lowered by one for each row clean()
     * removes, and shown as the denominator of jLabel1.
     */
    private AtomicInteger totalNumDownloads = new AtomicInteger();

    /**
     * Raised once per callback that reports FINISHED, FAILED or STOPPED, and reset to 0 by clean()
     * once those rows are gone.
     */
    private AtomicInteger totalFinishedDownloads = new AtomicInteger();

    /**
     * Sum of the latest bandwidth each running download reported; each callback takes out its
     * previous share before adding its new one, so the sum tracks current speeds rather than
     * growing without bound.
     */
    private AtomicInteger totalBandwidth = new AtomicInteger();

    /**
     * Pairs each context with its row, so callbacks and clean() find a row without relying on its
     * position in jPanel1.
     */
    private Map<DownloadContext, DownloadEntry> entryContext = new ConcurrentHashMap<DownloadContext, DownloadEntry>();

    /**
     * Popup shown by jButton8 with one item per account type; updateMenuItem empties and refills
     * it after each login.
     */
    private JPopupMenu pm;

    /**
     * Starts the popup empty, because the array has no items; the items appear only when
     * updateMenuItem runs after a login. It must run before any login thread starts, since
     * updateMenuItem calls pm.removeAll().
     */
    private void createJPopupMenu() {
        pm = new JPopupMenu("Active Connections");

        JMenuItem[] its = new JMenuItem[0];

        for (JMenuItem m : its) {
            pm.add(m);
        }
    }

    /**
     * Rebuilds the popup from a login result, with a green icon for each account type mapped to
     * true and a red one for false. jButton8 switches to the ok icon only when no entry is false;
     * otherwise it keeps whatever icon it had. An empty map leaves the popup empty and still sets
     * the ok icon, because the failure flag is never raised.
     */
    private void updateMenuItem(Map<Account.Type, Boolean> connections) {


        ResourceMap resourceMap = Application.getInstance(TalnoVioApp.class).getContext().getResourceMap(TalnoVioView.class);

        pm.removeAll();

        boolean oneFailedConnection = false;

        for (Account.Type type : connections.keySet()) {

            JMenuItem jMenuItem = null;

            if (connections.get(type)) {
                jMenuItem = new JMenuItem(resourceMap.getIcon("jLabel2.iconGreen"));
            } else {
                oneFailedConnection = true;
                jMenuItem = new JMenuItem(resourceMap.getIcon("jLabel2.iconRed"));
            }

            jMenuItem.setText(type.toString());
            pm.add(jMenuItem);
        }

        if (!oneFailedConnection) {
            jButton8.setIcon(resourceMap.getIcon("jButton8.icon.ok"));
        }

    }

    /**
     * Order matters here: the beans are fetched first, then initComponents and createJPopupMenu
     * run, and only then can the login thread start, because it writes to the labels, buttons and
     * popup those steps create. The timers and idle icon are final fields, so they must be
     * assigned before the constructor returns.
     */
    public TalnoVioView(SingleFrameApplication app) {
        super(app);
        // This view's frame is the main frame even when the first-launch dialog asks for it first.
        app.getMainView().setFrame(getFrame());

        // The bean names "ConfigurationLoader" and "MultiClient" must exist in beans.xml; a bean
        // of another type makes the casts below throw ClassCastException.
        applicationContext = new ClassPathXmlApplicationContext("classpath:spring/beans.xml");

        configurationLoader = (ConfigurationLoader) applicationContext.getBean("ConfigurationLoader");

        multiClient = (MultiClient) applicationContext.getBean("MultiClient");

        initComponents();

        createJPopupMenu();

        getFrame().setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource(
                "talnovio/resources/mu24.png")));

        // On first launch no login happens here; the configuration dialog's callback logs in once
        // an account is added. Otherwise a login starts only when at least one account is
        // configured. With none, the login button stays enabled for the user.
        if (configurationLoader.getConfig().getFirstLaunch()) {
            showPropertiesBox();
        } else if (configurationLoader.getConfig().getAccounts().size() > 0) {
            // Login runs on its own thread so the backend call does not hold up window
            // construction. On a non-empty result it enables URL loading and disables login, so a
            // second login cannot be started from the UI; showLoginBox repeats this routine.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        statusMessageLabel.setText("Connecting...");

                        if (multiClient != null) {
                            Map<Account.Type, Boolean> connections = multiClient.login();
                            // An empty result changes no buttons, but the status text is still
                            // cleared below.
                            if (connections.keySet().size() > 0) {
                                updateMenuItem(connections);
                                jButton1.setEnabled(true);
                                jMenuItem2.setEnabled(true);
                                jButton4.setEnabled(false);
                                jMenuItem1.setEnabled(false);
                            }
                        }
                        statusMessageLabel.setText("");
                    } catch (LoginException e) {
                        // The buttons are left as they were, so the login button stays enabled for
                        // another try.
                        statusMessageLabel.setText("Login failed.");
                    }
                }
            }).start();
        }


        // status bar initialization - message timeout, idle icon and busy animation, etc
        ResourceMap resourceMap = getResourceMap();
        // With repeats off, each restart from a "message" event delays a single firing by
        // messageTimeout milliseconds.
        int messageTimeout = resourceMap.getInteger("StatusBar.messageTimeout");
        messageTimer = new Timer(messageTimeout, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                statusMessageLabel.setText(e.getActionCommand());
            }
        });
        messageTimer.setRepeats(false);
        // The 15 busy icons come from resource keys StatusBar.busyIcons[0] to [14]; the timer
        // steps the index modulo 15, so from 14 it wraps back to 0.
        int busyAnimationRate = resourceMap.getInteger("StatusBar.busyAnimationRate");
        for (int i = 0; i < busyIcons.length; i++) {
            busyIcons[i] = resourceMap.getIcon("StatusBar.busyIcons[" + i + "]");
        }
        busyIconTimer = new Timer(busyAnimationRate, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                busyIconIndex = (busyIconIndex + 1) % busyIcons.length;
            }
        });
        idleIcon = resourceMap.getIcon("StatusBar.idleIcon");


        // connecting action tasks to status bar via TaskMonitor
        TaskMonitor taskMonitor = new TaskMonitor(getApplication().getContext());
        // "started" resets the index to 0 and starts the animation only if it is not already
        // running, so overlapping tasks do not restart it. "done" stops it. "message" shows the
        // text, with null shown as empty, and restarts the message timer.
        taskMonitor.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                String propertyName = evt.getPropertyName();
                if ("started".equals(propertyName)) {
                    if (!busyIconTimer.isRunning()) {
                        busyIconIndex = 0;
                        busyIconTimer.start();
                    }
                } else if ("done".equals(propertyName)) {
                    busyIconTimer.stop();
                } else if ("message".equals(propertyName)) {
                    String text = (String) (evt.getNewValue());
                    statusMessageLabel.setText((text == null) ? "" : text);
                    messageTimer.restart();
                } else if ("progress".equals(propertyName)) {
                    int value = (Integer) (evt.getNewValue());
                }
            }
        });
    }

    /**
     * Opens the modal configuration dialog, creating it once with a callback. When the callback's
     * parameters hold a non-null "addAccount", a login runs on a new thread; its result goes to
     * updateMenuItem without the empty-map check the other login paths make, and the load actions
     * are enabled whenever no LoginException is thrown.
     */
    @Action
    public void showPropertiesBox() {
        if (propertiesBox == null) {
            JFrame mainFrame = TalnoVioApp.getApplication().getMainFrame();
            propertiesBox = new ConfiglDialog(mainFrame, true, configurationLoader, new Callback<String, Object>() {
                public void call(Map<String, Object> parameters) {
                    if (parameters.get("addAccount") != null) {

                        new Thread(new Runnable() {
                            public void run() {
                                try {

                                    updateMenuItem(multiClient.login());
                                    jButton1.setEnabled(true);
                                    jMenuItem2.setEnabled(true);
                                    jButton4.setEnabled(false);
                                    jMenuItem1.setEnabled(false);
                                } catch (LoginException e) {
                                    statusMessageLabel.setText("Login failed.");
                                    e.printStackTrace();
                                }
                            }
                        }).start();

                    }
                }
            });
            propertiesBox.setLocationRelativeTo(mainFrame);
        }
        TalnoVioApp.getApplication().show(propertiesBox);
    }


    /**
     * Creates the about box once, centred on the main frame, and reuses it afterwards.
     */
    @Action
    public void showAboutBox() {
        if (aboutBox == null) {
            JFrame mainFrame = TalnoVioApp.getApplication().getMainFrame();
            aboutBox = new TalnoVioAboutBox(mainFrame);
            aboutBox.setLocationRelativeTo(mainFrame);
        }
        TalnoVioApp.getApplication().show(aboutBox);
    }

    /**
     * Shows no dialog: it runs the same background login as the constructor, so a failed login can
     * be retried from the toolbar or menu.
     */
    @Action
    public void showLoginBox() {


        new Thread(new Runnable() {
            public void run() {
                try {
                    statusMessageLabel.setText("Connecting...");

                    if (multiClient != null) {
                        Map<Account.Type, Boolean> connections = multiClient.login();
                        if (connections.keySet().size() > 0) {
                            updateMenuItem(connections);
                            jButton1.setEnabled(true);
                            jMenuItem2.setEnabled(true);
                            jButton4.setEnabled(false);
                            jMenuItem1.setEnabled(false);
                        }
                    }
                    statusMessageLabel.setText("");
                } catch (LoginException e) {
                    statusMessageLabel.setText("Login failed.");
                }
            }
        }).start();

    }

    /**
     * Each call clears the dialog's text area and centres it again before showing it; only the
     * first call builds the dialog and its callback.
     */
    @Action
    public void showURLListBox() {


        JFrame mainFrame = TalnoVioApp.getApplication().getMainFrame();


        if (urlListBox == null) {


            urlListBox = new UrlListDialog(mainFrame, true, new Callback<String, Object>() {
                public void call(Map<String, Object> parameters) {
                    // The work moves to a new thread because every URL needs a getDownloadInfos
                    // call to the backend before its row can be built.
                    new Thread(new Runnable() {
                        public void run() {

                            // Only a "returnStatus" of "1" with a non-null "lines" list loads
                            // anything; other results leave the list and buttons unchanged.
                            if (Integer.parseInt((String) parameters.get("returnStatus")) == 1) {
                                if (parameters.get("lines") != null) {

                                    statusMessageLabel.setText("Loading URLs...");

                                    List<String> lines = (List<String>) parameters.get("lines");

                                    // i starts at the current row count, so new rows continue the
                                    // striping and height from existing ones. With 3 rows present,
                                    // the first new URL has i = 3: (3 + 1) % 2 == 0 gives it the
                                    // coloured background, and the panel height becomes 4 rows.
                                    int i = downloadContexts.size();

                                    for (String url : lines) {

                                        // A URL whose lookup throws InfoRetrievalException gets no
                                        // context and no row, and i is not advanced, so the
                                        // striping stays unbroken.
                                        try {
                                            DownloadContext downloadContext = multiClient.getDownloadInfos(url);
                                            downloadContexts.add(downloadContext);

                                            final DownloadEntry downloadEntry = new DownloadEntry();
                                            downloadEntry.updateView(downloadContext);
                                            // The row is registered in entryContext before it
                                            // joins the panel, so later lookups by context always
                                            // find it.
                                            entryContext.put(downloadContext, downloadEntry);

                                            // Rows whose 1-based position is even get the fixed
                                            // colour and the others the default; clean() applies
                                            // the same rule when it restripes.
                                            if ((i + 1) % 2 == 0) {
                                                downloadEntry.setRgbBckColor(new int[]{254, 220, 130});
                                            } else {
                                                downloadEntry.setDefaultRgbBckColor();
                                            }


                                            jPanel1.add(downloadEntry);
                                            // jPanel1 has an explicit preferred size, so it does
                                            // not grow with its children; setting height to rows
                                            // times row height is what lets the scroll pane
                                            // scroll. With rows 40 high and i = 3, the height
                                            // becomes 4 × 40 = 160.
                                            jPanel1.setPreferredSize(new java.awt.Dimension(downloadEntry.getPreferredSize().width, (i + 1) * downloadEntry.getPreferredSize().height));
                                            jPanel1.revalidate();
                                            i++;


                                        } catch (InfoRetrievalException e1) {
                                            e1.printStackTrace();
                                        }

                                    }

                                    // The list holds every row, including those from earlier loads
                                    // less any that clean() took meanwhile, so this replaces the total
                                    // rather than adding to it.
                                    totalNumDownloads.set(downloadContexts.size());

                                    statusMessageLabel.setText("");
                                    // Start is enabled after any accepted load, even one in which
                                    // every URL failed.
                                    jButton3.setEnabled(true);
                                    jMenuItem3.setEnabled(true);
                                }
                            }
                        }
                    }).start();

                }
            });

            urlListBox.setClient(multiClient);


        }
        urlListBox.emptyTextArera();
        urlListBox.setLocationRelativeTo(mainFrame);
        TalnoVioApp.getApplication().show(urlListBox);

    }

    /**
     * Resets the label to 0 out of the total, then starts only contexts still IDLE, so calling it
     * again after another load starts just the new rows. Each start gets its own callback instance
     * holding that download's row and its last bandwidth. Afterwards start is disabled and stop
     * enabled, whether or not anything was started.
     */
    @Action
    public void startCopy() {

        jLabel1.setText("Downloads finished: 0/" + totalNumDownloads);

        for (final DownloadContext downloadContext : downloadContexts) {

            if (downloadContext.getStatus() != DownloadContext.Status.IDLE)
                continue;

            statusMessageLabel.setText("Starting Download...");


            multiClient.startCopy(downloadContext, new Callback() {
                // The row is looked up once, when the callback is created, and previousBandwidth
                // is kept per download, so callbacks for different downloads never share state.
                private final DownloadEntry downloadEntry = entryContext.get(downloadContext);
                private final DownloadContext ownContext = downloadContext;
                private double previousBandwidth = 0;

                public void call(Map parameters) {
                    final DownloadContext downloadContext = (DownloadContext) parameters.get("downloadContext");

                    // The reported status is copied onto the list's own context, which clean() and
                    // later startCopy() calls read.
                    ownContext.setStatus(downloadContext.getStatus());

                    // IDLE reports change nothing.
                    if (downloadContext.getStatus() != DownloadContext.Status.IDLE) {
                        // For each final state the row is updated, one download is counted as done
                        // and the label refreshed, and this download's last bandwidth share leaves
                        // the total. For example, previous 500 with a total of 1200 leaves 700.
                        if (downloadContext.getStatus() == DownloadContext.Status.FINISHED) {
                            downloadEntry.setProgress(100);
                            downloadEntry.setFinished(0);
                            totalFinishedDownloads.incrementAndGet();
                            statusMessageLabel.setText("");
                            jLabel1.setText("Downloads finished: " + totalFinishedDownloads.get() + "/" + totalNumDownloads);
                            totalBandwidth.addAndGet((int) -previousBandwidth);
                        } else if (downloadContext.getStatus() == DownloadContext.Status.FAILED) {
                            downloadEntry.setFailed(0);
                            totalFinishedDownloads.incrementAndGet();
                            jLabel1.setText("Downloads finished: " + totalFinishedDownloads.get() + "/" + totalNumDownloads);
                            statusMessageLabel.setText("");
                            totalBandwidth.addAndGet((int) -previousBandwidth);
                        } else if (downloadContext.getStatus() == DownloadContext.Status.STOPPED) {
                            downloadEntry.setStopped();
                            totalFinishedDownloads.incrementAndGet();
                            jLabel1.setText("Downloads finished: " + totalFinishedDownloads.get() + "/" + totalNumDownloads);
                            statusMessageLabel.setText("");
                            totalBandwidth.addAndGet((int) -previousBandwidth);
                        } else {
                            if (downloadEntry.isStop()) {
                                multiClient.stop(downloadContext);
                            }


                            totalBandwidth.addAndGet((int) -previousBandwidth);
                            totalBandwidth.addAndGet((int) downloadContext.getBandwidth());

                            previousBandwidth = downloadContext.getBandwidth();


                            statusMessageLabel.setText(String.format("Total Bandwidth: %s", DownloadEntry.formatBandwidth(totalBandwidth.get())));

                            downloadEntry.updateView(downloadContext);
                        }
                    }
                }

            }
            );

        }

        jButton3.setEnabled(false);
        jMenuItem3.setEnabled(false);

        jButton2.setEnabled(true);
        jMenuItem4.setEnabled(true);


    }

    /**
     * Works in two passes. The first pass pairs list index i with panel component i, which depends
     * on the two being in the same order, and collects contexts that are FINISHED, FAILED or
     * STOPPED. Removing in that loop would shift the indices still to be read. The second pass
     * removes each one from the list, panel and map, then the finished count is zeroed, because no
     * ended rows remain, and the rows are restriped.
     */
    @Action
    public void clean() {

        int i = 0;

        List<DownloadContext> toRemove = new ArrayList<DownloadContext>();
        List<DownloadEntry> entriesToRemove = new ArrayList<DownloadEntry>();

        for (DownloadContext downloadContext : downloadContexts) {

            System.out.println(i + " " + downloadContext.getStatus());

            if (downloadContext.getStatus() == DownloadContext.Status.FINISHED ||
                    downloadContext.getStatus() == DownloadContext.Status.FAILED ||
                    downloadContext.getStatus() == DownloadContext.Status.STOPPED

                    ) {
                toRemove.add(downloadContext);
                entriesToRemove.add((DownloadEntry) jPanel1.getComponent(i));
            }

            i++;
        }

        for (DownloadContext downloadContext : toRemove) {
            // The list and panel shrink together, keeping the one-to-one order that the next
            // clean() relies on.
            downloadContexts.remove(downloadContext);
            DownloadEntry entry = entryContext.get(downloadContext);
            // The row's own children are removed before the row leaves jPanel1.
            entry.removeAll();
            jPanel1.remove(entry);
            // The height is (size + 1) rows, read from the removed row while it is still in
            // entryContext, so the map entry must be removed only after this line. With 5 rows and
            // 2 removed, the height goes to 5 rows and then 4.
            jPanel1.setPreferredSize(new java.awt.Dimension(entryContext.get(downloadContext).getPreferredSize().width, (downloadContexts.size() + 1) * entryContext.get(downloadContext).getPreferredSize().height));
            entry = null;
            entryContext.remove(downloadContext);
            totalNumDownloads.decrementAndGet();
        }

        totalFinishedDownloads.set(0);
        jLabel1.setText("Downloads finished: " + totalFinishedDownloads.get() + "/" + totalNumDownloads);


        // Removal shifts positions, so every remaining row is recoloured with the load rule: index
        // j is coloured when (j + 1) is even. After removing row 0, the old row 1 becomes j = 0
        // and gets the default colour.
        for (int j = 0; j < jPanel1.getComponentCount(); j++) {
            if ((j + 1) % 2 == 0) {
                ((DownloadEntry) jPanel1.getComponent(j)).setRgbBckColor(new int[]{254, 220, 130});
            } else {
                ((DownloadEntry) jPanel1.getComponent(j)).setDefaultRgbBckColor();
            }

        }


        // Both calls are needed so the removed rows disappear and the remaining ones are laid out
        // again.
        jPanel1.repaint();
        jPanel1.revalidate();


    }

    /**
     * Asks the client to stop every context in the list, including ones that are idle or have
     * already ended.
     */
    @Action
    public void stopAll() {

        for (final DownloadContext downloadContext : downloadContexts)
            multiClient.stop(downloadContext);

    }

    /**
     * Replaces the client used by every later login, load, start and stop.
     */
    public void setMultiClient(MultiClient multiClient) {
        this.multiClient = multiClient;
    }

    /**
     * Replaces the stored context only; the beans read in the constructor are not fetched again.
     */
    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        // Each toolbar button and its menu twin share one Action from the action map, while the
        // icons and text are then set from the resource map. Load, start and stop buttons begin
        // disabled; login, load and start enable them in turn.
        mainPanel = new JPanel();
        jScrollPane1 = new JScrollPane();
        jPanel1 = new JPanel();
        jToolBar1 = new JToolBar();
        jButton4 = new JButton();
        jButton1 = new JButton();
        jButton3 = new JButton();
        jButton2 = new JButton();
        jButton7 = new JButton();
        jSeparator1 = new JToolBar.Separator();
        jButton6 = new JButton();
        jSeparator2 = new JToolBar.Separator();
        jButton5 = new JButton();
        menuBar = new JMenuBar();
        JMenu fileMenu = new JMenu();
        jMenuItem1 = new JMenuItem();
        jMenuItem2 = new JMenuItem();
        jMenuItem3 = new JMenuItem();
        jMenuItem4 = new JMenuItem();
        jMenuItem5 = new JMenuItem();
        JMenuItem exitMenuItem = new JMenuItem();
        JMenu helpMenu = new JMenu();
        JMenuItem aboutMenuItem = new JMenuItem();
        statusPanel = new JPanel();
        statusMessageLabel = new JLabel();
        jLabel1 = new JLabel();
        jButton8 = new JButton();

        mainPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        mainPanel.setMaximumSize(new Dimension(32767, 260));
        mainPanel.setName("mainPanel"); // NOI18N
        mainPanel.setPreferredSize(new Dimension(525, 260));

        jScrollPane1.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jScrollPane1.setName("jScrollPane1"); // NOI18N
        jScrollPane1.setPreferredSize(new Dimension(528, 0));

        jPanel1.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jPanel1.setMaximumSize(new Dimension(0, 32000));
        jPanel1.setName("jPanel1"); // NOI18N
        // A BoxLayout on the Y axis stacks the rows; the preferred height starts at 0 and is
        // managed by hand as rows are added or removed.
        jPanel1.setPreferredSize(new Dimension(545, 0));
        jPanel1.setLayout(new BoxLayout(jPanel1, BoxLayout.Y_AXIS));
        jScrollPane1.setViewportView(jPanel1);

        jToolBar1.setRollover(true);
        jToolBar1.setName("jToolBar1"); // NOI18N

        // The map binds names to this view's @Action methods; "quit" is the action the framework's
        // Application class provides.
        ActionMap actionMap = Application.getInstance().getContext().getActionMap(TalnoVioView.class, this);
        jButton4.setAction(actionMap.get("showLoginBox")); // NOI18N
        ResourceMap resourceMap = Application.getInstance().getContext().getResourceMap(TalnoVioView.class);
        jButton4.setIcon(resourceMap.getIcon("jButton4.icon")); // NOI18N
        jButton4.setText(resourceMap.getString("jButton4.text")); // NOI18N
        jButton4.setFocusable(false);
        jButton4.setHorizontalTextPosition(SwingConstants.CENTER);
        jButton4.setName("jButton4"); // NOI18N
        jButton4.setVerticalTextPosition(SwingConstants.BOTTOM);
        jToolBar1.add(jButton4);

        jButton1.setAction(actionMap.get("showURLListBox")); // NOI18N
        jButton1.setIcon(resourceMap.getIcon("loadButton.icon")); // NOI18N
        jButton1.setText(resourceMap.getString("loadButton.text")); // NOI18N
        // Stays disabled until a login returns at least one connection.
        jButton1.setEnabled(false);
        jButton1.setFocusable(false);
        jButton1.setHorizontalTextPosition(SwingConstants.CENTER);
        jButton1.setName("loadButton"); // NOI18N
        jButton1.setVerticalTextPosition(SwingConstants.BOTTOM);
        jToolBar1.add(jButton1);

        jButton3.setAction(actionMap.get("startCopy")); // NOI18N
        jButton3.setIcon(resourceMap.getIcon("jButton3.icon")); // NOI18N
        jButton3.setText(resourceMap.getString("jButton3.text")); // NOI18N
        // Stays disabled until a load is accepted; startCopy disables it again.
        jButton3.setEnabled(false);
        jButton3.setFocusable(false);
        jButton3.setHorizontalTextPosition(SwingConstants.CENTER);
        jButton3.setName("jButton3"); // NOI18N
        jButton3.setVerticalTextPosition(SwingConstants.BOTTOM);
        jToolBar1.add(jButton3);

        jButton2.setAction(actionMap.get("stopAll")); // NOI18N
        jButton2.setIcon(resourceMap.getIcon("jButton2.icon")); // NOI18N
        jButton2.setText(resourceMap.getString("jButton2.text")); // NOI18N
        // Enabled by startCopy once downloads have been started.
        jButton2.setEnabled(false);
        jButton2.setFocusable(false);
        jButton2.setHorizontalTextPosition(SwingConstants.CENTER);
        jButton2.setName("jButton2"); // NOI18N
        jButton2.setVerticalTextPosition(SwingConstants.BOTTOM);
        jToolBar1.add(jButton2);

        jButton7.setAction(actionMap.get("clean")); // NOI18N
        jButton7.setIcon(resourceMap.getIcon("jButton7.icon")); // NOI18N
        jButton7.setText(resourceMap.getString("jButton7.text")); // NOI18N
        jButton7.setFocusable(false);
        jButton7.setHorizontalTextPosition(SwingConstants.CENTER);
        jButton7.setName("jButton7"); // NOI18N
        jButton7.setVerticalTextPosition(SwingConstants.BOTTOM);
        jToolBar1.add(jButton7);

        jSeparator1.setName("jSeparator1"); // NOI18N
        jToolBar1.add(jSeparator1);

        jButton6.setAction(actionMap.get("showPropertiesBox")); // NOI18N
        jButton6.setIcon(resourceMap.getIcon("jButton6.icon")); // NOI18N
        jButton6.setText(resourceMap.getString("jButton6.text")); // NOI18N
        jButton6.setFocusable(false);
        jButton6.setHorizontalTextPosition(SwingConstants.CENTER);
        jButton6.setName("jButton6"); // NOI18N
        jButton6.setVerticalTextPosition(SwingConstants.BOTTOM);
        jToolBar1.add(jButton6);

        jSeparator2.setName("jSeparator2"); // NOI18N
        jToolBar1.add(jSeparator2);

        jButton5.setAction(actionMap.get("quit")); // NOI18N
        jButton5.setIcon(resourceMap.getIcon("jButton5.icon")); // NOI18N
        jButton5.setText(resourceMap.getString("jButton5.text")); // NOI18N
        jButton5.setFocusable(false);
        jButton5.setHorizontalTextPosition(SwingConstants.CENTER);
        jButton5.setName("jButton5"); // NOI18N
        jButton5.setVerticalTextPosition(SwingConstants.BOTTOM);
        jToolBar1.add(jButton5);

        GroupLayout mainPanelLayout = new GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        mainPanelLayout.setHorizontalGroup(
            mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jToolBar1, GroupLayout.DEFAULT_SIZE, 542, Short.MAX_VALUE)
            .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 542, Short.MAX_VALUE)
        );
        mainPanelLayout.setVerticalGroup(
            mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(mainPanelLayout.createSequentialGroup()
                .addComponent(jToolBar1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 233, Short.MAX_VALUE))
        );

        menuBar.setName("menuBar"); // NOI18N

        fileMenu.setText(resourceMap.getString("fileMenu.text")); // NOI18N
        fileMenu.setName("fileMenu"); // NOI18N

        jMenuItem1.setAction(actionMap.get("showLoginBox")); // NOI18N
        jMenuItem1.setIcon(resourceMap.getIcon("jMenuItem1.icon")); // NOI18N
        jMenuItem1.setText(resourceMap.getString("jMenuItem1.text")); // NOI18N
        jMenuItem1.setName("jMenuItem1"); // NOI18N
        fileMenu.add(jMenuItem1);

        jMenuItem2.setAction(actionMap.get("showURLListBox")); // NOI18N
        jMenuItem2.setIcon(resourceMap.getIcon("jMenuItem2.icon")); // NOI18N
        jMenuItem2.setText(resourceMap.getString("jMenuItem2.text")); // NOI18N
        jMenuItem2.setName("jMenuItem2"); // NOI18N
        fileMenu.add(jMenuItem2);

        jMenuItem3.setAction(actionMap.get("startCopy")); // NOI18N
        jMenuItem3.setIcon(resourceMap.getIcon("jMenuItem3.icon")); // NOI18N
        jMenuItem3.setText(resourceMap.getString("jMenuItem3.text")); // NOI18N
        jMenuItem3.setName("jMenuItem3"); // NOI18N
        fileMenu.add(jMenuItem3);

        jMenuItem4.setAction(actionMap.get("stopAll")); // NOI18N
        // Ctrl+S triggers stopAll.
        jMenuItem4.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
        jMenuItem4.setIcon(resourceMap.getIcon("jMenuItem4.icon")); // NOI18N
        jMenuItem4.setText(resourceMap.getString("jMenuItem4.text")); // NOI18N
        jMenuItem4.setEnabled(false);
        jMenuItem4.setName("jMenuItem4"); // NOI18N
        fileMenu.add(jMenuItem4);

        jMenuItem5.setAction(actionMap.get("showPropertiesBox")); // NOI18N
        jMenuItem5.setIcon(resourceMap.getIcon("jMenuItem5.icon")); // NOI18N
        jMenuItem5.setText(resourceMap.getString("jMenuItem5.text")); // NOI18N
        jMenuItem5.setName("jMenuItem5"); // NOI18N
        fileMenu.add(jMenuItem5);

        exitMenuItem.setAction(actionMap.get("quit")); // NOI18N
        exitMenuItem.setIcon(resourceMap.getIcon("exitMenuItem.icon")); // NOI18N
        exitMenuItem.setText(resourceMap.getString("exitMenuItem.text")); // NOI18N
        exitMenuItem.setName("exitMenuItem"); // NOI18N
        fileMenu.add(exitMenuItem);

        menuBar.add(fileMenu);

        helpMenu.setText(resourceMap.getString("helpMenu.text")); // NOI18N
        helpMenu.setName("helpMenu"); // NOI18N

        aboutMenuItem.setAction(actionMap.get("showAboutBox")); // NOI18N
        aboutMenuItem.setIcon(resourceMap.getIcon("aboutMenuItem.icon")); // NOI18N
        aboutMenuItem.setName("aboutMenuItem"); // NOI18N
        helpMenu.add(aboutMenuItem);

        menuBar.add(helpMenu);

        statusPanel.setName("statusPanel"); // NOI18N
        statusPanel.setPreferredSize(new Dimension(574, 30));
        statusPanel.setRequestFocusEnabled(false);

        statusMessageLabel.setText(resourceMap.getString("statusMessageLabel.text")); // NOI18N
        statusMessageLabel.setName("statusMessageLabel"); // NOI18N

        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N

        // Status button whose click shows the connection popup; updateMenuItem switches its icon
        // to ok when every account connected.
        jButton8.setIcon(resourceMap.getIcon("jButton8.icon")); // NOI18N
        jButton8.setText(resourceMap.getString("jButton8.text")); // NOI18N
        jButton8.setAutoscrolls(true);
        jButton8.setName("jButton8"); // NOI18N
        jButton8.setPreferredSize(new Dimension(30, 30));
        jButton8.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showPopupMenu(evt);
            }
        });

        GroupLayout statusPanelLayout = new GroupLayout(statusPanel);
        statusPanel.setLayout(statusPanelLayout);
        statusPanelLayout.setHorizontalGroup(
            statusPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, statusPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(statusMessageLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 206, Short.MAX_VALUE)
                .addComponent(jLabel1)
                .addGap(158, 158, 158)
                .addComponent(jButton8, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        statusPanelLayout.setVerticalGroup(
            statusPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(statusPanelLayout.createSequentialGroup()
                .addGroup(statusPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jButton8, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGroup(statusPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(statusPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(statusMessageLabel)
                            .addComponent(jLabel1))
                        .addGap(7, 7, 7)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        setComponent(mainPanel);
        setMenuBar(menuBar);
        setStatusBar(statusPanel);
    }

    /**
     * The offset (30, 30) matches the button's 30 × 30 preferred size, so the popup opens at the
     * button's lower-right corner.
     */
    private void showPopupMenu(ActionEvent evt) {
        pm.show((Component) evt.getSource(), 30, 30);
    }


    /**
     * The final timers and idle icon are assigned in the constructor; busyIcons has 15 slots,
     * filled there from resources.
     */
    private final Timer messageTimer;
    private final Timer busyIconTimer;
    private final Icon idleIcon;
    private final Icon[] busyIcons = new Icon[15];
    /**
     * Cycles from 0 to 14 while a task runs and is reset to 0 when a new task starts.
     */
    private int busyIconIndex = 0;
    /**
     * Created on the first showAboutBox call.
     */
    private JDialog aboutBox;
    private JButton jButton1;
    private JButton jButton2;
    private JButton jButton3;
    private JButton jButton4;
    private JButton jButton5;
    private JButton jButton6;
    private JButton jButton7;
    private JButton jButton8;
    private JLabel jLabel1;
    private JMenuItem jMenuItem1;
    private JMenuItem jMenuItem2;
    private JMenuItem jMenuItem3;
    private JMenuItem jMenuItem4;
    private JMenuItem jMenuItem5;
    /**
     * Holds one DownloadEntry per context, in the same order as downloadContexts.
     */
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    private JToolBar.Separator jSeparator1;
    private JToolBar.Separator jSeparator2;
    private JToolBar jToolBar1;
    private JPanel mainPanel;
    private JMenuBar menuBar;
    /**
     * Written from the login threads, the URL loading thread, the download callbacks and the task
     * monitor.
     */
    private JLabel statusMessageLabel;
    private JPanel statusPanel;

}
