package com.evvario.access;

import android.util.Log;

import com.evvario.access.exceptions.RootDeniedException;
import com.evvario.access.internal.RootChecker;
import com.evvario.access.shell.Shell;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * Entry point of the root-shell package: the root check, and the shells that commands are added
 * to.
 */
public final class RootHelper {
    private static final String TAG = "RootHelper";

    private static RootChecker rootChecker;

    private RootHelper() {
    }

    public static void setRootChecker(RootChecker checker) {
        rootChecker = checker;
    }

    /**
     * Asks the registered RootChecker, registering one first when none is set.
     */
    public static boolean isAccessGiven() {
        if (rootChecker == null) {
            RootChecker.register();
        }
        return rootChecker.checkRootAccess();
    }

    /**
     * Returns the root shell for true, else a plain one; each is opened once and reused.
     */
    public static Shell getShell(boolean root)
            throws IOException, TimeoutException, RootDeniedException {
        return root ? Shell.startRootShell() : Shell.startShell();
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void log(String message, int value) {
        Log.d(TAG, message + " " + value);
    }
}
