package com.synodex.xrlive;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Entry point of the README's start command: runs LaunchApp; the arguments are the script commands. */
public class AppLauncher {
    public static void main(String[] args) {
        // Without arguments the property stays unset, so LaunchApp only starts the app and runs no
        // commands.
        if (args.length > 0) {
            System.setProperty("xrlive.script", String.join(";", args));
        }
        Result result = new JUnitCore().run(LaunchApp.class);
        for (Failure f : result.getFailures()) {
            System.out.println("[app] failed: " + f.getMessage());
            f.getException().printStackTrace(System.out);
        }
        // Exit status 1 when LaunchApp failed, so a calling shell can tell.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
