/*
 * Inflates data-bound layouts under a plain Application and checks the generated binding classes.
 * Binding a letter, and where used a status, to a slot must set the matching tile drawable as the
 * slot's background. Named views such as guidelines, buttons and labels must exist as binding
 * fields. executePendingBindings applies the bindings at once, since data binding otherwise defers
 * them.
 */
package com.alvolor.plexiwordandroid.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.LayoutInflater;
import android.view.View;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import com.alvolor.plexiword.enums.GuessBoxStatus;
import com.alvolor.plexiword.models.Letter;
import com.alvolor.plexiword.models.observables.LetterObservable;
import com.alvolor.plexiwordandroid.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DataBoundLayoutsTest {

    private static <T extends ViewDataBinding> T inflate(int layout) {
        // With a null parent and attachToRoot false, the root is returned detached.
        return DataBindingUtil.inflate(LayoutInflater.from(RuntimeEnvironment.getApplication()), layout, null, false);
    }

    private static LetterObservable letter(String value) {
        LetterObservable observable = new LetterObservable();
        // The letter's value picks the tile drawable; the id "1" is arbitrary.
        observable.setLetter(new Letter("1", value));
        return observable;
    }

    @Test
    public void guessboxSlotShowsItsLetterTileForTheStatus() {
        FragmentGuessboxNewBinding binding = inflate(R.layout.fragment_guessbox_new);
        binding.setGuessboxStatus(new ObservableField<>(GuessBoxStatus.GuessboxCorrect));
        binding.setIsBackgroundThread(new ObservableBoolean(false));
        binding.setGuessboxLetterSlot1(letter("c"));
        binding.executePendingBindings();
        // The drawable combines the letter and the status: "c" with GuessboxCorrect gives
        // gb_c_correct.
        assertEquals(R.drawable.gb_c_correct, shadowOf(binding.gbSlot1.getBackground()).getCreatedFromResId());
        // A field for slot 13 means the guessbox layout has at least thirteen slots.
        assertNotNull(binding.gbSlot13);
        assertNotNull(binding.lettersTopGuideline);
    }

    @Test
    public void tutorialGuessboxInflatesFiveSlotsAndLabel() {
        FragmentGuessboxTutorialNewBinding binding = inflate(R.layout.fragment_guessbox_tutorial_new);
        binding.setGuessboxStatus(new ObservableField<>(GuessBoxStatus.GuessboxNormal));
        binding.setIsBackgroundThread(new ObservableBoolean(false));
        binding.setGuessboxLetterSlot5(letter("e"));
        binding.executePendingBindings();
        // In the tutorial layout, "e" with GuessboxNormal gives gb_e_normal in slot 5.
        assertEquals(R.drawable.gb_e_normal, shadowOf(binding.gbSlot5.getBackground()).getCreatedFromResId());
        // The label's text comes from the layout itself, since no variable sets it here.
        assertTrue(binding.readyToText.getText().length() > 0);
    }

    @Test
    public void sandboxSlotShowsItsLetterTile() {
        FragmentSandboxNewBinding binding = inflate(R.layout.fragment_sandbox_new);
        binding.setIsTutorial(new ObservableBoolean(false));
        binding.setIsBackgroundThread(new ObservableBoolean(false));
        binding.setSandboxLetterSlot14(letter("z"));
        binding.executePendingBindings();
        // Sandbox tiles depend only on the letter, so "z" gives sb_z with no status part.
        assertEquals(R.drawable.sb_z, shadowOf(binding.sbSlot14.getBackground()).getCreatedFromResId());
        assertNotNull(binding.sandboxMiddleGuideline);
    }

    @Test
    public void popupsBindTheirNamedViews() {
        PopupAgeGateBinding ageGate = inflate(R.layout.popup_age_gate);
        assertNotNull(ageGate.okButton);
        assertNotNull(ageGate.agePickerPopupLayoutBottomGuideline);

        PopupOutOfPuzzlesBinding outOfPuzzles = inflate(R.layout.popup_out_of_puzzles);
        assertNotNull(outOfPuzzles.themeCompleteThemePacksButton);
        // The info layout is visible by default, with no bindings executed.
        assertEquals(View.VISIBLE, outOfPuzzles.themeCompleteInfoLayout.getVisibility());

        PopupThemeCompletedBinding themeCompleted = inflate(R.layout.popup_theme_completed);
        // The label holds its unformatted string, so the format placeholder is still in the text.
        assertTrue(themeCompleted.themeCompleteInfo.getText().toString().contains("$s"));
        assertNotNull(themeCompleted.themeCompleteThemePacksLabel);
    }
}
