package com.torromex.flowsensesdk.LocationService;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.JobIntentService;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class CheckInScheduler extends JobService {
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Intent intent = new Intent("");
        // CheckInJobIntent reads nothing from the intent, so an empty action is enough. Its job id
        // is its own: JobIntent's work already uses 0.
        JobIntentService.enqueueWork(getApplicationContext(), CheckInJobIntent.class, 1579, intent);
        Log.i("AcmeGeoKit", "Send Check In service");
        // The check-in runs in CheckInJobIntent, so this job is done.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
