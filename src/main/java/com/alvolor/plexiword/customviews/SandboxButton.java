/*
 * A button that records when it was last pressed down. Callers call onTouchDown on a press and
 * later ask isButtonWorking, which is true only within a 500 ms window after that press.
 */
package com.alvolor.plexiword.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.alvolor.sharedlibs.utils.Log;

public class SandboxButton extends AppCompatButton {
    /**
     * Static, so one window length is shared by all instances.
     */
    private static long timeoutMillis = 500;
    private long lastTouchTime = 0;

    public SandboxButton(Context context) {
        super(context);
    }

    public boolean isButtonWorking() {
        long now = System.currentTimeMillis();
        Log.e("sandBox", (now - lastTouchTime) + " " + (((now - lastTouchTime) <= timeoutMillis)));
        // lastTouchTime starts at 0, so before any onTouchDown the gap equals the current epoch
        // time and the result is false. A press at 1000 checked at 1400 gives true; checked at
        // 1600 it gives false.
        return (now - lastTouchTime) <= timeoutMillis;
    }

    public void onTouchDown() {
        lastTouchTime = System.currentTimeMillis();
    }

    public SandboxButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SandboxButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
