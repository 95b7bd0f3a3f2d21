/* The project's log of conditions that a call survives without doing its work. */
package unnamed;

import android.util.Log;

public final class AppLog {
    private static final String TAG = "Pririvan";

    private AppLog() { }

    /** The react context is gone, so the call does nothing. */
    public static void reportMissingContext() {
        Log.w(TAG, "React context is not available");
    }

    /** A state that should not happen, in a few words. */
    public static void error(String message) {
        Log.e(TAG, message);
    }

    /** A condition the call survives, in a few words. */
    public static void log(String message) {
        Log.w(TAG, message);
    }
}
