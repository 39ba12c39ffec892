/*
 * Robolectric tests of the main screen, with a driver already registered through Ayuda.registrar
 * and a fresh server replacement as the HTTP proxy. The drawer swaps the map and data fragments,
 * and the data screen shows the stored driver read-only and stays in place on back. Logout is
 * refused while service id "10" is stored; with id "0" it empties four preference files and
 * returns to the login.
 */
package com.syrelio.user.cnc;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.ListView;

import com.syrelio.user.cnc.activities.LoginActivity;
import com.syrelio.user.cnc.activities.MainActivity;
import com.syrelio.user.cnc.fragmentsmenu.MapLocalizacionFragment;
import com.syrelio.user.cnc.fragmentsmenu.MisDatosFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import servidor.Servidor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The drawer, Mis Datos and logout. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    Servidor servidor;
    MainActivity activity;

    @Before
    public void iniciar() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
        servidor = Ayuda.servidor();
        // Registered before the activity is built, so the data fragment has values to show.
        Ayuda.registrar("1", "4441234567", "Juan Pérez");
        // setup runs the full start, so onCreate has already put the map fragment in the
        // container.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void detener() {
        servidor.detener();
    }

    Object elegir(int posicion) throws Exception {
        ListView menu = (ListView) activity.findViewById(R.id.navigation_drawer);
        // Checks the menu text at the position first, so a reordered menu fails here rather than
        // at the fragment check.
        assertEquals(new String[]{"Mapa", "Mis Datos"}[posicion], menu.getItemAtPosition(posicion));
        // The click goes through the listener MainActivity set, which also closes the drawer.
        menu.performItemClick(menu.getChildAt(posicion), posicion, posicion);
        // Runs the looper so the replace transaction is carried out before the container is read.
        Ayuda.esperar(100);
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void menuLateral() throws Exception {
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MapLocalizacionFragment);
        assertTrue(elegir(1) instanceof MisDatosFragment);
        assertTrue(elegir(0) instanceof MapLocalizacionFragment);
    }

    @Test
    public void misDatos() throws Exception {
        elegir(1);
        // These are the values Ayuda.registrar stored.
        assertEquals("Juan Pérez", ((android.widget.TextView) activity.findViewById(R.id.txtNombre)).getText().toString());
        assertEquals("Nissan Tsuru", ((android.widget.TextView) activity.findViewById(R.id.txtAuto)).getText().toString());
        assertEquals("VXR-123-A", ((android.widget.TextView) activity.findViewById(R.id.txtPlacas)).getText().toString());
        // Disabled fields show the data without letting it be edited.
        assertFalse(activity.findViewById(R.id.txtNombre).isEnabled());
        assertFalse(activity.findViewById(R.id.txtAuto).isEnabled());
        assertFalse(activity.findViewById(R.id.txtPlacas).isEnabled());

        // A full down and up back press must leave the activity running and the data fragment in
        // place.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Ayuda.esperar(100);
        assertFalse(activity.isFinishing());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MisDatosFragment);
    }

    @Test
    public void cerrarSesion() throws Exception {
        SharedPreferences servicio = RuntimeEnvironment.getApplication().getSharedPreferences("Servicio", Context.MODE_PRIVATE);
        SharedPreferences registro = RuntimeEnvironment.getApplication().getSharedPreferences("Registro", Context.MODE_PRIVATE);
        // A stored service id of "10" blocks logout, and the registration stays.
        servicio.edit().putString("id_servicio", "10").commit();
        elegir(1);
        activity.findViewById(R.id.btnLogout).performClick();
        assertEquals("No se puede cerrar sesisón cuando estás conectado a un Servicio", ShadowToast.getTextOfLatestToast());
        assertTrue(registro.getBoolean("registrado", false));
        assertFalse(activity.isFinishing());

        // With the service id back at "0" logout goes ahead; the extra files are written so the
        // test can see that logout empties them too.
        servicio.edit().putString("id_servicio", "0").commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("notificacion", Context.MODE_PRIVATE).edit().putInt("n", 1).commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("version", Context.MODE_PRIVATE).edit().putInt("v", 1).commit();
        activity.findViewById(R.id.btnLogout).performClick();
        // Every listed file must end empty, not just lose the registration flag.
        for (String prefs : new String[]{"Registro", "notificacion", "Servicio", "version"}) {
            assertTrue(prefs, RuntimeEnvironment.getApplication().getSharedPreferences(prefs, Context.MODE_PRIVATE).getAll().isEmpty());
        }
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
