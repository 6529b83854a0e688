/*
 * Checks that UriBuilder joins a ServiceConfig host and path into an https URL and appends the
 * Query items as name=value pairs, in list order and separated by &, with reserved characters in
 * values percent-escaped.
 */
package com.alvolor.sharedlibs.service;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UriBuilderTest {
    @Test
    public void buildsTheRequestFromHostPathAndItemsInOrderWithValuesEscaped() {
        ArrayList<QueryItem> items = new ArrayList<>();
        items.add(new QueryItem("udid", "a b&c=d"));
        items.add(new QueryItem("appName", "com.alvolor.plexiwordandroid"));

        String uri = new UriBuilder(new ServiceConfig("www.servers.example", "platform2/redeemCredits.php"), new Query(items))
                .build().toString();

        // Traced for "a b&c=d": the space becomes %20, & becomes %26 and = becomes %3D, while the
        // dots in the second value are left unchanged.
        assertEquals("https://www.servers.example/platform2/redeemCredits.php"
                + "?udid=a%20b%26c%3Dd&appName=com.alvolor.plexiwordandroid", uri);
    }
}
