package talnovio.config;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * One file-host account of the settings; its type picks the client that logs it in.
 */
public class Account {

    private String username;
    private String password;
    private Type type;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public enum Type {

        /**
         * Each type shows in the settings combo box and needs a matching icon file; RAPIDSHARE
         * reads rapidshare.png.
         */
        RAPIDSHARE, MEGAUPLOAD;

        private Icon icon;

        /**
         * The host's icon, talnovio/resources/&lt;type in lower case&gt;.png, read once.
         */
        public Icon getIcon() {
            // Loaded on the first call and kept for later ones.
            if (icon == null) {
                icon = new ImageIcon(Account.class.getResource("/talnovio/resources/" + name().toLowerCase() + ".png"));
            }
            return icon;
        }
    }
}
