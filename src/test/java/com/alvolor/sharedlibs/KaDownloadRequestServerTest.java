/*
 * Runs KaDownloadRequest against the StandIn server with unzipping on. download builds a request
 * that saves space_rocket.zip into the given pictures folder, using a temp file in a new tmp
 * folder. It records the first callback as a string and blocks until one result has arrived. The
 * tests cover a served zip that unpacks to space_rocket.jpg, a missing file answered with 404, and
 * a stopped server, which reports status 0.
 */
package com.alvolor.sharedlibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.StandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KaDownloadRequestServerTest {
    @Rule
    public StandIn.Folder folder = new StandIn.Folder();

    /**
     * Each callback adds one entry: the state name on success, or the status code and the state
     * name on failure.
     */
    private final List<String> results = new ArrayList<>();

    private void download(String url, File pictures) throws Exception {
        KaDownloadRequest request = new KaDownloadRequest(url, new File(pictures, "space_rocket.zip"),
                new File(folder.newFolder("tmp"), "space_rocket.zip"));
        // With unzipping on, the archive's contents are expected next to the destination file,
        // which the first test checks through space_rocket.jpg.
        request.setWillUnzip(true);
        request.setDownloadRequestListener(new KaDownloadRequest.KaDownloadRequestResultListener() {
            @Override
            public void onWriteFinished(KaDownloadRequest.KaDownloadRequestState state) {
                results.add(state.name());
            }

            @Override
            public void onFail(int statusCode, KaDownloadRequest.KaDownloadRequestState state) {
                results.add(statusCode + " " + state.name());
            }
        });
        request.start();
        // Waits for exactly one callback, and the tests then read only results.get(0).
        StandIn.await(() -> results.size() == 1);
    }

    @Test
    public void aPictureZipOfTheServerIsDownloadedAndUnzipped() throws Exception {
        StandIn standIn = folder.start();
        File pictures = folder.newFolder("pictures");

        download(standIn.server.baseUrl() + "/pictures/space_rocket.zip", pictures);

        assertEquals("DownloadOK", results.get(0));
        File picture = new File(pictures, "space_rocket.jpg");
        // A non-empty file shows that the entry was actually extracted, not merely created.
        assertTrue(Files.readAllBytes(picture.toPath()).length > 0);
    }

    @Test
    public void aPictureTheServerDoesNotHaveFailsWithItsStatus() throws Exception {
        StandIn standIn = folder.start();

        download(standIn.server.baseUrl() + "/pictures/none.zip", folder.newFolder("pictures"));

        // The server's 404 reaches onFail unchanged as the status code.
        assertEquals("404 DownloadFailed", results.get(0));
    }

    @Test
    public void withTheServerStoppedTheDownloadFails() throws Exception {
        StandIn.pointAtAStoppedServer(folder.newFolder());

        // The address comes from the plexiword.server system property. With no connection there is
        // no HTTP status, so onFail is expected to report 0.
        download(System.getProperty("plexiword.server") + "/pictures/space_rocket.zip", folder.newFolder("pictures"));

        assertEquals("0 DownloadFailed", results.get(0));
    }
}
