/*
 * Runs one command of two lines in the root shell and checks that its output arrives as three
 * lines, in order, each tagged with the command's id 5. This includes the final output that has no
 * trailing newline.
 */
package com.evvario.access.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evvario.access.RootHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    @Test
    public void commandHandsEachOutputLineInOrderUnderItsIdAndFinishes() throws Exception {
        final List<String> lines = new ArrayList<String>();
        Command command = RootHelper.getShell(true).add(new ShellCommand(5,
                "echo one; echo two", "printf three") {
            @Override
            public void commandOutput(int id, String line) {
                lines.add(id + " " + line);
            }
        });
        synchronized (command) {
            // Waits only until the shell thread has finished the command; its lines can still be
            // queued on the main Looper at that point.
            while (!command.isFinished()) {
                command.wait(1000);
            }
        }
        // made on the main thread, so the lines arrive through its Looper
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("5 one", "5 two", "5 three"), lines);
        assertTrue(command.isFinished());
    }
}
