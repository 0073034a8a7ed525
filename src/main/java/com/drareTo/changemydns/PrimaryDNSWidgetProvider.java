/*
 * App widget that shows the device's primary DNS address, read from net.dns1. On each update it
 * rebuilds the views for every instance of this provider and sets the address text. A tap on the
 * address opens MainActivity. The refresh button sends this provider an update broadcast, which
 * comes back into onUpdate.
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

public class PrimaryDNSWidgetProvider extends AppWidgetProvider {

    Class<?> systemPropertiesClass;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        ComponentName thisWidget = new ComponentName(context,
                PrimaryDNSWidgetProvider.class);
        // Ids are looked up for this provider instead of taken from appWidgetIds, so every placed
        // instance is redrawn on each update.
        int widgetIds[] = appWidgetManager.getAppWidgetIds(thisWidget);
        for (int widgetId : widgetIds) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.primary_dns_widget_layout);
            // getDNS returns "" when net.dns1 is unset and null on reflection failure;
            // StringBuffer.append of a null String writes the text "null".
            remoteViews.setTextViewText(R.id.widget_DNS1, new StringBuffer(
                    "Primary DNS:" + "\n").append(getDNS()).toString());

            // Register an onClickListener to go to the MainActivity
            Intent intentClick = new Intent(context, MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    intentClick, 0);
            remoteViews.setOnClickPendingIntent(R.id.widget_DNS1, pendingIntent);

            // Register an onClickListener to refresh the DNS server address
            Intent intentRefresh = new Intent(context,
                    PrimaryDNSWidgetProvider.class);
            intentRefresh
                    .setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intentRefresh.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            // Request code 0 with FLAG_UPDATE_CURRENT keeps one refresh PendingIntent whose extras
            // are replaced on each update.
            PendingIntent pendingIntentRefresh = PendingIntent.getBroadcast(
                    context, 0, intentRefresh,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.widget_primary_refresh,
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
                if (value != null && !"".equals(value)
                        && !iface.containsValue(value)) {
                    iface.put(name, value);
                }
            }

            String dns1 = iface.get("net.dns1");
            if (dns1 == null) {
                dns1 = "";
            }

            return dns1;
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
