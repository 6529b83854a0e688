package com.alvolor.plexiword;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.provider.Settings;

import org.robolectric.Robolectric;

/**
 * The app as Robolectric runs it (it picks a "Test" class beside the manifest's application): first
 * what a device has before an app starts, its Android id and the content providers the manifest
 * declares, then the app's own start.
 */
public class TestPlexiwordApplication extends PlexiwordApplication {
    @Override
    @SuppressWarnings("unchecked")
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        try {
            for (ProviderInfo provider : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers) {
                Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
