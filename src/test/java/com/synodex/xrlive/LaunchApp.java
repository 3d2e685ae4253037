package com.synodex.xrlive;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (not a test: surefire's patterns don't match this name). AppLauncher runs it.
 * Starts the launcher activity as the system does, then runs the commands given in -Dxrlive.script
 * (separated by ';', see AppDriver), printing the screen and the toasts shown and saving a screenshot after each.
 * The music list is the files in -Dxrlive.music (by default ~/Music).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
    @Test
    public void run() {
        // Set before the provider is registered, so the media query lists this folder. The default
        // is the Music folder in user.home.
        MusicLibrary.folder = new File(System.getProperty("xrlive.music", System.getProperty("user.home") + "/Music"));
        Robolectric.setupContentProvider(MusicLibrary.class, "media");
        AppDriver app = new AppDriver().start();
        System.out.print(app.screen() + app.toasts());
        app.screenshot("start");
        String script = System.getProperty("xrlive.script", "").trim();
        int step = 0;
        // An empty script gives no commands. "".split(";") would give one blank command.
        for (String command : script.isEmpty() ? new String[0] : script.split(";")) {
            app.run(command.trim());
            System.out.print(app.screen() + app.toasts());
            // Screenshots are numbered from step1, after the one named start.
            app.screenshot("step" + (++step));
        }
    }
}
