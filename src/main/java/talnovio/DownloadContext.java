/*
 * Mutable holder for the state of one download: status, source, destination, progress and speed.
 * The display side reads it to build its text and progress bar, so the fields must be set before
 * it is read.
 */
package talnovio;

import talnovio.config.Account;

public class DownloadContext {

    /**
     * Starts at IDLE until a caller moves it through the Status values.
     */
    private Status status = Status.IDLE;
    private String url;
    private String filename;
    /**
     * The display shows nothing for this when it is -1.0 or lower, Kb/s up to 1024, and Mb/s above
     * that.
     */
    private double bandwidth;
    /**
     * Seconds; -1 tells the display to omit the time text.
     */
    private int timeRemaining;
    /**
     * Same unit as totalFileSize, so that current*100/total gives a percentage.
     */
    private long currentFileSize;
    /**
     * Must be nonzero before the context is shown, since the progress computation divides by it
     * with long arithmetic.
     */
    private long totalFileSize;
    private String destDir;
    /**
     * Must be non-null before display, because its icon is read unconditionally.
     */
    private Account.Type clientId;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getUrl() {
        return url;
    }

    public String getFilename() {
        return filename;
    }

    public double getBandwidth() {
        return bandwidth;
    }

    public long getCurrentFileSize() {
        return currentFileSize;
    }

    public int getTimeRemaining() {
        return timeRemaining;
    }

    public long getTotalFileSize() {
        return totalFileSize;
    }

    public void setBandwidth(double bandwidth) {
        this.bandwidth = bandwidth;
    }

    public void setCurrentFileSize(long currentFileSize) {
        this.currentFileSize = currentFileSize;
    }

    public void setTimeRemaining(int timeRemaining) {
        this.timeRemaining = timeRemaining;
    }

    public void setTotalFileSize(long totalFileSize) {
        this.totalFileSize = totalFileSize;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDestDir(String destDir) {
        this.destDir = destDir;
    }

    public String getDestDir() {
        return this.destDir;
    }

    public void setClientId(Account.Type clientId) {
        this.clientId = clientId;
    }

    public Account.Type getClientId() {
        return clientId;
    }

    public enum Status {

        IDLE, RUNNING, FINISHED, STOPPED, FAILED;
    }

}
