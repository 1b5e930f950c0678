// Stand-in for sdk.flowsense.core.config.SdkConfig of the FlowSense location SDK's core (com.torromex.flowsensesdk's engine: not in the tree,
// not a served package), written from its callers; see the class comment.
package sdk.flowsense.core.config;

/**
 * Stand-in for the FlowSense location SDK's configuration (its core is neither in the tree nor a served package);
 * written from its callers: the SDK version and the default address of its server (a setting: the preference
 * "FSServerUrl" overrides it).
 */
public final class SdkConfig {
    private static SdkConfig instance;

    public final String sdkVersion = "4.0.4.1";
    public final String serverUrl = "https://sdk.flowsense.invalid/v4/";

    public static synchronized SdkConfig getInstance() {
        if (instance == null) {
            instance = new SdkConfig();
        }
        return instance;
    }
}
