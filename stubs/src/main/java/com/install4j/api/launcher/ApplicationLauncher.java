// Stand-in for install4j's ApplicationLauncher (install4j is not served): starts another launcher of the
// installation (such as the updater) from the installation directory (system property install4j.appDir).
package com.install4j.api.launcher;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ApplicationLauncher {

    /** Told when the launched application needs this one to end, and when it has ended. */
    public interface Callback {
        void exited(int exitValue);

        void prepareShutdown();
    }

    public static void launchApplication(String id, String[] args, boolean blocking, Callback callback) throws IOException {
        File launcher = new File(System.getProperty("install4j.appDir", "."), id);
        if (!launcher.canExecute()) {
            throw new FileNotFoundException("Kein Programm '" + id + "' in " + launcher.getParent());
        }
        String[] command = new String[args.length + 1];
        command[0] = launcher.getPath();
        System.arraycopy(args, 0, command, 1, args.length);
        Process process = new ProcessBuilder(command).start();
        callback.prepareShutdown();
        if (blocking) {
            try {
                callback.exited(process.waitFor());
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
