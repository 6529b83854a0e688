/*
 * Taps the first puzzle picture and checks that a zoomed overlay appears whose image holds a
 * decoded bitmap. Tapping the overlay removes it, and the original picture view is still found.
 */
package com.alvolor.plexiword.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import com.alvolor.plexiword.AppHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZoomPictureTest {
    @Test
    public void aTappedPictureZoomsAndATapFliesItBack() {
        AppHost host = Game.atFirstPuzzle();
        host.tap("imgPhoto1");
        assertNotNull(host.find("zoomedView"));
        assertNotNull(((BitmapDrawable) ((ImageView) host.find("zoomedImage")).getDrawable()).getBitmap());

        host.tap("zoomedView");
        assertNull(host.find("zoomedView"));
        assertNotNull(host.find("imgPhoto1"));
    }
}
