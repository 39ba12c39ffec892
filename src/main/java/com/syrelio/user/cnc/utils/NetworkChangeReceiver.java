/*
 * On each broadcast, stores the boolean returned by NetworkUtil in private preferences "Internet"
 * under "conexion", so other code can read the last recorded state.
 */
package com.syrelio.user.cnc.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {

        boolean status = NetworkUtil.getConnectivityStatus(context);

        SharedPreferences prefs = context.getSharedPreferences("Internet", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("conexion", status);

        // commit() writes synchronously, so the value is saved before onReceive returns.
        editor.commit();

    }
}
