package com.evvario.access.shell;

import com.evvario.access.RootHelper;
import com.evvario.access.exceptions.RootDeniedException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A shell process that runs the commands added to it on its own thread, one after another in the
 * order added. Each command is followed by an echo of this shell's marker, so every line read
 * before the marker is that command's output.
 */
public class Shell implements Runnable {
    /**
     * Set while a command is written to a shell, and while its output is read.
     */
    public static volatile boolean isExecuting = false;
    public static volatile boolean isReading = false;

    private static final int START_TIMEOUT_MS = 20000;

    private static Shell rootShell;
    private static Shell shell;

    private final String marker = "end-of-command-" + UUID.randomUUID();
    private final List<Command> commands = new ArrayList<Command>();
    /**
     * Set once the shell has ended; a command added after that is finished at once, unrun.
     */
    private boolean closed = false;
    private final Process process;
    private final BufferedReader reader;
    private final Writer writer;

    /**
     * Starts the program and waits until it answers the first marker.
     */
    private Shell(String program) throws IOException, TimeoutException, RootDeniedException {
        process = new ProcessBuilder(program).redirectErrorStream(true).start();
        reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        writer = new OutputStreamWriter(process.getOutputStream());

        FutureTask<Boolean> answer = new FutureTask<Boolean>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws IOException {
                write("");
                return readUntilMarker(null);
            }
        });
        new Thread(answer).start();
        try {
            if (answer.get(START_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                Thread thread = new Thread(this, program);
                thread.setDaemon(true);
                thread.start();
                return;
            }
        } catch (ExecutionException e) {
            // its input or output closed: it has ended
        } catch (InterruptedException e) {
            process.destroy();
            throw new IOException(e);
        } catch (TimeoutException e) {
            process.destroy();
            throw e;
        }
        process.destroy();
        throw new RootDeniedException(program + " ended before answering");
    }

    public static synchronized Shell startRootShell()
            throws IOException, TimeoutException, RootDeniedException {
        if (rootShell == null) {
            rootShell = new Shell("su");
        }
        return rootShell;
    }

    public static synchronized Shell startShell()
            throws IOException, TimeoutException, RootDeniedException {
        if (shell == null) {
            shell = new Shell("sh");
        }
        return shell;
    }

    public static synchronized Shell getOpenShell() {
        return rootShell;
    }

    public Command add(Command command) {
        synchronized (commands) {
            if (closed) {
                command.finish();
                return command;
            }
            commands.add(command);
            commands.notifyAll();
        }
        return command;
    }

    /**
     * 0 for the command that runs now, -1 for one that is not queued.
     */
    public int getQueuePosition(Command command) {
        synchronized (commands) {
            return commands.indexOf(command);
        }
    }

    @Override
    public void run() {
        try {
            boolean open = true;
            while (open) {
                Command command;
                synchronized (commands) {
                    while (commands.isEmpty()) {
                        commands.wait();
                    }
                    command = commands.get(0);
                }
                isExecuting = true;
                command.started();
                write(command.getCommand());
                isExecuting = false;
                isReading = true;
                open = readUntilMarker(command);
                isReading = false;
                synchronized (commands) {
                    commands.remove(0);
                }
                command.finish();
            }
        } catch (IOException e) {
            RootHelper.log(e.toString());
        } catch (InterruptedException e) {
            RootHelper.log(e.toString());
        }
        close();
    }

    /**
     * The shell has ended: it is forgotten, so that the next start opens a new one, and the
     * commands still queued, or added later by a caller that still holds it, are finished without
     * running.
     */
    private void close() {
        synchronized (Shell.class) {
            if (rootShell == this) {
                rootShell = null;
            }
            if (shell == this) {
                shell = null;
            }
        }
        synchronized (commands) {
            closed = true;
            for (Command command : commands) {
                command.finish();
            }
            commands.clear();
        }
        isExecuting = false;
        isReading = false;
        process.destroy();
    }

    private void write(String lines) throws IOException {
        writer.write(lines + "\necho " + marker + "\n");
        writer.flush();
    }

    /**
     * Hands every line before the marker to the command, if any. Returns false when the shell
     * ends first.
     */
    private boolean readUntilMarker(Command command) throws IOException {
        String line;
        while ((line = reader.readLine()) != null) {
            // output that does not end in a newline stands before the marker on its line
            boolean last = line.endsWith(marker);
            if (last) {
                line = line.substring(0, line.length() - marker.length());
            }
            if (command != null && !(last && line.isEmpty())) {
                command.output(line);
            }
            if (last) {
                return true;
            }
        }
        return false;
    }
}
