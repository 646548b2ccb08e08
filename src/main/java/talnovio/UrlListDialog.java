/*
 * Collects pasted URLs and hands them to the callback once the dialog closes. The OK button, the
 * Cancel button and the window's close box all end in close. close splits the text on "\n", trims
 * each line, drops the blank ones and calls back after hiding the dialog. Both outcomes pass the
 * lines, so the callback must check "returnStatus" before using them. The text stays between
 * showings until emptyTextArera clears it.
 */
package talnovio;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ActionMap;

import talnovio.backend.MultiClient;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * Takes the URLs to load, one a line; closing calls back with "returnStatus" ("1" for OK, "0" for
 * Cancel) and "lines", the lines that are not blank.
 */
public class UrlListDialog extends javax.swing.JDialog {

    /**
     * Receives one map per closing, holding "returnStatus" and "lines".
     */
    private final Callback<String, Object> callback;
    private MultiClient client;
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton2;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextArea jTextArea1;

    public UrlListDialog(java.awt.Frame parent, boolean modal, Callback<String, Object> callback) {
        super(parent, modal);
        this.callback = callback;
        initComponents();
        // Without this listener, the close box would only hide the dialog and the callback would
        // never hear of it.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        });
    }

    @Action
    public void ok() {
        close("1");
    }

    @Action
    public void cancel() {
        close("0");
    }

    private void close(String returnStatus) {
        final List<String> lines = new ArrayList<String>();
        // Trimming also strips a trailing "\r", so Windows line ends still give clean lines:
        // "a\n\n  b \r\n" gives ["a", "b"].
        for (final String line : jTextArea1.getText().split("\n")) {
            if (!line.trim().isEmpty()) {
                lines.add(line.trim());
            }
        }
        final Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("returnStatus", returnStatus);
        parameters.put("lines", lines);
        // The dialog is hidden before the callback runs, so whatever the callback does happens
        // with this dialog already gone.
        setVisible(false);
        callback.call(parameters);
    }

    public void emptyTextArera() {
        // close leaves the text in place, so a caller clears it here before showing the dialog
        // again.
        jTextArea1.setText("");
    }

    public void setClient(MultiClient client) {
        this.client = client;
    }

    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTextArea1 = new javax.swing.JTextArea();
        jPanel1 = new javax.swing.JPanel();
        jButton1 = new javax.swing.JButton();
        jButton2 = new javax.swing.JButton();

        ResourceMap resourceMap = Application.getInstance(TalnoVioApp.class).getContext().getResourceMap(UrlListDialog.class);
        setTitle(resourceMap.getString("title")); // NOI18N
        setName("urlListDialog"); // NOI18N

        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N
        getContentPane().add(jLabel1, BorderLayout.NORTH);

        // Fifty columns by ten rows sets the preferred size that pack uses.
        jTextArea1.setColumns(50);
        jTextArea1.setRows(10);
        jTextArea1.setName("jTextArea1"); // NOI18N
        jScrollPane1.setViewportView(jTextArea1);
        jScrollPane1.setName("jScrollPane1"); // NOI18N
        getContentPane().add(jScrollPane1, BorderLayout.CENTER);

        ActionMap actionMap = Application.getInstance(TalnoVioApp.class).getContext().getActionMap(UrlListDialog.class, this);
        // The keys "ok" and "cancel" must match the @Action method names.
        jButton1.setAction(actionMap.get("ok")); // NOI18N
        jButton1.setName("jButton1"); // NOI18N
        jButton2.setAction(actionMap.get("cancel")); // NOI18N
        jButton2.setName("jButton2"); // NOI18N

        jPanel1.setLayout(new FlowLayout(FlowLayout.RIGHT));
        jPanel1.setName("jPanel1"); // NOI18N
        jPanel1.add(jButton1);
        jPanel1.add(jButton2);
        getContentPane().add(jPanel1, BorderLayout.SOUTH);

        pack();
    }
}
