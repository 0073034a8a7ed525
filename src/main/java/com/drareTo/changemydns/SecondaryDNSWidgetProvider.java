/*
 * App widget that mirrors the primary one but shows net.dns2 under "Secondary DNS:". onUpdate
 * redraws every instance of this provider. It links the address text to MainActivity and the
 * refresh button to an update broadcast sent back to this provider.
 */
package com.drareTo.changemydns;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class SecondaryDNSWidgetProvider extends AppWidgetProvider {

    Class<?> systemPropertiesClass;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        ComponentName thisWidget = new ComponentName(context,
                SecondaryDNSWidgetProvider.class);
        // Looks up all ids of this provider rather than using appWidgetIds, so each placed
        // instance is rebuilt.
        int widgetIds[] = appWidgetManager.getAppWidgetIds(thisWidget);
        for (int widgetId : widgetIds) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.secondary_dns_widget_layout);
            // Shows an empty string when net.dns2 is unset; on reflection failure getDNS returns
            // null and the text reads "null".
            remoteViews.setTextViewText(R.id.widget_DNS2, new StringBuffer(
                    "Secondary DNS:" + "\n").append(getDNS()).toString());

            // Register an onClickListener to go to the MainActivity
            Intent intentClick = new Intent(context, MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    intentClick, 0);
            remoteViews.setOnClickPendingIntent(R.id.widget_DNS2, pendingIntent);

            // Register an onClickListener to refresh the DNS server address
            Intent intentRefresh = new Intent(context,
                    SecondaryDNSWidgetProvider.class);
            intentRefresh
                    .setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intentRefresh.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            // Request code 0 and FLAG_UPDATE_CURRENT reuse one refresh PendingIntent, replacing
            // its id extras each time.
            PendingIntent pendingIntentRefresh = PendingIntent.getBroadcast(
                    context, 0, intentRefresh,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.widget_secondary_refresh,
                    pendingIntentRefresh);

            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
    }

    public String getDNS() {
        try {
            systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method method = systemPropertiesClass.getMethod("get",
                    new Class<?>[]{String.class});
            HashMap<String, String> iface = new HashMap<String, String>();
            for (String name : new String[]{"net.dns1", "net.dns2", "net.dns3",
                    "net.dns4",}) {
                String value = (String) method.invoke(null, name);
                if (value != null && !"".equals(value)) {
                    iface.put(name, value);
                }
            }

            String dns2 = iface.get("net.dns2");
            if (dns2 == null) {
                dns2 = "";
            }

            return dns2;
        } catch (ClassNotFoundException e1) {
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

        return null;
    }
}
