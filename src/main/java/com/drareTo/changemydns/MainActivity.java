/*
 * Screen that shows the device's current primary and secondary DNS addresses in two text fields
 * and writes new ones through a root shell. onCreate fills both spinners from a fixed label list
 * and shows whether root access is granted. It hooks each spinner so that picking a label copies
 * that label's address from the static dnsServers map into the matching field, then loads the
 * current values with getDNS. setDNS reads both fields back and rejects anything but hex digits,
 * dots and colons. It then queues setprop commands, plus ndc resolver commands on KitKat and
 * later.
 */
package com.drareTo.changemydns;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evvario.access.RootHelper;
import com.evvario.access.exceptions.RootDeniedException;
import com.evvario.access.shell.ShellCommand;
import com.startapp.android.publish.StartAppSDK;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeoutException;

public class MainActivity extends Activity {

    /**
     * API level from which setDNS also sends the ndc resolver commands; below KITKAT (19) only the
     * two setprop commands are queued.
     */
    private static int sdkThreshold = Build.VERSION_CODES.KITKAT;

    static HashMap<String, String> dnsServers = new HashMap<String, String>();
    /**
     * Set by getDNS on each call to the reflected android.os.SystemProperties class.
     */
    Class<?> systemPropertiesClass;

    static {
        // The header label maps to the empty string, which the listeners treat as "leave the field
        // as it is".
        dnsServers.put("DNS servers", "");
        dnsServers.put("Google DNS 1 (8.8.8.8)", "8.8.8.8");
        dnsServers.put("Google DNS 2 (8.8.4.4)", "8.8.4.4");
        dnsServers.put("OpenDNS Home 1 (208.67.222.222)", "208.67.222.222");
        dnsServers.put("OpenDNS Home 2 (208.67.220.220)", "208.67.220.220");
        dnsServers.put("Level3 1 (209.244.0.3)", "209.244.0.3");
        dnsServers.put("Level3 2 (209.244.0.4)", "209.244.0.4");
        dnsServers.put("OpenNic project 1 (151.236.6.156)", "151.236.6.156");
        dnsServers.put("OpenNic project 2 (118.88.20.195)", "118.88.20.195");
        dnsServers.put("OpenNic project 3 (216.87.84.211)", "216.87.84.211");
        dnsServers.put("OpenNic project 4 (23.90.4.6)", "23.90.4.6");
        dnsServers.put("Securly 1 (184.169.143.224)", "184.169.143.224");
        dnsServers.put("Securly 2 (184.169.161.155)", "184.169.161.155");
        dnsServers.put("Comodo Secure DNS 1 (8.26.56.26)", "8.26.56.26");
        dnsServers.put("Comodo Secure DNS 2 (8.20.247.20)", "8.20.247.20");
        dnsServers.put("DNS Advantage 1 (156.154.70.1)", "156.154.70.1");
        dnsServers.put("DNS Advantage 2 (156.154.71.1)", "156.154.71.1");
        dnsServers.put("Norton ConnectSafe 1 (199.85.126.10)", "199.85.126.10");
        dnsServers.put("Norton ConnectSafe 2 (199.85.127.10)", "199.85.127.10");
        dnsServers.put("GreenTeamDNS 1 (81.218.119.11)", "81.218.119.11");
        dnsServers.put("GreenTeamDNS 2 (209.88.198.133)", "209.88.198.133");
        dnsServers.put("SafeDNS 1 (195.46.39.39)", "195.46.39.39");
        dnsServers.put("SafeDNS 2 (195.46.39.40)", "195.46.39.40");
        dnsServers.put("OpenNIC 1 (216.87.84.211)", "216.87.84.211");
        dnsServers.put("OpenNIC 2 (23.90.4.6)", "23.90.4.6");
        dnsServers.put("Public-Root 1 (199.5.157.131)", "199.5.157.131");
        dnsServers.put("Public-Root 2 (208.71.35.137)", "208.71.35.137");
        dnsServers.put("SmartViper 1 (208.76.50.50)", "208.76.50.50");
        dnsServers.put("SmartViper 2 (208.76.51.51)", "208.76.51.51");
        dnsServers.put("Dyn 1 (216.146.35.35)", "216.146.35.35");
        dnsServers.put("Dyn 2 (216.146.36.36)", "216.146.36.36");
        dnsServers.put("censurfridns.dk 1 (89.233.43.71)", "89.233.43.71");
        dnsServers.put("censurfridns.dk 2 (89.104.194.142)", "89.104.194.142");
        dnsServers.put("Hurricane Electric (74.82.42.42)", "74.82.42.42");
        dnsServers.put("puntCAT (109.69.8.51)", "109.69.8.51");
        dnsServers.put("FreeDNS (37.235.1.174)", "37.235.1.174");
        dnsServers.put("FreeDNS (37.235.1.177)", "37.235.1.177");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);

