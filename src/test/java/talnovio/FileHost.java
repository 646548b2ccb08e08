package talnovio;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;

/**
 * The stand-in file host of stubs/, started for a test on a free or given port and serving one
 * folder to the account alice:secret; the program's login setting is pointed at it.
 */
public final class FileHost implements AutoCloseable {

    private final Process process;
    private final String url;

    public FileHost(Path folder) throws IOException {
        this(folder, 0);
    }

    public FileHost(Path folder, int port) throws IOException {
        process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/FileHostStub.java", String.valueOf(port), folder.toString(), "alice:secret").redirectErrorStream(true).start();
        final String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        url = line.substring(line.indexOf("http://"));
        // Points the program's login at this host; it must be set before the program logs in.
        System.setProperty("talnovio.loginURL", url + "login");
    }

    /**
     * The address of a path on the host, "http://localhost:PORT/" + path.
     */
    public String url(String path) {
        return url + path;
    }

    @Override
    public void close() {
        // The stub stops with its process, freeing the port.
        process.destroy();
    }
}
