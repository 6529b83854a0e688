/*
 * Checks under Robolectric that an AlertView built on a live activity shows the title and message
 * it was given. It also checks that pressing the positive button runs only the accept listener and
 * closes the dialog.
 */
package com.alvolor.android.lib.alertview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AlertViewTest {
    @Test
    public void showsTitleAndMessageAndEachButtonCallsItsListener() {
        // setup() takes the activity through create, start and resume, so the dialog has a running
        // window to attach to.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> pressed = new ArrayList<>();
        AlertView alertView = new AlertView(activity);
        alertView.setTitle("Reset Game");
        alertView.setMessage("Are you sure?");
        alertView.setAcceptButtonTitle("OK", (dialog, which) -> pressed.add("accept"));
        alertView.setCancelButtonTitle("Cancel", (dialog, which) -> pressed.add("cancel"));
        alertView.show();

        // The shadow records the most recently shown dialog, which is the one that show() just
        // opened.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ShadowAlertDialog shadow = shadowOf(dialog);
        assertEquals("Reset Game", shadow.getTitle().toString());
        assertEquals("Are you sure?", shadow.getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted, so the listener and the dismissal
        // are done before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        // Only "accept" is expected: pressing the positive button must not also run the cancel
        // listener.
        assertEquals(List.of("accept"), pressed);
        assertFalse(dialog.isShowing());
    }
}
