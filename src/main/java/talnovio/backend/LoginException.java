/*
 * Checked exception for a failed login attempt, optionally wrapping the underlying exception.
 */
package talnovio.backend;

public class LoginException extends Exception {

    private static final long serialVersionUID = -3971053758612855419L;

    public LoginException() {
        super();
    }

    public LoginException(Exception exception) {
        super(exception);
    }
}
