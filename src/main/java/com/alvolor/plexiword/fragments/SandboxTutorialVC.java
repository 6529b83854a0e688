/*
 * Lays out the tutorial sandbox buttons, giving each slot a background drawn from its letter and
 * recording the button's index. The first tutorialLetterCount slots use the tutorial artwork,
 * later slots the plain one, and slots that are empty_box or lie beyond the data are cleared and
 * disabled.
 */
package com.alvolor.plexiword.fragments;

import android.view.View;

import com.alvolor.plexiword.models.Letter;

import java.util.HashMap;

public class SandboxTutorialVC extends SandboxVC {

    private int tutorialLetterCount = 5; //default

    @Override
    public void layout() {
        // Slot ids count from 1 while data counts from 0, so index 0 looks up sb_slot_1; a slot
        // with no matching button is skipped, index map included.
        for (int i = 0; i < slotCount; i++) {
            View button = getButton("sb_slot_" + (i+1));
            if (button != null) {
                if (i < data.size()) {
                    Letter letter = data.get(i);

                    if(letter.getValue().equalsIgnoreCase("empty_box")) {
                        button.setEnabled(false);
                        button.setBackgroundResource(0);
                    } else {
                        String letterRef = null;
                        // With the default 5, a letter with value a resolves to sb_a_tutorial at
                        // index 2 and to sb_a at index 6.
                        if (i < tutorialLetterCount) {
                            letterRef = "sb_" + letter.getValue() + "_tutorial";
                        }
                        else {
                            letterRef = "sb_" + letter.getValue();
                        }

                        int resId = getResId(letterRef);
                        button.setBackgroundResource(resId);
                        button.setEnabled(true);
                    }
                } else {
                    button.setBackgroundResource(0);
                    button.setEnabled(false);
                }
                ((HashMap) buttonIndexes).put(button, i);
            }
        }
    }


}
