/*
 * When the system runs this job, it queues work for GetGeofencesJobIntent and JobIntent, then
 * starts GeofenceScheduler and reports the job finished at once; if the system stops it early, it
 * asks for a reschedule.
 */
package com.torromex.flowsensesdk.LocationService;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import core.sdk.engine.GeofenceScheduler;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class JobSchedulerService extends JobService {
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Intent jobIntent = new Intent(getApplicationContext(), JobIntent.class);
        GetGeofencesJobIntent.enqueueWork(getApplicationContext(), GetGeofencesJobIntent.class, 1001, new Intent(getApplicationContext(), GetGeofencesJobIntent.class));
        JobIntent.enqueueWork(getApplicationContext(), JobIntent.class, 0, jobIntent);
        GeofenceScheduler.start(getApplicationContext());
        // Returning false tells JobScheduler that no work continues on another thread, so the job
        // ends here.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        Log.e("TorromexSDK", "Job Failed, retrying to start");
        // Returning true asks JobScheduler to reschedule the stopped job.
        return true;
    }

}