        setContentView(R.layout.activity_main);

        // Gives both spinners the labels that the listeners below look up in dnsServers.
        populateSpinners();

        TextView root = findViewById(R.id.textView4);
        // Shown as yes or no only; setDNS asks RootHelper again rather than reading this label.
        if (RootHelper.isAccessGiven()) {
            root.setText(getResources().getString(R.string.yes));
        } else {
            root.setText(getResources().getString(R.string.no));
        }

        // The layout must declare these ids as MySpinner, since the found view is assigned to a
        // MySpinner and only MySpinner offers the listener setter used below.
        MySpinner spinner1 = findViewById(R.id.spinner1);
        MySpinner spinner2 = findViewById(R.id.spinner2);

        // Registered through MySpinner so the field is refilled even when the same label is chosen
        // again, e.g. after the field was edited by hand.
        spinner1.setOnItemSelectedEvenIfUnchangedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                EditText editText1 = findViewById(R.id.editText1);
                if (!dnsServers.get(parent.getItemAtPosition(position)).equals("")) {
                    editText1.setText(dnsServers.
                            get(parent.getItemAtPosition(position)));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spinner2.setOnItemSelectedEvenIfUnchangedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                EditText editText2 = findViewById(R.id.editText2);
                // Same lookup as for spinner1, but it fills the secondary field editText2.
                if (!dnsServers.get(parent.getItemAtPosition(position)).equals("")) {
                    editText2.setText(dnsServers.
                            get(parent.getItemAtPosition(position)));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Fills both fields with the current net.dns1 and net.dns2 values; getDNS never reads its
        // View argument.
        getDNS(findViewById(R.layout.activity_main));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true makes the inflated menu display.
        return true;
    }

    /**
     * populates both spinners
     */
    public void populateSpinners() {
        Spinner spinner1 = findViewById(R.id.spinner1);
        Spinner spinner2 = findViewById(R.id.spinner2);

        // This list sets the display order, since dnsServers is a HashMap with no order; each
        // entry must match a dnsServers key exactly.
        List<String> list = new ArrayList<String>();

        list.add("DNS servers");
        list.add("Google DNS 1 (8.8.8.8)");
        list.add("Google DNS 2 (8.8.4.4)");
        list.add("OpenDNS Home 1 (208.67.222.222)");
        list.add("OpenDNS Home 2 (208.67.220.220)");
        list.add("Level3 1 (209.244.0.3)");
        list.add("Level3 2 (209.244.0.4)");
        list.add("OpenNic project 1 (151.236.6.156)");
        list.add("OpenNic project 2 (118.88.20.195)");
        list.add("OpenNic project 3 (216.87.84.211)");
        list.add("OpenNic project 4 (23.90.4.6)");
        list.add("Securly 1 (184.169.143.224)");
        list.add("Securly 2 (184.169.161.155)");
        list.add("Comodo Secure DNS 1 (8.26.56.26)");
        list.add("Comodo Secure DNS 2 (8.20.247.20)");
        list.add("DNS Advantage 1 (156.154.70.1)");
        list.add("DNS Advantage 2 (156.154.71.1)");
        list.add("Norton ConnectSafe 1 (199.85.126.10)");
        list.add("Norton ConnectSafe 2 (199.85.127.10)");
        list.add("GreenTeamDNS 1 (81.218.119.11)");
        list.add("GreenTeamDNS 2 (209.88.198.133)");
        list.add("SafeDNS 1 (195.46.39.39)");
        list.add("SafeDNS 2 (195.46.39.40)");
        list.add("OpenNIC 1 (216.87.84.211)");
        list.add("OpenNIC 2 (23.90.4.6)");
        list.add("Public-Root 1 (199.5.157.131)");
        list.add("Public-Root 2 (208.71.35.137)");
        list.add("SmartViper 1 (208.76.50.50)");
        list.add("SmartViper 2 (208.76.51.51)");
        list.add("Dyn 1 (216.146.35.35)");
        list.add("Dyn 2 (216.146.36.36)");
        list.add("censurfridns.dk 1 (89.233.43.71)");
        list.add("censurfridns.dk 2 (89.104.194.142)");
        list.add("Hurricane Electric (74.82.42.42)");
        list.add("puntCAT (109.69.8.51)");
        list.add("FreeDNS (37.235.1.174)");
        list.add("FreeDNS (37.235.1.177)");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, list);
        dataAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // One adapter is shared by both spinners, so a change to the list shows up in both.
        spinner1.setAdapter(dataAdapter);
        spinner2.setAdapter(dataAdapter);
    }

