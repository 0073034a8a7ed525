/*
 * Prints, rather than asserts, what the app's launch screen and both DNS widgets show, so a run
 * can be read by eye. Any given net.dns1 and net.dns2 values are copied into Robolectric's system
 * properties first, because the screen reads them while it is built. The launch intent's component
 * names the activity class to build. The root label and both address fields are printed, then each
 * widget is placed through the shadow widget manager and its text is read back.
 */
package com.drareTo.changemydns;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The app's start under Robolectric (not part of the plain test run): opens the launcher's
 * activity, places both widgets, and prints what they show. The device's addresses come in as
 * -Dnet.dns1=... and -Dnet.dns2=...
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        // Only the properties that were passed on the command line are overridden; the others are
        // not touched here.
        for (String name : new String[]{"net.dns1", "net.dns2"}) {
            if (System.getProperty(name) != null) {
                ShadowSystemProperties.override(name, System.getProperty(name));
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume, so the fields are filled
        // before they are read below.
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class),
                launch).setup().get();
        System.out.println("Root: " + text(screen.findViewById(R.id.textView4)));
        System.out.println("DNS 1: " + text(screen.findViewById(R.id.editText1)));
        System.out.println("DNS 2: " + text(screen.findViewById(R.id.editText2)));

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int primary = widgets.createWidget(PrimaryDNSWidgetProvider.class,
                R.layout.primary_dns_widget_layout);
        int secondary = widgets.createWidget(SecondaryDNSWidgetProvider.class,
                R.layout.secondary_dns_widget_layout);
        System.out.println("Primary widget: " + text(widgets.getViewFor(primary).findViewById(
                R.id.widget_DNS1)));
        System.out.println("Secondary widget: " + text(widgets.getViewFor(secondary).findViewById(
                R.id.widget_DNS2)));
    }

    /**
     * Joins a multi-line label, such as a widget's heading and address, into one printed line; the
     * view must be a TextView, or the cast throws.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString().replace('\n', ' ');
    }
}
