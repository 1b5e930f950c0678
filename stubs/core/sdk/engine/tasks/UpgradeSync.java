// Stand-in for core.sdk.engine.tasks.UpgradeSync of the FlowSense location SDK's core (com.torromex.flowsensesdk's engine: not in the tree,
// not a served package), written from its callers; see the class comment.
package core.sdk.engine.tasks;

import android.content.Context;

import core.diagnostics.logging.Logger;
import core.geo.engine.requests.FlowsenseServer;
import core.geo.engine.storage.RegistrationStore;
import sdk.flowsense.core.config.SdkConfig;

import org.json.JSONObject;

/**
 * Stand-in for the FlowSense SDK core's upgrade report (its core is neither in the tree nor a served package);
 * written from its callers: tells the server the app was upgraded, with the SDK version before and now.
 */
public class UpgradeSync {
    private final Context context;

    public UpgradeSync(Context context) {
        this.context = context;
    }

    public void execute() {
        RegistrationStore store = RegistrationStore.getInstance(context);
        try {
            FlowsenseServer.post(context, "upgrade", new JSONObject().put("device", store.getDeviceId())
                    .put("previousSdkVersion", store.getSdkVersion())
                    .put("sdkVersion", SdkConfig.getInstance().sdkVersion).toString());
        } catch (Exception e) {
            Logger.instance.logException(context, e);
        }
    }
}
