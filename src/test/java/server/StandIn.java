package server;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.rules.TemporaryFolder;

/**
 * Test side of the stand-in server: starts it on a free loopback port with a copy of its data
 * folder, and points the app at it (plexiword.server) until stop.
 */
public final class StandIn {
    public final File data;
    public final StandInServer server;

    private StandIn(File data, StandInServer server) {
        this.data = data;
        this.server = server;
    }

    /** Starts a stand-in with a copy of stubs/server/data in folder. */
    public static StandIn start(File folder) throws IOException {
        File data = new File(folder, "data");
        try (Stream<Path> files = Files.walk(new File("stubs/server/data").toPath())) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = data.toPath().resolve(new File("stubs/server/data").toPath().relativize(file));
                if (Files.isDirectory(file)) Files.createDirectories(target);
                else Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return start(data, new File(folder, "state"));
    }

    /** Starts a stand-in on these data and state folders. */
    public static StandIn start(File data, File state) throws IOException {
        StandInServer server = new StandInServer(0, data, state).start();
        System.setProperty("plexiword.server", server.baseUrl());
        return new StandIn(data, server);
    }

    /** Points the app at a stand-in that was started and stopped again: nothing answers there. */
    public static void pointAtAStoppedServer(File folder) throws IOException {
        StandIn standIn = start(new File(folder, "data"), new File(folder, "state"));
        standIn.server.stop();
    }

    public void write(String path, String text) throws IOException {
        File file = new File(data, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    public void stop() {
        server.stop();
        System.clearProperty("plexiword.server");
    }

    /**
     * A test's temporary folder that, after the test, stops the stand-in last started in it and
     * points the app back at the code's own hosts.
     */
    public static class Folder extends TemporaryFolder {
        private StandIn started;

        /** Starts a stand-in with a copy of stubs/server/data in a new folder. */
        public StandIn start() throws IOException {
            return started = StandIn.start(newFolder());
        }

        /** Starts a stand-in on these data and state folders. */
        public StandIn start(File data, File state) throws IOException {
            return started = StandIn.start(data, state);
        }

        @Override
        protected void after() {
            if (started != null) started.stop();
            System.clearProperty("plexiword.server");
            super.after();
        }
    }

    /** Runs the main looper for half a second, for the answers still on their way. */
    public static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until condition holds (at most 20 s). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
