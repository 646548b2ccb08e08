/*
 * Swing panel that shows one download as a row: a title label with the account icon, a progress
 * bar, a status line, and a stop button. A DownloadContext is turned into text through the format
 * helpers, which updateView joins into the bottom label. Pressing the button only raises a flag
 * that isStop reports. The finished, failed and stopped setters end the row by replacing the
 * status line and disabling the button. The components are created in initComponents, so every
 * other method depends on the constructor having run.
 */
package talnovio;

import javax.swing.ActionMap;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * Represents a download entry in the view.
 */
public class DownloadEntry extends javax.swing.JPanel {

    /**
     * Raised by the stop action and never cleared, so once pressed the row stays stopped.
     */
    private boolean stop;
    /**
     * Default background, white; kept so setDefaultRgbBckColor can restore it after
     * setRgbBckColor.
     */
    private int[] rgbBckColor;
    private javax.swing.JButton jButton1;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JProgressBar jProgressBar3;

    {
        // Instance initializers run before the constructor body, so the colour exists when
        // initComponents reads it.
        rgbBckColor = new int[]{255, 255, 255};
        stop = false;
    }

    /**
     * Creates new Download entry.
     */
    public DownloadEntry() {
        initComponents();
    }

    /**
     * Joins time, size and speed, in that order, into one status line, then sets the title, its
     * icon and the percentage.
     */
    public void updateView(DownloadContext downloadContext) {

        String bottomText = formatTimeRemaining(downloadContext.getTimeRemaining());
        bottomText += formatFileSize(downloadContext.getTotalFileSize(), downloadContext.getCurrentFileSize());
        bottomText += formatBandwidth(downloadContext.getBandwidth());
        jLabel6.setText(bottomText);

        jLabel5.setText(downloadContext.getFilename());
        jLabel5.setIcon(downloadContext.getClientId().getIcon());

        // Multiplies before dividing so integer division keeps precision: 512 of 2048 gives 51200
        // / 2048 = 25.
        jProgressBar3.setValue((int) ((downloadContext.getCurrentFileSize() * 100) / downloadContext.getTotalFileSize()));
    }

    /**
     * The three ranges do not overlap, so exactly one branch runs; for example total 2048 and
     * current 512 give "0.5 of 2.0 Mo ".
     */
    private String formatFileSize(long total, long current) {
        String s = "";
        // Negative totals also land here and print raw.
        if (total < 1024) {
            s += String.format("%s of %s Ko ", current, total);
        }
        if (total >= 1024 && total < 1024 * 1024) {
            s += String.format("%1$.1f of %2$.1f Mo ",
                    current / 1024.00,
                    total / 1024.00);
        }
        if (total >= 1024 * 1024) {
            s += String.format("%1$.1f of %2$.1f Go ",
                    current / (1024.00 * 1024.00),
                    total / (1024.00 * 1024.00));
        }
        return s;
    }

    /**
     * Public and static, so it can format a speed without a row; 2048.0 gives "(2.0 Mb/s)" and
     * -1.0 gives an empty string.
     */
    public static String formatBandwidth(double bandwidth) {
        String s = "";
        if (bandwidth > -1.0) {
            // Exactly 1024 still counts as Kb/s.
            if (bandwidth <= 1024.00) {//kB
                s += String.format("(%1$.1f Kb/s)", bandwidth);
            } else {//MB
                s += String.format("(%1$.1f Mb/s)", bandwidth / 1024.00);
            }
        }
        return s;
    }

    /**
     * Whole minutes from 60 seconds up, dropping the rest: 125 gives "2 minutes remaining - ".
     * Only -1 is skipped; other negatives print as seconds.
     */
    private String formatTimeRemaining(int timeRemaining) {
        String bottomText = "";
        if (timeRemaining != -1) {
            if (timeRemaining >= 60) {
                bottomText += String.format("%s minutes remaining - ", timeRemaining / 60);
            } else {
                bottomText += String.format("%s seconds remaining - ", timeRemaining);
            }
        }
        return bottomText;
    }

    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        jLabel6 = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        jProgressBar3 = new javax.swing.JProgressBar();
        jPanel2 = new javax.swing.JPanel();
        jButton1 = new javax.swing.JButton();

        // Uses the default colour, which the initializer block has already set.
        setBackground(new java.awt.Color(rgbBckColor[0], rgbBckColor[1], rgbBckColor[2]));
        setMaximumSize(new java.awt.Dimension(32767, 90));
        setName("Form"); // NOI18N
        setPreferredSize(new java.awt.Dimension(545, 90));

        jPanel1.setName("jPanel1"); // NOI18N

        // Label and button texts and icons come from the application's resource map for this
        // class, keyed by component name.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(talnovio.TalnoVioApp.class).getContext().getResourceMap(DownloadEntry.class);
        jLabel6.setText(resourceMap.getString("jLabel6.text")); // NOI18N
        jLabel6.setName("jLabel6"); // NOI18N

