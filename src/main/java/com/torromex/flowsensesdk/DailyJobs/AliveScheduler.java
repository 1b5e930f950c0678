/*
 * JobService that hands each scheduled keep-alive run over to AliveIntent through JobIntentService
 * under job id 1010.
 */
package com.torromex.flowsensesdk.DailyJobs;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.JobIntentService;

import core.diagnostics.logging.Logger;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class AliveScheduler extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        Logger.instance.log(1, "onStartJob AliveScheduler");

        Intent intent = new Intent(this.getApplicationContext(), AliveIntent.class);
        JobIntentService.enqueueWork(getApplicationContext(), AliveIntent.class, 1010, intent);
        // False tells the system this job is finished; the work itself continues in AliveIntent.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // True asks JobScheduler to reschedule the job if it is stopped before finishing.
        return true;
    }
}
