/*
 * Provides a scheduled-job service whose start callback only logs and returns false, reporting no
 * ongoing work, and whose stop callback asks for no rescheduling.
 */
package com.garmeno.beautyeditorfree.fcm;

import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class MyJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters job) {
        Log.d("MyJobService", "Performing long running task in scheduled job");
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        return false;
    }
}