    /**
     * gets current DNS of device
     */
    public void getDNS(View view) {
        try {
            // android.os.SystemProperties is a hidden platform class, reached by reflection
            // through its static get(String).
            systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method method = systemPropertiesClass.getMethod("get", new Class<?>[]{String.class});
            HashMap<String, String> iface = new HashMap<String, String>();
            // Keeps only non-empty values, so an unset property is absent from iface and get
            // returns null for it below.
            for (String name : new String[]{"net.dns1", "net.dns2", "net.dns3", "net.dns4",}) {
                String value = (String) method.invoke(null, name);
                if (value != null && !"".equals(value)) {
                    iface.put(name, value);
                }
            }

            // Only the first two properties reach the fields, and a missing one yields null.
            String dns1 = iface.get("net.dns1");
            String dns2 = iface.get("net.dns2");

            EditText editText1 = findViewById(R.id.editText1);
            EditText editText2 = findViewById(R.id.editText2);

            editText1.setText(dns1);
            editText2.setText(dns2);
        } catch (ClassNotFoundException e1) {
            // Reflection failures are only printed, and both fields keep whatever text they
            // already had.
            e1.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * set DNS
     */
    public void setDNS(View view) {
        EditText editText1 = findViewById(R.id.editText1);
        EditText editText2 = findViewById(R.id.editText2);
        String dns1 = editText1.getText().toString();
        String dns2 = editText2.getText().toString();

        // only address characters may be passed on to the root shell
        if (!dns1.matches("[0-9A-Fa-f.:]*") || !dns2.matches("[0-9A-Fa-f.:]*")) {
            return;
        }

        try {
            // Without root nothing is queued, and the user is told that the DNS was not changed.
            if (RootHelper.isAccessGiven()) {
                // Each command has id 0 and a single command string built by concatenating the
                // field text.
                ShellCommand command1 = new ShellCommand(
                        0, new String[]{"setprop net.dns1 " + dns1});
                ShellCommand command2 = new ShellCommand(
                        0, new String[]{"setprop net.dns2 " + dns2});

                // Commands are added in this order: both setprops, then on KitKat and later
                // flushif, flushdefaultif, setifdns and setdefaultif.
                RootHelper.getShell(true).add(command1);
                RootHelper.getShell(true).add(command2);
                // With sdkThreshold at KITKAT, API 19 and later also get the resolver commands,
                // all naming interface eth0.
                if (Build.VERSION.SDK_INT >= sdkThreshold) {
                    ShellCommand command3 = new ShellCommand(
                            0, new String[]{"ndc resolver flushif eth0"});
                    ShellCommand command4 = new ShellCommand(
                            0, new String[]{"ndc resolver flushdefaultif"});
                    ShellCommand command5 = new ShellCommand(
                            0, new String[]{"ndc resolver setifdns eth0 " + dns1 + " " + dns2});
                    ShellCommand command6 = new ShellCommand(
                            0, new String[]{"ndc resolver setdefaultif eth0"});

                    RootHelper.getShell(true).add(command3);
                    RootHelper.getShell(true).add(command4);
                    RootHelper.getShell(true).add(command5);
                    RootHelper.getShell(true).add(command6);
                }
            } else {
                Toast.makeText(this, R.string.dns_not_set, Toast.LENGTH_LONG).show();
            }
        } catch (IllegalArgumentException e) {
            // Every failure while checking root or adding commands ends the same way, with a stack
            // trace and the not-set toast; nothing here removes commands added before the throw.
            e.printStackTrace();
            Toast.makeText(this, R.string.dns_not_set, Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.dns_not_set, Toast.LENGTH_LONG).show();
        } catch (TimeoutException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.dns_not_set, Toast.LENGTH_LONG).show();
        } catch (RootDeniedException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.dns_not_set, Toast.LENGTH_LONG).show();
        }
    }
}
