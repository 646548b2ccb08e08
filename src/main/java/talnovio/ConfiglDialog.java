/*
 * Lets the user view and change the settings held in the Configuration that the
 * ConfigurationLoader returns. The constructor builds the widgets and then copies the stored
 * values into them. save copies the field values back, has the loader write them and hides the
 * dialog. cancel copies the stored values in again, so unsaved edits are gone on the next showing.
 * addAccount appends to the in-memory account list at once and tells the callback, while writing
 * to storage happens only in save; buttons reach these methods through the application framework's
 * action map, by method name.
 */
package talnovio;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.Collections;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;

import talnovio.config.Account;
import talnovio.config.Configuration;
import talnovio.config.ConfigurationLoader;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * Edits the settings: destination folder, downloads at once, proxy and accounts.
 */
public class ConfiglDialog extends javax.swing.JDialog {

    /**
     * The highest thread count offered; the executor in spring/beans.xml allows as many.
     */
    private static final int MAX_NUM_THREADS = 10;

    /**
     * Source of the Configuration that every method here reads and writes through getConfig.
     */
    private final ConfigurationLoader configurationLoader;
    /**
     * Told of each account that addAccount appends, as a one-entry map under the key "addAccount".
     */
    private final Callback<String, Object> callback;
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton2;
    private javax.swing.JButton jButton3;
    private javax.swing.JCheckBox jCheckBox1;
    private javax.swing.JComboBox jComboBox1;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPasswordField jPasswordField1;
    private javax.swing.JSpinner jSpinner1;
    private javax.swing.JTextField jTextField1;
    private javax.swing.JTextField jTextField2;
    private javax.swing.JTextField jTextField3;
    private javax.swing.JTextField jTextField4;

    public ConfiglDialog(java.awt.Frame parent, boolean modal, ConfigurationLoader configurationLoader,
                         Callback<String, Object> callback) {
        super(parent, modal);
        this.configurationLoader = configurationLoader;
        this.callback = callback;
        // The widgets must exist before loadFields fills them, so this order is required.
        initComponents();
        loadFields();
    }

    /**
     * Shows the saved settings in the fields.
     */
    private void loadFields() {
        // Used by both the constructor and cancel; the proxy port is kept as text in both
        // directions, so no number parsing happens here.
        final Configuration configuration = configurationLoader.getConfig();
        jTextField1.setText(configuration.getDestDirectory());
        jSpinner1.setValue(configuration.getMaxNumThreads());
        jCheckBox1.setSelected(configuration.getProxy());
        jTextField2.setText(configuration.getProxyUrl());
        jTextField3.setText(configuration.getProxyPort());
    }

    @Action
    public void addAccount() {
        final Account account = new Account();
        // The combo box holds the Account.Type constants themselves, so the selected item casts
        // straight to the enum.
        account.setType((Account.Type) jComboBox1.getSelectedItem());
        account.setUsername(jTextField4.getText());
        // The password field hands out a char array, and it is turned into a String because
        // Account stores one.
        account.setPassword(new String(jPasswordField1.getPassword()));
        configurationLoader.getConfig().getAccounts().add(account);
        // Both entry fields are cleared so the next account starts blank, while the type choice is
        // kept.
        jTextField4.setText("");
        jPasswordField1.setText("");
        // Called after the append, so the listener already finds the account in the
        // configuration's list.
        callback.call(Collections.<String, Object>singletonMap("addAccount", account));
    }

    @Action
    public void save() {
        final Configuration configuration = configurationLoader.getConfig();
        configuration.setDestDirectory(jTextField1.getText());
        // The spinner's SpinnerNumberModel holds Integer values, so the cast holds; a spinner
        // showing 3 is stored as 3.
        configuration.setMaxNumThreads((Integer) jSpinner1.getValue());
        configuration.setProxy(jCheckBox1.isSelected());
        configuration.setProxyUrl(jTextField2.getText());
        configuration.setProxyPort(jTextField3.getText());
        // Writes through the loader; hiding rather than disposing keeps the same dialog ready to
        // show again.
        configurationLoader.saveConfig();
        setVisible(false);
    }

    @Action
    public void cancel() {
        // Restoring the stored values now means the next showing does not display the discarded
        // edits.
        loadFields();
        setVisible(false);
    }

    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jTextField1 = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        // The thread count starts at 1 and is limited to 1 through MAX_NUM_THREADS in steps of 1.
        jSpinner1 = new javax.swing.JSpinner(new javax.swing.SpinnerNumberModel(1, 1, MAX_NUM_THREADS, 1));
        jCheckBox1 = new javax.swing.JCheckBox();
        jLabel3 = new javax.swing.JLabel();
        jTextField2 = new javax.swing.JTextField();
        jLabel4 = new javax.swing.JLabel();
        jTextField3 = new javax.swing.JTextField();
        jLabel5 = new javax.swing.JLabel();
        // Lists every Account.Type in declaration order, so RAPIDSHARE is selected until the user
        // picks another.
        jComboBox1 = new javax.swing.JComboBox(Account.Type.values());
        jLabel6 = new javax.swing.JLabel();
        // Twenty columns gives the widest preferred cell, and GridLayout sizes every cell to the
        // widest one, so this sets the width of both columns.
        jTextField4 = new javax.swing.JTextField(20);
        jLabel7 = new javax.swing.JLabel();
        jPasswordField1 = new javax.swing.JPasswordField();
        jButton1 = new javax.swing.JButton();
        jPanel2 = new javax.swing.JPanel();
        jButton2 = new javax.swing.JButton();
        jButton3 = new javax.swing.JButton();

