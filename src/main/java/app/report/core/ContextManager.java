/*
 * Holds one lazily created, process-wide ContextManager whose context must be set before
 * AnalyticsInstance.clearData does any work.
 */
package app.report.core;

import android.content.Context;

public final class ContextManager {
    public static final Object lock = new Object();

    public static ContextManager instance = null;

    public Context context;

    public static ContextManager getInstance() {
        if (instance == null) {
            synchronized (ContextManager.class) {
                if (instance == null) {
                    instance = new ContextManager();
                }
            }
        }
        return instance;
    }
}
