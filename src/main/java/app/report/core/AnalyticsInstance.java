/*
 * Represents one reporting tag. Constructing it creates an AnalyticsConfig for the tag and
 * registers it with SdkCore, so the later URL checks read that same config. onStreamEvent first
 * validates the event name and reporting route through verifyParams and verifyUrl, and replaces a
 * bundle that fails StorageUtil.checkBundle with an empty one. If EventReporter's metadata cache
 * holds both targets and methods, it dispatches a MetadataEventRecord. It then offers the event to
 * EventReporter's filter, and sends the event to EventServer as JSON when the filter returns
 * false. clearData needs ContextManager's context to be set first.
 */
package app.report.core;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import app.base.util.storage.StorageUtil;
import app.report.common.model.config.AnalyticsConfig;
import app.report.common.model.config.SdkCore;
import app.report.common.model.config.ServerConfig;
import app.report.common.log.Logger;
import app.report.common.event.server.EventServer;
import app.report.common.event.record.MetadataEventRecord;
import app.report.common.event.dispatch.EventDispatcher;
import app.report.metadata.MetadataHolder;

import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONObject;

public class AnalyticsInstance {
    /**
     * Per-tag configuration whose serverConfig decides whether type 0 events pass verifyUrl.
     */
    public AnalyticsConfig tagConfig;
    public String tag;


    /**
     * Each construction hands a fresh config to SdkCore under this tag, as a side effect of
     * creating the instance.
     */
    public AnalyticsInstance(String tag) {
        this.tag = tag;
        this.tagConfig = new AnalyticsConfig(tag);
        SdkCore.getInstance().setConfig(tag, tagConfig);
    }

    /**
     * Clear all data of this tag
     */
    public void clearData() {
        ContextManager contextManager = ContextManager.getInstance();
        // Without a context nothing is removed; the call only logs and returns.
        if (contextManager.context == null) {
            Logger.warn("HiAnalyticsDataManager", "clearDataByTag() sdk is not init");
            return;
        }
        Logger.debug("HiAnalyticsDataManager",
                "HiAnalyticsDataManager.clearDataByTag(String appid) is execute.");
        Context context = contextManager.context;
        // A null or empty tag removes nothing and only logs a warning.
        if (TextUtils.isEmpty(tag)) {
            Logger.warn("SharedPreUtils", "clearTypeDataByTag() eventTag is null or empty!");
        } else if ("_default_config_tag".equals(tag)) {
            StorageUtil.removeData(context, "stat_v2_1", tag);
            StorageUtil.removeData(context, "cached_v2_1", tag);
        } else {
            String operKey = tag + "-" + "oper";
            String maintKey = tag + "-" + "maint";
            String diffPrivacyKey = tag + "-" + "diffprivacy";
            StorageUtil.removeData(context, "stat_v2_1", operKey);
            StorageUtil.removeData(context, "cached_v2_1", operKey);
            StorageUtil.removeData(context, "stat_v2_1", maintKey);
            StorageUtil.removeData(context, "cached_v2_1", maintKey);
            StorageUtil.removeData(context, "stat_v2_1", diffPrivacyKey);
            StorageUtil.removeData(context, "cached_v2_1", diffPrivacyKey);
        }
    }

    /**
     * 上传事件
     * (事件类型 + 事件ID + 事件参数)
     *
     * @param eventType 事件类型
     * @param eventName 事件ID
     * @param bundleParams 事件参数
     * @param timestampMs 事件时间
     */
    public void onStreamEvent(int eventType, String eventName, Bundle bundleParams, long timestampMs) {
        Logger.info("InstanceImpl", "HiAnalyticsInstance.onStreamEvent() is execute." + "TAG: %s,TYPE: %d", tag, eventType);
        // A failed check drops the event completely: no metadata record is dispatched and the
        // filter is never consulted.
        if (!verifyParams(eventType, eventName, bundleParams)) {
            return;
        }
        // An invalid bundle does not stop the event; it is still reported, but with no parameters.
        if (!StorageUtil.checkBundle(bundleParams)) {
            Logger.warn("InstanceImpl", "onStreamEvent: bundleParams check failed");
            bundleParams = new Bundle();
        }
        EventReporter reporter = EventReporter.getInstance();
        MetadataHolder metadataHolder = reporter.metadataCache;
        Map<String, Object> targets = metadataHolder.targets;
        // Metadata dispatch requires both the targets and methods maps to be non-empty, and it
        // happens in addition to the normal reporting below, not instead of it.
        if (targets != null && targets.size() != 0) {
            Map<String, Method> methods = metadataHolder.methods;
            if (methods != null && methods.size() != 0) {
                Bundle metadata = new Bundle();
                metadata.putString("$HA_METADATA_TAG", tag);
                metadata.putString("$HA_METADATA_TYPE", String.valueOf(eventType));
                metadata.putString("$HA_METADATA_SOURCE", "StreamEvent");
                // Type and timestamp are stored as decimal strings; for example, type 0 becomes
                // "0".
                metadata.putString("$HA_METADATA_TIMESTAMP", String.valueOf(timestampMs));
                MetadataEventRecord record = new MetadataEventRecord(
                        eventName, bundleParams, metadata, metadataHolder.targets, metadataHolder.methods);
                EventDispatcher.metadataInstance.dispatch(record);
            }
        }
        // events not taken by the filter are reported directly
        if (!reporter.eventFilter.abc(tag, eventType, eventName, bundleParams, timestampMs)) {
            JSONObject eventJson = reporter.bundleToJson(bundleParams);
            EventServer.getInstance().reportEvent(tag, eventType, eventName, eventJson, timestampMs);
        }
    }

    /**
     * 上传事件前需要判断基本参数以及配置是否成功
     *
     * @param eventType 事件类型
     * @param eventName 事件ID
     * @return 是否成功
     */
    private boolean verifyParams(int eventType, String eventName, Bundle bundleParams) {
        // Short-circuit order means that when the name check fails, verifyUrl is not called and
        // logs no warning of its own.
        if (!StorageUtil.checkStringLength("eventId", eventName, 256)
                || !verifyUrl(eventType)) {
            Logger.warn("InstanceImpl", "onStreamEvent() parameters check fail. Nothing will be recorded."
                    + "TAG: " + tag + ", TYPE: " + eventType);
            return false;
        }

        return true;
    }

    /**
     * 服务器地址检查
     *
     * @param eventType 事件类型
     * @return 是否成功
     */
    public final boolean verifyUrl(int eventType) {
        String failMsg;
        // pre-install data (type 2) may only be reported by the default config
        if (eventType == 2) {
            if ("_default_config_tag".equals(tag)) {
                return true;
            }
            failMsg = "verifyURL(): type: preins. Only default config can report Pre-install data.";
        } else {
            ServerConfig serverConfig = null;
            // Only type 0 reads the tag's serverConfig, and it passes only when that config's url
            // is non-empty. Every other type besides 2 leaves serverConfig null and fails; for
            // example, type 1 logs "URL check failed. type: 1".
            if (eventType == 0) {
                serverConfig = tagConfig.serverConfig;
            }
            if (serverConfig != null && !TextUtils.isEmpty(serverConfig.url)) {
                return true;
            }
            failMsg = "verifyURL(): URL check failed. type: " + eventType;
        }
        Logger.warn("InstanceImpl", failMsg);
        return false;
    }
}
