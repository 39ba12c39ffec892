/*
 * Callback that reports which drawer item position was selected.
 */
package com.syrelio.user.cnc.navegacion;

public interface NavigationDrawerCallbacks {
    void onNavigationDrawerItemSelected(int position);
}
