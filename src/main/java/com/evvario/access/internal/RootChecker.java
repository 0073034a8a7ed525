/*
 * Decides whether a root shell is available by running id in it and looking for uid=0 in the
 * output. register hands an instance to RootHelper. checkRootAccess clears the shared
 * RootState.accessGiven flag and queues the command on a root shell. It then blocks in
 * waitForFinish until the command reports finished and returns the flag that the output callback
 * may have set.
 */
package com.evvario.access.internal;

import android.util.Log;

import com.evvario.access.RootHelper;
import com.evvario.access.shell.Command;
import com.evvario.access.shell.Shell;
import com.evvario.access.shell.ShellCommand;

import java.util.Arrays;
import java.util.HashSet;

public final class RootChecker {
    protected RootChecker() {
    }

    public static void register() {
        RootHelper.setRootChecker(new RootChecker());
    }

    public boolean checkRootAccess() {
        try {
            RootHelper.log("Checking for Root access");
            RootState.accessGiven = false;
            // the id command prints uid=0 when it runs with root access
            ShellCommand command = new ShellCommand(2, false, new String[]{"id"}) {
                @Override
                public void commandOutput(int id, String line) {
                    // Only output from this command, id 2, is examined.
                    if (id == 2) {
                        // Splits on single spaces, and any token containing uid=0 in any case sets
                        // the flag. For example, "uid=0(root) gid=0(root)" matches on
                        // "uid=0(root)", while "uid=2000(shell)" does not.
                        HashSet<String> hashsetMatches = new HashSet<String>(
                                Arrays.asList(line.split(" ")));

                        for (String match : hashsetMatches) {
                            RootHelper.log(match);
                            if (match.toLowerCase().contains("uid=0")) {
                                RootState.accessGiven = true;
                                RootHelper.log("Access Given");
                                break;
                            }
                        }
                        if (!RootState.accessGiven)
                            RootHelper.log("Access Denied?");
                    }
                }
            };
            Shell.startRootShell().add(command);
            waitForFinish(command);
            return RootState.accessGiven;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    private void waitForFinish(Command op) throws Exception {
        // There is no overall timeout, so the loop ends only once op reports finished; an
        // interrupt is printed and waiting resumes.
        while (!op.isFinished()) {
            RootHelper.log("RootTools v3.3", Shell.getOpenShell().getQueuePosition(op));

            synchronized (op) {
                try {
                    // Rechecked under the lock so that a command finishing between the loop test
                    // and here is not waited on for the full 2000 ms; a notify on op ends the wait
                    // early.
                    if (!op.isFinished()) {
                        op.wait(2000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }


            // After each wait, a command that has not started is logged along with the shell's
            // executing and reading flags and a stack trace that is built for diagnosis but not
            // thrown.
            if (!op.isExecuting() && !op.isFinished()) {
                if (!Shell.isExecuting && !Shell.isReading) {
                    Log.e("RootTools v3.3", "Waiting for a command to be executed in a shell that is not executing and not reading! \n\n Command: " + op.getCommand());
                    Exception e = new Exception();
                    e.setStackTrace(Thread.currentThread().getStackTrace());
                    e.printStackTrace();
                } else if (Shell.isExecuting && !Shell.isReading) {
                    Log.e("RootTools v3.3", "Waiting for a command to be executed in a shell that is executing but not reading! \n\n Command: " + op.getCommand());
                    Exception e = new Exception();
                    e.setStackTrace(Thread.currentThread().getStackTrace());
                    e.printStackTrace();
                } else {
                    Log.e("RootTools v3.3", "Waiting for a command to be executed in a shell that is not reading! \n\n Command: " + op.getCommand());
                    Exception e = new Exception();
                    e.setStackTrace(Thread.currentThread().getStackTrace());
                    e.printStackTrace();
                }
            }
        }
    }
}
