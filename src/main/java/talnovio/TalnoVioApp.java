package talnovio;

import java.awt.Window;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;
import org.springframework.stereotype.Component;

/**
 * The main class of the application.
 */
@Component("talnovio")
public class TalnoVioApp extends SingleFrameApplication {

    /**
     * At startup create and show the main frame of the application.
     */
    @Override
    protected void startup() {
        // The view is built with this application instance and then shown as the single main
        // frame.
        final TalnoVioView downManagerView = new TalnoVioView(this);
        show(downManagerView);

    }

    /**
     * Leaves the window as it is; no resources are injected.
     */
    @Override
    protected void configureWindow(Window root) {
    }

    /**
     * A convenient static getter for the application instance.
     *
     * @return the instance of TalnoVioApp
     */
    public static TalnoVioApp getApplication() {
        // Returns the instance created by launch, so it is only available after main has started
        // the application.
        return Application.getInstance(TalnoVioApp.class);
    }

    /**
     * Main method launching the application.
     */
    public static void main(String[] args) {
        launch(TalnoVioApp.class, args);
    }
}
