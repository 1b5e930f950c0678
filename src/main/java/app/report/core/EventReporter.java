/*
 * Builds event records and hands them either to EventDispatcher or directly to EventServer. A
 * lazily created singleton holds the event filter and the metadata cache read by
 * AnalyticsInstance.onStreamEvent, plus the Bundle-to-JSON conversion used on every reporting
 * path. EventCallback implements the filter package's callback interface. It looks up user
 * properties by key and routes events either through reportEventByType, which stamps the current
 * time, or straight to EventServer with a caller-given time. onFirstOpen and the page-end methods
 * return without dispatching while EventServer has no context.
 */
package app.report.core;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hms.analytics.internal.filter.EventFilter;
import com.huawei.hms.analytics.internal.filter.abc;
import com.huawei.hms.analytics.internal.filter.bcd;

import app.report.metadata.MetadataHolder;
import app.report.common.model.config.SdkCore;
import app.report.common.user.UserProperties;
import app.report.common.log.Logger;
import app.report.common.event.server.EventServer;
import app.report.common.event.record.EventRecord;
import app.report.common.event.dispatch.EventDispatcher;
import app.report.info.builder.CommonInfoBuilder;
import app.base.util.storage.StorageUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件上报处理
 */
public final class EventReporter {
    public static EventReporter instance = null;
    public final Object lock = new Object();
    public Context context;
    /**
     * AnalyticsInstance.onStreamEvent consults this filter; a false result there sends the event
     * straight to EventServer.
     */
    public abc eventFilter = new EventFilter();
    /**
     * Metadata records are dispatched only while both this holder's targets and methods maps are
     * non-empty.
     */
    public MetadataHolder metadataCache = new MetadataHolder();

    public static EventReporter getInstance() {
        if (instance == null) {
            synchronized (EventReporter.class) {
                if (instance == null) {
                    instance = new EventReporter();
                }
            }
        }
        return instance;
    }

    /**
     * 事件上报
     *
     * @param tag 事件标签
     * @param type 事件类型
     * @param eventId 事件ID
     */
    public void reportEvent(String tag, int type, String eventId) {
        // The payload is the common info built from SdkCore's config rather than event parameters,
        // and the time is taken at the moment of the call.
        JSONObject eventJson = CommonInfoBuilder.build(
            SdkCore.getInstance().config.appId,
            SdkCore.getInstance().config.appKey,
            SdkCore.getInstance().config.region);
        EventServer.getInstance()
            .reportEvent(
                tag, type, eventId, eventJson, System.currentTimeMillis());
    }

    public class EventCallback implements bcd {
        @Override
        public String abc(String key) {
            String propertyValue = null;
            // A key is rejected, and null returned, when it is empty, longer than 256 characters
            // or starts with "ha_"; for example, "ha_level" yields null.
            boolean keyCheckPass = false;
            // 校验key
            if (TextUtils.isEmpty(key)) {
                Logger.warn("TaskAssistant", "checkProperty: key is empty");
            } else if (key.length() > 256 || key.startsWith("ha_")) {
                Logger.warn("TaskAssistant", "checkProperty: key check failed");
            } else {
                keyCheckPass = true;
            }

            if (keyCheckPass) {
                JSONObject deviceProperties = UserProperties.instance.getJson();
                if (deviceProperties != null) {
                    try {
                        // getString throws when the key is absent, so a missing property also
                        // returns null after a warning.
                        propertyValue = deviceProperties.getString(key);
                    } catch (JSONException e) {
                        Logger.warn("HiAnalyticsEventManager", "user properties get error");
                    }
                }
            }
            return propertyValue;
        }

        @Override
        public void abc(String tag, int type, String eventId, Bundle bundleParams) {
            // Unlike the overload below, this path takes its time from EventServer, truncated to
            // the day for type 2.
            reportEventByType(tag, type, eventId, bundleParams);
        }

        @Override
        public void abc(
            String tag, int type, String eventId, Bundle bundleParams, long occurTime) {
            // The caller's occurTime is passed through unchanged.
            JSONObject eventJson = bundleToJson(bundleParams);
            EventServer.getInstance().reportEvent(tag, type, eventId, eventJson, occurTime);
        }
    }

    public void onFirstOpen(String tag, String oper) {
        // The check comes before the payload is built, so nothing is created when EventServer has
        // no context.
        if (EventServer.getInstance().context == null) {
            Logger.warn("HiAnalyticsEventServer", "onFirstOpen() SDK was not init.");
            return;
        }
        JSONObject event =
            CommonInfoBuilder.build(
                SdkCore.getInstance().config.appId,
                SdkCore.getInstance().config.appKey,
                SdkCore.getInstance().config.region);
        // event上报
        EventRecord record = new EventRecord(oper, event, tag, "oper", System.currentTimeMillis());
        EventDispatcher.instance.dispatch(record);
    }

    public final void reportEventByType(
            String eventTag, int eventType, String eventId, Bundle bundleParams) {
        JSONObject eventJson = bundleToJson(bundleParams);

        long timestamp = EventServer.getInstance().getCurrentTime();
        // type 2 events are stamped with the start of the current day
        if (2 == eventType) {
            // The format-then-parse round trip drops the time of day in the default locale and
            // time zone. For example, an afternoon time becomes midnight of that same day on the
            // device. A parse failure sets the timestamp to 0.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            try {
                timestamp = sdf.parse(sdf.format(timestamp)).getTime();
            } catch (ParseException e) {
                Logger.warn("stringUtil", "getMillisOfDate(): Time conversion Exception !");
                timestamp = 0L;
            }
        }
        EventRecord record =
                new EventRecord(eventId, eventJson, eventTag, StorageUtil.getEventTypeName(eventType), timestamp);
        EventDispatcher.instance.dispatch(record);
    }

    public void onPageEnd(String tag, String pageName, String lastPageName, Bundle bundleParams,
        long timestampMs) {
        // The filter is called before the context check, so it still sees the page even when
        // nothing is dispatched.
        eventFilter.abc(pageName, bundleParams);
        JSONObject eventJson = bundleToJson(bundleParams);
        if (EventServer.getInstance().context == null) {
            Logger.warn("HiAnalyticsEventServer", "onPageEnd null context or SDK was not init.");
            return;
        }

        EventRecord record = new EventRecord(pageName, eventJson, tag, "oper", timestampMs);
        EventDispatcher.instance.dispatch(record);
    }

    /**
     * Follows the same steps as onPageEnd: filter, convert, check the context, then dispatch as an
     * "oper" record.
     */
    public void onPageEndAlt(String tag, String pageName, String lastPageName, Bundle bundleParams,
                          long timestampMs) {
        eventFilter.abc(pageName, bundleParams);
        JSONObject eventJson = bundleToJson(bundleParams);
        if (EventServer.getInstance().context == null) {
            Logger.warn("HiAnalyticsEventServer", "onPageEnd null context or SDK was not init.");
            return;
        }

        EventRecord record = new EventRecord(pageName, eventJson, tag, "oper", timestampMs);
        EventDispatcher.instance.dispatch(record);
    }

    public final JSONObject bundleToJson(Bundle extras) {
        JSONObject json = new JSONObject();
        try {
            // A null bundle yields an empty JSON object.
            if (extras != null) {
                Set<String> keySet = extras.keySet();
                for (String key : keySet) {
                    // A JSONException ends the loop early; keys already copied stay in the
                    // returned object.
                    json.put(key, extras.get(key));
                }
            }
        } catch (JSONException e) {
            Logger.error("HiAnalyticsEventManager", "Exception occured when transferring bundle to json");
        }

        return json;
    }
}
