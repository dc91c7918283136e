/*
 * Reads the steps file whose path the system property "calls" names and runs each step that is
 * neither blank nor a # comment on one Host. "media <url> <ms>" declares playable media, "tap
 * <id>" taps a notification view and "wait <ms>" lets time pass. Any other first word is called as
 * a module JS method, with the rest as comma-separated JSON arguments. After each step it prints
 * all the host heard, then the notification only when that line changed.
 */
package com.example.splugin_xiaoetong.example;

import com.example.splugin_xiaoetong.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: runs the steps of the calls file named by -Dcalls against the plug-in, as the uni-app
 * host and the phone would, and prints what happens (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        Host host = new Host();
        // Matches Phone.notification with nothing posted, so that line is printed only once a
        // notification appears.
        String shown = "notification none";
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8)) {
            String step = line.trim();
            if (step.isEmpty() || step.startsWith("#")) {
                continue;
            }
            System.out.println("> " + step);
            // Splits at the first whitespace only, so JSON arguments keep their inner spaces;
            // "seekTo 90" gives "seekTo" and "90".
            String[] words = step.split("\\s+", 2);
            String args = words.length > 1 ? words[1] : "";
            try {
                if (words[0].equals("media")) {
                    String[] media = args.split("\\s+");
                    Phone.declareMedia(media[0], Integer.parseInt(media[1]));
                    host.settle();
                } else if (words[0].equals("tap")) {
                    host.tap(args);
                } else if (words[0].equals("wait")) {
                    host.waitFor(Integer.parseInt(args));
                } else {
                    Object returned = host.call(words[0], args);
                    if (returned != null) {
                        System.out.println("return " + returned);
                    }
                }
            } catch (Throwable e) {
                // Any failure, even a bad number or unknown method, becomes one error line, and
                // the run goes on with the next step.
                System.out.println("error " + e);
            }
            // Runs after errors too, so lines heard before a failure still print.
            for (String heard : host.drain()) {
                System.out.println(heard);
            }
            String now = "notification " + host.phone.notification();
            if (!now.equals(shown)) {
                System.out.println(now);
                shown = now;
            }
        }
    }
}
