package com.alvolor.plexiword;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.provider.Settings;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app as Robolectric runs it (it picks a "Test" class beside the manifest's application): first
 * what a device has before an app starts, its Android id, the content providers the manifest
 * declares, a mail app and a browser, mounted external storage, a connected network (whose sticky
 * broadcast a receiver gets as it registers) and, for the start command (plexiword.dataDir), the
 * app's data folder and permission grants kept from its last run; then the app's own start.
 */
public class TestPlexiwordApplication extends PlexiwordApplication {
    @Override
    @SuppressWarnings("unchecked")
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        try {
            if (System.getProperty("plexiword.dataDir") != null) {
                // the data folder becomes a link to the kept one, which takes what the start wrote
                // and it lacks (Robolectric deletes only the link at exit)
                Path kept = Files.createDirectories(Paths.get(System.getProperty("plexiword.dataDir")).toAbsolutePath());
                Path data = getDataDir().toPath();
                try (Stream<Path> files = Files.walk(data)) {
                    for (Path file : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator) {
                        Path target = kept.resolve(data.relativize(file));
                        if (!Files.exists(target)) Files.copy(file, Files.createDirectories(target.getParent()).resolve(target.getFileName()));
                        Files.delete(file);
                    }
                }
                Files.createSymbolicLink(data, kept);
                if (Files.exists(kept.resolve("granted-permissions"))) {
                    Shadows.shadowOf(this).grantPermissions(Files.readAllLines(kept.resolve("granted-permissions")).toArray(new String[0]));
                }
            }
            for (ProviderInfo provider : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers) {
                Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        IntentFilter mailTo = new IntentFilter(Intent.ACTION_SENDTO);
        mailTo.addDataScheme("mailto");
        installApp("com.android.email.Compose", "Email", mailTo, IntentFilter.create(Intent.ACTION_SEND, "*/*"));
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("http");
        web.addDataScheme("https");
        installApp("com.android.browser.BrowserActivity", "Browser", web);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        super.onCreate();
    }

    /** Another app's activity that answers the intents of these filters. */
    private void installApp(String activity, String label, IntentFilter... filters) {
        ComponentName component = new ComponentName(activity.substring(0, activity.lastIndexOf('.')), activity);
        Shadows.shadowOf(getPackageManager()).addActivityIfNotPresent(component).nonLocalizedLabel = label;
        for (IntentFilter filter : filters) {
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            Shadows.shadowOf(getPackageManager()).addIntentFilterForActivity(component, filter);
        }
    }
}
