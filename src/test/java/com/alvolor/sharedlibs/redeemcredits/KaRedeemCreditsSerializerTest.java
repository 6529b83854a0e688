/*
 * Writes a list of redeemed credit hashes with KaRedeemCreditsSerializer and reads it back with
 * KaRedeemCreditsDeserializer under the same file name, expecting an equal list.
 */
package com.alvolor.sharedlibs.redeemcredits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KaRedeemCreditsSerializerTest {
    @Test
    public void redeemedHashesReadBackFromTheirFileAndNothingFromAMissingOne() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<String> hashes = new ArrayList<>(List.of("h1", "h2"));

        KaRedeemCreditsSerializer.serialize(context, KaRedeemCredits.FILENAME, hashes);

        assertEquals(hashes, KaRedeemCreditsDeserializer.deserialize(context, KaRedeemCredits.FILENAME));
        // A name that was never written yields null rather than an empty list, so callers of
        // deserialize have to handle null.
        assertNull(KaRedeemCreditsDeserializer.deserialize(context, "missing.sav"));
    }
}
