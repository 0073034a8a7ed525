package com.evvario.access.shell;

/**
 * A Command whose output is dropped unless commandOutput is overridden.
 */
public class ShellCommand extends Command {
    public ShellCommand(int id, String... command) {
        this(id, true, command);
    }

    public ShellCommand(int id, boolean handlerEnabled, String... command) {
        super(id, handlerEnabled, command);
    }

    @Override
    public void commandOutput(int id, String line) {
    }
}
