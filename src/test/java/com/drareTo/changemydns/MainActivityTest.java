package com.drareTo.changemydns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.evvario.access.RootHelper;
import com.evvario.access.shell.Command;
import com.evvario.access.shell.Shell;
import com.evvario.access.shell.ShellCommand;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * System.getenv returns null when DEVICE_TOOLS_LOG is unset, and new File(null) then throws,
     * so every test in this class needs that variable.
     */
    private final File log = new File(System.getenv("DEVICE_TOOLS_LOG"));
    private MainActivity activity;

    @Before
    public void open() {
        ShadowSystemProperties.override("net.dns1", "10.0.0.1");
        ShadowSystemProperties.override("net.dns2", "10.0.0.2");
        activity = Robolectric.setupActivity(MainActivity.class);
        // Deleted after the screen opens, so nothing logged while opening is counted; a file that
        // is still absent later means nothing was sent.
        log.delete();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void openingShowsListsDeviceAddressesAndRoot() {
        MySpinner spinner1 = activity.findViewById(R.id.spinner1);
        MySpinner spinner2 = activity.findViewById(R.id.spinner2);
        // 37 entries per list: entry 0 is treated as a header, and the other 36 as labels with an
        // address in parentheses.
        assertEquals(37, spinner1.getAdapter().getCount());
        assertEquals(37, spinner2.getAdapter().getCount());
        assertEquals("10.0.0.1", text(R.id.editText1));
        assertEquals("10.0.0.2", text(R.id.editText2));
        // every machine here runs as root, so su answers uid=0
        assertEquals("yes", text(R.id.textView4));
        assertTrue(activity.onCreateOptionsMenu(new RoboMenu(activity)));

        // a net.dns2 equal to net.dns1 still fills the second field
        ShadowSystemProperties.override("net.dns2", "10.0.0.1");
        // getDNS re-reads the properties, here with both set to the same address.
        activity.getDNS(null);
        assertEquals("10.0.0.1", text(R.id.editText2));
    }

    @Test
    public void pickingAServerFillsItsFieldAndTheHeaderLeavesIt() {
        MySpinner spinner1 = activity.findViewById(R.id.spinner1);
        for (int i = 1; i < spinner1.getCount(); i++) {
            spinner1.setSelection(i);
            String label = (String) spinner1.getItemAtPosition(i);
            assertEquals(label, label.substring(label.indexOf('(') + 1, label.indexOf(')')),
                    text(R.id.editText1));
        }
        spinner1.setSelection(0);
        assertEquals("37.235.1.177", text(R.id.editText1));

        MySpinner spinner2 = activity.findViewById(R.id.spinner2);
        spinner2.setSelection(1);
        assertEquals("8.8.8.8", text(R.id.editText2));
        // picking the entry already chosen still refills the field
        ((EditText) activity.findViewById(R.id.editText2)).setText("");
        spinner2.setSelection(1);
        assertEquals("8.8.8.8", text(R.id.editText2));
    }

    @Test
    public void setDnsSendsBothAddressesToSetpropAndNdc() throws Exception {
        ((EditText) activity.findViewById(R.id.editText1)).setText("1.2.3.4");
        ((EditText) activity.findViewById(R.id.editText2)).setText("fd00::2");
        activity.findViewById(R.id.set_dns).performClick();
        // One setprop per address, then ndc flushes and sets the resolver for eth0 with both
        // addresses; fd00::2 shows that an IPv6 address with colons is accepted.
        assertEquals(Arrays.asList(
                "setprop net.dns1 1.2.3.4",
                "setprop net.dns2 fd00::2",
                "ndc resolver flushif eth0",
                "ndc resolver flushdefaultif",
                "ndc resolver setifdns eth0 1.2.3.4 fd00::2",
                "ndc resolver setdefaultif eth0"), loggedOnceShellIsDone());
    }

    @Test
    public void setDnsSendsNothingWhenAFieldHoldsOtherCharacters() throws Exception {
        ((EditText) activity.findViewById(R.id.editText2)).setText("1.2.3.4; reboot");
        activity.findViewById(R.id.set_dns).performClick();
        // The semicolon makes the input refused, so nothing is logged and the helper returns an
        // empty list.
        assertEquals(Collections.emptyList(), loggedOnceShellIsDone());
    }

    @Test
    public void setDnsTellsTheUserWhenRootIsDenied() throws Exception {
        // While this file exists, su refuses to open a new root shell; the finally block removes
        // it so later tests can get root again.
        File denied = new File(System.getenv("SU_DENIED"));
        denied.createNewFile();
        try {
            // the root shell opened with the screen ends, and su now refuses to start another
            Shell shell = RootHelper.getShell(true);
            // exit ends the shell process, so the shell thread reads end of stream and close()
            // drops it as the root shell, which the loop below waits for.
            shell.add(new ShellCommand(1, false, "exit"));
            // Polls every 10 ms with no time limit until close() has forgotten this shell, so the
            // click below must try to start a new su.
            while (Shell.getOpenShell() == shell) {
                Thread.sleep(10);
            }
            activity.findViewById(R.id.set_dns).performClick();
            assertEquals(activity.getString(R.string.dns_not_set),
                    ShadowToast.getTextOfLatestToast());
            // No shell ran, so no command reached the log.
            assertFalse(log.exists());
        } finally {
            denied.delete();
        }
    }

    /**
     * The root shell runs its commands in order, so once a command added last is finished, all
     * that setDNS queued have run.
     */
    private List<String> loggedOnceShellIsDone() throws Exception {
        // Queued after the commands the click added, so it finishes only once they have run; if
        // the shell has already ended, add finishes it at once.
        Command last = RootHelper.getShell(true).add(new ShellCommand(1, false, "true"));
        synchronized (last) {
            // Looped because wait can return before finish(); finish() sets the flag and notifies
            // while holding this same monitor, so the wake-up is not lost.
            while (!last.isFinished()) {
                last.wait(1000);
            }
        }
        return log.exists() ? Files.readAllLines(log.toPath()) : Collections.<String>emptyList();
    }
}
