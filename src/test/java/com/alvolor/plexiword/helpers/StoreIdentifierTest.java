package com.alvolor.plexiword.helpers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreIdentifierTest {
    // GameHandler then builds AmazonStoreManager, whose AmazonIAPHelper registers with the Amazon
    // SDK: under Robolectric that SDK's classes fail JVM verification, so that step is not run here.
    @Test
    public void theManifestsStoreMetaDataPicksAmazon() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString("Store", "Amazon");
        StoreIdentifier.initialize(app);
        assertTrue(StoreIdentifier.identifyStore(StoreIdentifier.Store.Amazon));
    }
}
