/*
 * Checked exception signalling that download details for a URL could not be obtained; each
 * constructor passes its message and cause straight to Exception.
 */
package talnovio.backend;

public class InfoRetrievalException extends Exception {

    private static final long serialVersionUID = 3101744615893934950L;

    public InfoRetrievalException() {
    }

    public InfoRetrievalException(String message) {
        super(message);
    }

    public InfoRetrievalException(Throwable cause) {
        super(cause);
    }

    public InfoRetrievalException(String message, Throwable cause) {
        super(message, cause);
    }

}
