/*
 * Decides on each alarm-delivered intent whether to send a keep-alive call or to register the
 * user. A keep-alive with the stored device id and app key goes out only when a registration id is
 * stored and ConfigFetcher does not report the SDK as disabled; in every other case, including a
 * registered but disabled install, UserRegistrar.register runs instead.
 */
package com.torromex.flowsensesdk.DailyJobs;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;

import core.geo.engine.tracking.UserRegistrar;
import core.geo.engine.storage.RegistrationStore;
import core.geo.engine.tasks.AliveTask;
import core.geo.engine.tasks.ConfigFetcher;

public class AliveAlarmIntent extends IntentService {

    public AliveAlarmIntent() {
        super("AliveAlarmIntent");
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        boolean isUserRegistered = RegistrationStore.getInstance(getApplicationContext()).getRegistrationId() != null;
        boolean shouldSendAliveCall = isUserRegistered && !ConfigFetcher.isDisabled(getApplicationContext());

        String device = RegistrationStore.getInstance(getApplicationContext()).getDeviceId();
        String appKey = RegistrationStore.getInstance(getApplicationContext()).getAppKey();

        if(shouldSendAliveCall) {
            new AliveTask().execute(device, appKey);
        }
        else {
            UserRegistrar.getInstance(getApplicationContext()).register();
        }
    }
}
