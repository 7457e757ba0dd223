// Stand-in for the Firebase JobDispatcher's JobService (firebase-jobdispatcher, not served here):
// an Android service whose jobs are started and stopped by whoever holds it; no scheduler.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    /**
     * Returns null, unlike the library's JobService, whose binder is how its dispatcher starts and
     * stops jobs.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
