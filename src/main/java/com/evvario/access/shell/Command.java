package com.evvario.access.shell;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * A numbered list of command lines for a Shell. Each line of output goes to commandOutput(id,
 * line): with handlerEnabled it is posted to the Looper of the thread that made the command, if
 * that thread has one, else it is handed over on the shell's thread. Whoever waits on the command
 * is woken when it finishes.
 */
public abstract class Command {
    private final int id;
    private final String[] command;
    private final Handler handler;
    private volatile boolean executing = false;
    private volatile boolean finished = false;

    public Command(int id, boolean handlerEnabled, String... command) {
        this.id = id;
        this.command = command;
        Looper looper = Looper.myLooper();
        this.handler = handlerEnabled && looper != null ? new Handler(looper) : null;
    }

    public abstract void commandOutput(int id, String line);

    public String getCommand() {
        return TextUtils.join("\n", command);
    }

    public boolean isExecuting() {
        return executing;
    }

    public boolean isFinished() {
        return finished;
    }

    void started() {
        executing = true;
    }

    void output(final String line) {
        if (handler == null) {
            commandOutput(id, line);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    commandOutput(id, line);
                }
            });
        }
    }

    synchronized void finish() {
        executing = false;
        finished = true;
        notifyAll();
    }
}
