/*
 * Checked exception with no message or cause, for copy failures.
 */
package talnovio;

public class CopyException extends Exception {

    public CopyException() {
        super();
    }

}
