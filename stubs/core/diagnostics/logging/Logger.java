// Stand-in for core.diagnostics.logging.Logger of the FlowSense location SDK's core (com.torromex.flowsensesdk's engine: not in the tree,
// not a served package), written from its callers; see the class comment.
package core.diagnostics.logging;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the FlowSense location SDK's logger (its core is neither in the tree nor a served package);
 * written from its callers in com.torromex.flowsensesdk: writes to logcat under "FlowSense".
 */
public final class Logger {
    public static final Logger instance = new Logger();

    /** level 1 is debug output, higher levels are info. */
    public void log(int level, String message) {
        Log.println(level <= 1 ? Log.DEBUG : Log.INFO, "FlowSense", String.valueOf(message));
    }

    public void logException(Context context, Exception e) {
        Log.e("FlowSense", context.getPackageName() + ": " + e, e);
    }
}
