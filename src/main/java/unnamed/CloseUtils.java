/* Closing of resources when a failure is already on its way out. */
package unnamed;

public final class CloseUtils {
    private CloseUtils() { }

    /** Closes closeable while cause propagates; a failure to close is added to cause as suppressed. */
    public static void closeSuppressed(AutoCloseable closeable, Throwable cause) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Throwable t) {
            if (cause != null && cause != t) cause.addSuppressed(t);
        }
    }
}
