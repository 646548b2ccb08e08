/*
 * Shows a modal dialog of four labels, whose texts come from this class's resource bundle, stacked
 * in one column above a close button. The button is bound by name to closeAboutBox through the
 * framework's action map. It is also made the root pane's default button, so Enter closes the box
 * as well as a click.
 */
package talnovio;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * The Help > About dialog: the application's title, version, vendor and description.
 */
public class TalnoVioAboutBox extends javax.swing.JDialog {

    private javax.swing.JButton jButton1;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JPanel jPanel1;

    public TalnoVioAboutBox(java.awt.Frame parent) {
        // true makes the dialog modal, so setVisible(true) returns only once the dialog is closed.
        super(parent, true);
        initComponents();
        getRootPane().setDefaultButton(jButton1);
    }

    @Action
    public void closeAboutBox() {
        // Releases the dialog's native resources as well as hiding it.
        dispose();
    }

    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        jButton1 = new javax.swing.JButton();

        ResourceMap resourceMap = Application.getInstance(TalnoVioApp.class).getContext().getResourceMap(TalnoVioAboutBox.class);
        setTitle(resourceMap.getString("title")); // NOI18N
        setName("aboutBox"); // NOI18N

        jPanel1.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        // Zero rows with one column stacks each added component under the previous one, 6 pixels
        // apart.
        jPanel1.setLayout(new GridLayout(0, 1, 0, 6));
        jPanel1.setName("jPanel1"); // NOI18N

        // The title label keeps its font family and becomes bold and 4 points larger than its
        // default size.
        jLabel1.setFont(jLabel1.getFont().deriveFont(java.awt.Font.BOLD, jLabel1.getFont().getSize() + 4));
        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N
        jPanel1.add(jLabel1);

        jLabel2.setText(resourceMap.getString("jLabel2.text")); // NOI18N
        jLabel2.setName("jLabel2"); // NOI18N
        jPanel1.add(jLabel2);

        jLabel3.setText(resourceMap.getString("jLabel3.text")); // NOI18N
        jLabel3.setName("jLabel3"); // NOI18N
        jPanel1.add(jLabel3);

        jLabel4.setText(resourceMap.getString("jLabel4.text")); // NOI18N
        jLabel4.setName("jLabel4"); // NOI18N
        jPanel1.add(jLabel4);

        ActionMap actionMap = Application.getInstance(TalnoVioApp.class).getContext().getActionMap(TalnoVioAboutBox.class, this);
        // The key must match the method name closeAboutBox.
        jButton1.setAction(actionMap.get("closeAboutBox")); // NOI18N
        jButton1.setName("jButton1"); // NOI18N
        jPanel1.add(jButton1);

        getContentPane().add(jPanel1, BorderLayout.CENTER);
        pack();
    }
}
