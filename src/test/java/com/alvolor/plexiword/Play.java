package com.alvolor.plexiword;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: runs the game from MainActivity under Robolectric and reads commands from
 * standard input, one a line: tap &lt;id name or text&gt;, back, wait &lt;ms&gt;, screen, shot &lt;file.png&gt;, quit;
 * home, reopen (to the background and back), push key=value,key=value (a push message), notifications,
 * notification &lt;text&gt; (taps a posted notification), type &lt;id name&gt; &lt;text&gt;, allow, deny (answers a
 * permission request), alarm (the clock moves to the next alarm, which goes off).
 * After each command it prints the screen. It runs on a phone-sized screen, and the app's data stays
 * in target/app-data between runs.
 */
public class Play {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("plexiword.dataDir", "target/app-data");
        Result result = JUnitCore.runClasses(Session.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w411dp-h891dp")
    public static class Session {
        @Test
        public void run() throws Exception {
            AppHost host = new AppHost();
            host.start();
            System.out.println(host.screen());
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String line;
            while ((line = in.readLine()) != null) {
                String[] parts = line.trim().split("\\s+", 2);
                String arg = parts.length > 1 ? parts[1] : "";
                switch (parts[0]) {
                    case "quit":
                        return;
                    case "tap":
                        if (!host.tap(arg)) System.out.println("no view: " + arg);
                        break;
                    case "back":
                        host.back();
                        break;
                    case "wait":
                        host.settle(Long.parseLong(arg));
                        break;
                    case "shot":
                        host.shot(arg);
                        System.out.println("wrote " + arg);
                        break;
                    case "home":
                        host.home();
                        break;
                    case "reopen":
                        host.reopen();
                        break;
                    case "push":
                        Map<String, String> data = new LinkedHashMap<>();
                        for (String pair : arg.split(",")) {
                            String[] keyValue = pair.split("=", 2);
                            data.put(keyValue[0].trim(), keyValue.length > 1 ? keyValue[1] : "");
                        }
                        host.receivePush(data);
                        break;
                    case "notifications":
                        System.out.print(host.notificationsText());
                        break;
                    case "notification":
                        if (!host.tapNotification(arg)) System.out.println("no notification: " + arg);
                        break;
                    case "type":
                        String[] field = arg.split("\\s+", 2);
                        if (!host.type(field[0], field.length > 1 ? field[1] : "")) System.out.println("no text field: " + field[0]);
                        break;
                    case "allow":
                    case "deny":
                        if (!host.answerPermission(parts[0].equals("allow"))) System.out.println("no permission request");
                        break;
                    case "alarm":
                        if (!host.alarm()) System.out.println("no alarm");
                        break;
                    case "screen":
                    case "":
                        break;
                    default:
                        System.out.println("commands: tap <id or text>, back, wait <ms>, screen, shot <file.png>, home, reopen, push k=v,k=v, notifications, notification <text>, type <id> <text>, allow, deny, alarm, quit");
                }
                System.out.println(host.screen());
            }
        }
    }
}
