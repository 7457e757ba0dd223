/*
 * Checks that the job service answers false from both onStartJob and onStopJob, even when given a
 * null job.
 */
package com.garmeno.beautyeditorfree.fcm;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyJobServiceTest {

    @Test
    public void answersFalseToStartAndStop() {
        MyJobService service = Robolectric.setupService(MyJobService.class);
        assertFalse(service.onStartJob(null));
        assertFalse(service.onStopJob(null));
    }
}
