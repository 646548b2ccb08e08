/*
 * List cell renderer that shows each Account.Type entry with its icon beside the label that the
 * default renderer produces.
 */
package talnovio;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

import talnovio.config.Account;

public class MyCellRenderer extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList list, Object value,
                                                  int index, boolean isSelected, boolean cellHasFocus) {
        // Every list element must be an Account.Type, or this cast throws ClassCastException.
        final Account.Type type = (Account.Type) value;

        // The superclass sets the text, colours and focus border, and only the icon is added
        // afterwards.
        final JLabel renderer = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        renderer.setIcon(type.getIcon());
        return renderer;
    }
}
