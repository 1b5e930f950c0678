/*
 * Runs the daily keep-alive as JobIntentService work, which AliveScheduler enqueues under job id
 * 1010. When a registration id is stored and ConfigFetcher does not report the SDK as disabled, it
 * sends an AliveTask with the stored device id and app key and then an AliveReportTask; otherwise,
 * including when registered but disabled, it calls UserRegistrar.register.
 */
package com.torromex.flowsensesdk.DailyJobs;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import core.geo.engine.tracking.UserRegistrar;
import core.geo.engine.storage.RegistrationStore;
import core.geo.engine.tasks.AliveReportTask;
import core.geo.engine.tasks.AliveTask;
import core.geo.engine.tasks.ConfigFetcher;

public class AliveIntent extends JobIntentService {
    @Override
    public void onHandleWork(@NonNull Intent intent) {
        boolean isUserRegistered = RegistrationStore.getInstance(getApplicationContext()).getRegistrationId() != null;
        boolean shouldSendAliveCall = isUserRegistered && !ConfigFetcher.isDisabled(getApplicationContext());

        String device = RegistrationStore.getInstance(getApplicationContext()).getDeviceId();
        String appKey = RegistrationStore.getInstance(getApplicationContext()).getAppKey();

        if(shouldSendAliveCall) {
            new AliveTask().execute(device, appKey);
            new AliveReportTask(getApplicationContext()).execute();
        }
        else {
            UserRegistrar.getInstance(getApplicationContext()).register();
        }
    }

}
