// Stand-in for the Firebase JobDispatcher's JobParameters: the services read nothing from it.
package com.firebase.jobdispatcher;

public interface JobParameters {
}