        jLabel5.setText(resourceMap.getString("jLabel5.text")); // NOI18N
        jLabel5.setName("jLabel5"); // NOI18N

        jProgressBar3.setName("jProgressBar3"); // NOI18N

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(jPanel1Layout.createSequentialGroup().addContainerGap(-1, Short.MAX_VALUE).addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(jLabel6).addComponent(jLabel5).addComponent(jProgressBar3, javax.swing.GroupLayout.PREFERRED_SIZE, 457, javax.swing.GroupLayout.PREFERRED_SIZE)))
        );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(jPanel1Layout.createSequentialGroup().addContainerGap().addComponent(jLabel5).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE).addComponent(jProgressBar3, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(jLabel6, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE).addContainerGap())
        );

        jPanel2.setName("jPanel2"); // NOI18N

        // The action map wraps this row's @Action methods, so the button invokes stop on this very
        // instance.
        ActionMap actionMap = org.jdesktop.application.Application.getInstance(talnovio.TalnoVioApp.class).getContext().getActionMap(DownloadEntry.class, this);
        jButton1.setAction(actionMap.get("stop")); // NOI18N
        // Set after the action, so the resource icon and text replace whatever the action
        // supplied.
        jButton1.setIcon(resourceMap.getIcon("jButton1.icon")); // NOI18N
        jButton1.setText(resourceMap.getString("jButton1.text")); // NOI18N
        jButton1.setName("jButton1"); // NOI18N

        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
                jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(jButton1)
        );
        jPanel2Layout.setVerticalGroup(
                jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(jPanel2Layout.createSequentialGroup().addGap(27, 27, 27).addComponent(jButton1).addContainerGap(21, Short.MAX_VALUE))
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE).addGap(18, 18, 18).addComponent(jPanel2, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE).addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE).addGroup(layout.createSequentialGroup().addComponent(jPanel2, javax.swing.GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE).addContainerGap())
        );
    }

    /**
     * Paints the row and both inner panels without storing the array; it needs at least three
     * values, each 0 to 255, or java.awt.Color throws.
     */
    public void setRgbBckColor(int[] rgbBckColor) {
        setBackground(new java.awt.Color(rgbBckColor[0], rgbBckColor[1], rgbBckColor[2]));
        jPanel1.setBackground(new java.awt.Color(rgbBckColor[0], rgbBckColor[1], rgbBckColor[2]));
        jPanel2.setBackground(new java.awt.Color(rgbBckColor[0], rgbBckColor[1], rgbBckColor[2]));
    }

    /**
     * Restores the stored white on the row and both inner panels.
     */
    public void setDefaultRgbBckColor() {
        setBackground(new java.awt.Color(rgbBckColor[0], rgbBckColor[1], rgbBckColor[2]));
        jPanel1.setBackground(new java.awt.Color(rgbBckColor[0], rgbBckColor[1], rgbBckColor[2]));
        jPanel2.setBackground(new java.awt.Color(rgbBckColor[0], rgbBckColor[1], rgbBckColor[2]));
    }

    /**
     * Set the progress value of the progress bar.
     *
     * @param progress Progress value.
     */
    public void setProgress(int progress) {
        // Sets the bar directly, with no division by a total, unlike updateView.
        jProgressBar3.setValue(progress);
    }

    /**
     * Stops the download entry.
     */
    @Action
    public void stop() {
        // Only records the request; stopping the transfer is left to whoever reads isStop.
        stop = true;
    }

    public boolean isStop() {
        return stop;
    }

    public void setFinished(int timeElapsed) {
        final ResourceMap resourceMap = Application.getInstance(TalnoVioApp.class).getContext().getResourceMap(DownloadEntry.class);
        jLabel6.setIcon(resourceMap.getIcon("jLabel6.icon"));
        jLabel6.setText("Download finished.");
        // Disabling the button keeps a finished row from being stopped afterwards.
        jButton1.setEnabled(false);
    }

    public void setFailed(int timeElapsed) {
        final ResourceMap resourceMap = Application.getInstance(TalnoVioApp.class).getContext().getResourceMap(DownloadEntry.class);
        jLabel6.setIcon(resourceMap.getIcon("jLabel6.icon.failed"));
        jLabel6.setText("Download failed.");
        jButton1.setEnabled(false);
    }

    public void setStopped() {
        final ResourceMap resourceMap = Application.getInstance(TalnoVioApp.class).getContext().getResourceMap(DownloadEntry.class);
        // Reuses the stop button's icon as the status icon.
        jLabel6.setIcon(resourceMap.getIcon("jButton1.icon"));
        jLabel6.setText("Download stopped.");
        jButton1.setEnabled(false);
    }
}
