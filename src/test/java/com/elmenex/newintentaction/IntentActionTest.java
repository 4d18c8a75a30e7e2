/*
 * Checks IntentAction.Edit through the shadow of a Robolectric activity: 1 means an ACTION_EDIT
 * intent with the given data and package was started, 0 that nothing was started, and -1 that
 * starting failed.
 */
package com.elmenex.newintentaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntentActionTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a freshly set-up activity with
     * no started intents.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void editStartsEditIntentWithDataAndPackage() {
        assertEquals(1, IntentAction.Edit(activity, "file:///sdcard/shot.png", "com.example.editor"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, started.getAction());
        assertEquals("file:///sdcard/shot.png", started.getDataString());
        assertEquals("com.example.editor", started.getPackage());

        // Empty data still starts the intent, only without data.
        assertEquals(1, IntentAction.Edit(activity, "", "com.example.editor"));
        assertNull(shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void editRefusesMissingArgumentsAndReportsFailure() {
        assertEquals(0, IntentAction.Edit(activity, null, ""));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // From here an intent that resolves to no activity throws, and Edit must report that as
        // -1.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals(-1, IntentAction.Edit(activity, "file:///sdcard/shot.png", null));
    }
}
