/*
 * Hosts a side drawer whose list swaps the fragment in the container: position 0 gives the map
 * fragment, and any other position gives the data fragment. The drawer toggle is created in
 * onCreate, synced in onPostCreate and asked first about action-bar presses, so the home button
 * opens and closes the drawer. A first creation shows the map; after a recreation the fragment
 * manager brings back whatever was showing.
 */
package com.syrelio.user.cnc.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syrelio.user.cnc.R;
import com.syrelio.user.cnc.fragmentsmenu.MapLocalizacionFragment;
import com.syrelio.user.cnc.fragmentsmenu.MisDatosFragment;
import com.syrelio.user.cnc.navegacion.NavigationDrawerCallbacks;

/**
 * Pantalla principal: un menú lateral que cambia entre el mapa y "Mis Datos".
 */
public class MainActivity extends AppCompatActivity implements NavigationDrawerCallbacks {

    /**
     * Kept as fields because the item listener closes the drawer, and onPostCreate and
     * onOptionsItemSelected need the toggle after onCreate returns.
     */
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle drawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.app_name, R.string.app_name);
        // The toggle listens to drawer slides so its icon follows the drawer's open or closed
        // state.
        drawerLayout.setDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ListView menu = (ListView) findViewById(R.id.navigation_drawer);
        menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onNavigationDrawerItemSelected(position);
                drawerLayout.closeDrawer(GravityCompat.START);
            }
        });

        // Only on a fresh start: after a configuration change the fragment manager has already
        // re-added the previous fragment, and selecting here would replace it with the map.
        if (savedInstanceState == null) {
            onNavigationDrawerItemSelected(0);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after the state restore in onCreate lets the toggle icon match a drawer that was
        // left open.
        drawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle takes the home button press, and any other item falls through to the default
        // handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Any position other than 0 opens the data fragment, so a new list entry would also open
        // it unless this line changes. replace drops the previous fragment, and no back-stack
        // entry is added.
        Fragment fragment = position == 0 ? new MapLocalizacionFragment() : MisDatosFragment.newInstanceState();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
    }
}
