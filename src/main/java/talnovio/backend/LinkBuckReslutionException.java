/*
 * Checked exception raised when a linkbuck URL cannot be resolved to its target; every constructor
 * forwards its optional message and cause unchanged to Exception.
 */
package talnovio.backend;

public class LinkBuckReslutionException extends Exception {


    private static final long serialVersionUID = -118989668215620503L;

    public LinkBuckReslutionException() {
        super();
    }

    public LinkBuckReslutionException(String message) {
        super(message);
    }

    public LinkBuckReslutionException(Throwable cause) {
        super(cause);
    }

    public LinkBuckReslutionException(String message, Throwable cause) {
        super(message, cause);
    }

}
