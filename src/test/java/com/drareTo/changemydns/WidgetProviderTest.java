/*
 * Checks both DNS widget providers under Robolectric. Placing a widget must show its heading plus
 * the faked address, and clicking the text must start MainActivity. After the property changes,
 * clicking refresh and draining the main Looper must show the new address. checkWidget runs these
 * steps for either provider, given its layout, text and refresh view ids, the property it reads
 * and its heading.
 */
package com.drareTo.changemydns;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest {

    @Test
    public void primaryWidgetShowsDns1OpensTheAppAndRefreshes() {
        checkWidget(PrimaryDNSWidgetProvider.class, R.layout.primary_dns_widget_layout,
                R.id.widget_DNS1, R.id.widget_primary_refresh, "net.dns1", "Primary DNS:\n");
    }

    @Test
    public void secondaryWidgetShowsDns2OpensTheAppAndRefreshes() {
        // net.dns2 is shown even when net.dns1 holds the same address
        ShadowSystemProperties.override("net.dns1", "10.0.0.7");
        checkWidget(SecondaryDNSWidgetProvider.class, R.layout.secondary_dns_widget_layout,
                R.id.widget_DNS2, R.id.widget_secondary_refresh, "net.dns2", "Secondary DNS:\n");
    }

    private void checkWidget(Class<? extends AppWidgetProvider> provider, int layout, int textId,
                             int refreshId, String property, String heading) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSystemProperties.override(property, "10.0.0.7");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(provider, layout);
        TextView text = widgets.getViewFor(id).findViewById(textId);
        assertEquals(heading + "10.0.0.7", text.getText().toString());

        text.performClick();
        // Takes the intent that the click on the text started; it must name MainActivity.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

        ShadowSystemProperties.override(property, "10.0.0.9");
        View refresh = widgets.getViewFor(id).findViewById(refreshId);
        refresh.performClick();
        // Runs the work the refresh click queued on the main Looper before the widget is read
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        // Looked up again instead of reusing text, so the check reads the widget's view as it
        // stands after the update.
        text = widgets.getViewFor(id).findViewById(textId);
        assertEquals(heading + "10.0.0.9", text.getText().toString());
    }
}
