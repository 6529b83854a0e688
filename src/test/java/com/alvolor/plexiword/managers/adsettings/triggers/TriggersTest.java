/*
 * Checks ad-setting triggers against a controllable clock. The anonymous subclasses return the
 * field now from getCurrentTime, so a test moves time forward by adding milliseconds to it. The
 * tests cover LevelTrigger's fractional carry-over and its cap, TimeTrigger's interval in minutes
 * along with start and reset, and OnlyOnceTimeTrigger staying satisfied after it fires and after
 * it is reloaded from its JSON.
 */
package com.alvolor.plexiword.managers.adsettings.triggers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TriggersTest {

    /**
     * The fake clock in milliseconds; it starts at a non-zero value.
     */
    private long now = 1_000_000L;

    private TimeTrigger timeTrigger(TimeTrigger.TimeTriggerUnit unit) {
        return new TimeTrigger(unit) {
            @Override
            protected long getCurrentTime() {
                return now;
            }
        };
    }

    @Test
    public void levelTriggerCarriesFractionsOverAndBanksAtMostOneFiring() {
        LevelTrigger trigger = new LevelTrigger();
        trigger.startWithLevelInterval(2.5);
        // A new level trigger is satisfied as soon as it starts.
        assertTrue(trigger.isSatisfied());

        trigger.onTriggerSuccess();
        trigger.addLevelInterval();
        trigger.addLevelInterval();
        // Two levels after a firing are still short of the 2.5 interval.
        assertFalse(trigger.isSatisfied());
        // Three more levels are capped at ceil(2.5) = 3.
        for (int i = 0; i < 3; i++) {
            trigger.addLevelInterval();
        }
        // Firing consumes 2.5 of the capped 3, which leaves 0.5.
        trigger.onTriggerSuccess();
        // 0.5 is carried over, so two more levels make 2.5.
        trigger.addLevelInterval();
        assertFalse(trigger.isSatisfied());
        trigger.addLevelInterval();
        assertTrue(trigger.isSatisfied());
    }

    @Test
    public void timeTriggerWaitsForItsIntervalInItsUnit() {
        TimeTrigger trigger = timeTrigger(TimeTrigger.TimeTriggerUnit.MINUTES);
        trigger.startWithTimeInterval(2);
        now += 119_000;
        // Two minutes are 120,000 ms, so 119,000 ms isn't enough.
        assertFalse(trigger.isSatisfied());
        now += 1_000;
        // At exactly 120,000 ms the trigger is satisfied, so an elapsed time equal to the interval
        // counts.
        assertTrue(trigger.isSatisfied());

        trigger.start();
        // start restarts the interval from now, so the trigger is unsatisfied again.
        assertFalse(trigger.isSatisfied());
        trigger.reset();
        // reset makes the trigger satisfied at once, without any time passing.
        assertTrue(trigger.isSatisfied());
    }

    @Test
    public void onlyOnceTriggerStaysSatisfiedOnceItFiredAndAfterReload() {
        OnlyOnceTimeTrigger trigger = new OnlyOnceTimeTrigger(TimeTrigger.TimeTriggerUnit.SECONDS) {
            @Override
            protected long getCurrentTime() {
                return now;
            }
        };
        trigger.setTriggered(false);
        trigger.startWithTimeInterval(30);
        assertFalse(trigger.isSatisfied());
        now += 30_000;
        assertTrue(trigger.isSatisfied());
        trigger.start();
        // After the trigger has fired, calling start doesn't clear it.
        assertTrue(trigger.isSatisfied());

        // The reloaded trigger uses the real clock, so its satisfaction has to come from the JSON
        // state alone.
        OnlyOnceTimeTrigger reloaded = new OnlyOnceTimeTrigger(TimeTrigger.TimeTriggerUnit.SECONDS);
        reloaded.setTriggered(false);
        reloaded.update(trigger.getJSON());
        assertTrue(reloaded.isSatisfied());
    }
}