        // Texts come from this class's resource bundle under keys such as "title" and
        // "jLabel1.text"; the action map binds the keys "addAccount", "save" and "cancel" to the
        // @Action methods of those names, so renaming a method means renaming its key.
        ResourceMap resourceMap = Application.getInstance(TalnoVioApp.class).getContext().getResourceMap(ConfiglDialog.class);
        ActionMap actionMap = Application.getInstance(TalnoVioApp.class).getContext().getActionMap(ConfiglDialog.class, this);
        setTitle(resourceMap.getString("title")); // NOI18N
        setName("configlDialog"); // NOI18N

        jPanel1.setBorder(BorderFactory.createEmptyBorder(12, 12, 0, 12));
        // Zero rows means as many rows as needed in two columns; each row is filled by adding a
        // label and then its field, so add order decides the layout.
        jPanel1.setLayout(new GridLayout(0, 2, 6, 6));
        jPanel1.setName("jPanel1"); // NOI18N

        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N
        jTextField1.setName("jTextField1"); // NOI18N
        jPanel1.add(jLabel1);
        jPanel1.add(jTextField1);

        jLabel2.setText(resourceMap.getString("jLabel2.text")); // NOI18N
        jLabel2.setName("jLabel2"); // NOI18N
        jSpinner1.setName("jSpinner1"); // NOI18N
        jPanel1.add(jLabel2);
        jPanel1.add(jSpinner1);

        jCheckBox1.setText(resourceMap.getString("jCheckBox1.text")); // NOI18N
        jCheckBox1.setName("jCheckBox1"); // NOI18N
        jPanel1.add(jCheckBox1);
        // An empty label fills the second cell of the checkbox row, so the later labels stay in
        // the left column.
        jPanel1.add(new javax.swing.JLabel());

        jLabel3.setText(resourceMap.getString("jLabel3.text")); // NOI18N
        jLabel3.setName("jLabel3"); // NOI18N
        jTextField2.setName("jTextField2"); // NOI18N
        jPanel1.add(jLabel3);
        jPanel1.add(jTextField2);

        jLabel4.setText(resourceMap.getString("jLabel4.text")); // NOI18N
        jLabel4.setName("jLabel4"); // NOI18N
        jTextField3.setName("jTextField3"); // NOI18N
        jPanel1.add(jLabel4);
        jPanel1.add(jTextField3);

        jLabel5.setText(resourceMap.getString("jLabel5.text")); // NOI18N
        jLabel5.setName("jLabel5"); // NOI18N
        jComboBox1.setRenderer(new MyCellRenderer());
        jComboBox1.setName("jComboBox1"); // NOI18N
        jPanel1.add(jLabel5);
        jPanel1.add(jComboBox1);

        jLabel6.setText(resourceMap.getString("jLabel6.text")); // NOI18N
        jLabel6.setName("jLabel6"); // NOI18N
        jTextField4.setName("jTextField4"); // NOI18N
        jPanel1.add(jLabel6);
        jPanel1.add(jTextField4);

        jLabel7.setText(resourceMap.getString("jLabel7.text")); // NOI18N
        jLabel7.setName("jLabel7"); // NOI18N
        jPasswordField1.setName("jPasswordField1"); // NOI18N
        jPanel1.add(jLabel7);
        jPanel1.add(jPasswordField1);

        jButton1.setAction(actionMap.get("addAccount")); // NOI18N
        jButton1.setName("jButton1"); // NOI18N
        // The same filler puts the add button in the right column under the fields.
        jPanel1.add(new javax.swing.JLabel());
        jPanel1.add(jButton1);
        getContentPane().add(jPanel1, BorderLayout.CENTER);

        jButton2.setAction(actionMap.get("save")); // NOI18N
        jButton2.setName("jButton2"); // NOI18N
        jButton3.setAction(actionMap.get("cancel")); // NOI18N
        jButton3.setName("jButton3"); // NOI18N
        // Save and cancel sit right-aligned below the grid, outside it.
        jPanel2.setLayout(new FlowLayout(FlowLayout.RIGHT));
        jPanel2.setName("jPanel2"); // NOI18N
        jPanel2.add(jButton2);
        jPanel2.add(jButton3);
        getContentPane().add(jPanel2, BorderLayout.SOUTH);

        pack();
    }
}
