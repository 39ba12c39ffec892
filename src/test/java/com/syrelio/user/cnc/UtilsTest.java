/*
 * Robolectric tests of four helpers: the connectivity broadcast handling that records the link
 * state as conexion in the Internet prefs, the Dialogos wrappers around the nifty modal dialog,
 * the Direcciones URL builders, and DirectionsJSONParser. The connectivity test swaps the shadow
 * ConnectivityManager's active network, broadcasts CONNECTIVITY_ACTION and reads the flag back.
 * The dialog test drives all three dialog kinds on one LoginActivity and closes each with
 * Dialogos.hide before opening the next. The last two are plain input-to-output checks.
 */
package com.syrelio.user.cnc;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.syrelio.user.cnc.activities.LoginActivity;
import com.syrelio.user.cnc.urls.Direcciones;
import com.syrelio.user.cnc.utils.Dialogos;
import com.syrelio.user.cnc.utils.DirectionsJSONParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Connectivity, Dialogos, Direcciones, DirectionsJSONParser. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    Context app = RuntimeEnvironment.getApplication();

    /**
     * Broadcasts the change, waits with Ayuda.esperar(100), then reads the flag; a flag that was
     * never written reads as false.
     */
    boolean conexionTrasAviso() throws Exception {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Ayuda.esperar(100);
        return app.getSharedPreferences("Internet", Context.MODE_PRIVATE).getBoolean("conexion", false);
    }

    @Test
    public void cambioDeConexion() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's default active network is connected, so the first broadcast stores true.
        assertTrue(conexionTrasAviso());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(conexionTrasAviso());
        // With no active network, the flag is forced to true beforehand, so a false result shows
        // the broadcast writes false rather than leaving the old value in place.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.getSharedPreferences("Internet", Context.MODE_PRIVATE).edit().putBoolean("conexion", true).commit();
        assertFalse(conexionTrasAviso());
    }

    @Test
    public void dialogos() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        final StringBuilder clics = new StringBuilder();
        // Each click appends its letter, so the string records which listeners ran and in what
        // order.
        View.OnClickListener aceptar = v -> clics.append("A"), cancelar = v -> clics.append("C");

        Dialogos.dialogShow(activity, "Título", "Mensaje", Effectstype.Slidetop, aceptar, cancelar, true);
        // Ayuda.dialogo lists the title, the message and the button texts, one per line; Aceptar
        // and Cancelar appear even though no button text is passed in.
        assertEquals("Título\nMensaje\nAceptar\nCancelar\n", Ayuda.dialogo());
        Ayuda.aceptar();
        // The expected "AC" means Ayuda.aceptar reached the accept listener and button2 then ran
        // the cancel one.
        ShadowDialog.getLatestDialog().findViewById(com.gitonway.lee.niftymodaldialogeffects.lib.R.id.button2).performClick();
        assertEquals("AC", clics.toString());
        Dialogos.hide();
        assertEquals("", Ayuda.dialogo());

        Dialogos.dialogCustom(activity, "Otro", "Con vista", Effectstype.Fadein, false, aceptar, cancelar);
        // dialogCustom puts exactly one view into the library's customPanel.
        ViewGroup panel = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(com.gitonway.lee.niftymodaldialogeffects.lib.R.id.customPanel);
        assertEquals(1, panel.getChildCount());
        Dialogos.hide();

        Dialogos.dialogAviso(activity, "Aviso", "Solo uno", Effectstype.Newspager, false, aceptar);
        // dialogAviso shows only the accept button.
        assertEquals("Aviso\nSolo uno\nAceptar\n", Ayuda.dialogo());
        Dialogos.hide();
        assertEquals("", Ayuda.dialogo());
    }

    @Test
    public void direcciones() {
        String raiz = Direcciones.RAIZ;
        // Arguments are form-encoded: a space becomes +, & becomes %26 and = becomes %3D, so an &
        // or = in a password stays part of its value, while digits, dots and minus signs pass
        // through unchanged.
        assertEquals(raiz + "inicio_sesion_driver.php?celular=444+123&contrasena=a%26b%3D", Direcciones.loginUserURL("444 123", "a&b="));
        assertEquals(raiz + "actualizar_servicio.php?id_servicio=1%262&valor=4&latitud=22.1&longitud=-100.9",
                Direcciones.actualizarServicioURL("1&2", "4", "22.1", "-100.9"));
        // A + in the argument is encoded as %2B, so it is not read back as a space.
        assertEquals(raiz + "actualizaubicataxi.php?latitud=22.1&longitud=-100.9&id_usuario=444%2B1",
                Direcciones.actualizarGPSURL("22.1", "-100.9", "444+1"));
        // buscaServicio sends the latitude as locationX and the longitude as locationY.
        assertEquals(raiz + "servicios_cercanos.php?locationX=22.1&locationY=-100.9", Direcciones.buscaServicio("22.1", "-100.9"));
        assertEquals(raiz + "tomar_servicio.php?id_taxi=7&id_servicio=1+0&latitud=22.1&longitud=-100.9",
                Direcciones.tomarServicio("7", "1 0", "22.1", "-100.9"));
        assertEquals(raiz + "estatus_taxi.php?id_servicio=10", Direcciones.servicioStatus("10"));
        assertEquals(raiz + "taxi_activo.php?num_taxi=444&estatus=1", Direcciones.taxiActivo("444", "1"));
        assertEquals(raiz + "code_version.php?telefono=444&code_version=12", Direcciones.sendCodeVersion("444", "12"));
        // getCaducidad appends the fixed organizacion=1 and id_app=2 to the given version.
        assertEquals(raiz + "validar_version.php?version=1.2&organizacion=1&id_app=2", Direcciones.getCaducidad("1.2"));
        assertEquals(raiz + "set_token_driver.php?celular=444&device_token=abc", Direcciones.getDevice("444", "abc"));
    }

    @Test
    public void rutaDecodificada() throws Exception {
        // Two routes: the first has one leg with distance 900, duration 60 and two steps, and a
        // second leg with distance 100, duration 5 and no steps; the second route has no legs.
        String ruta = "{\"routes\":[{\"legs\":[{\"distance\":{\"value\":900},\"duration\":{\"value\":60},"
                + "\"steps\":[{\"polyline\":{\"points\":\"_p~iF~ps|U_ulLnnqC\"}},{\"polyline\":{\"points\":\"_t~fGfzxbW\"}}]},"
                + "{\"distance\":{\"value\":100},\"duration\":{\"value\":5},\"steps\":[]}]},{\"legs\":[]}]}";
        List<List<HashMap<String, String>>> rutas = new DirectionsJSONParser().parse(new JSONObject(ruta));
        assertEquals(2, rutas.size());
        List<HashMap<String, String>> r = rutas.get(0);
        // Each route list starts with totals over all its legs, 900+100 = 1000 in a distance map
        // and 60+5 = 65 in a duration map, followed by one map per decoded point holding lat and
        // lng as strings.
        assertEquals("1000", r.get(0).get("distance"));
        assertEquals("65", r.get(1).get("duration"));
        // 5 is the two totals plus three points: the first step's polyline yields indexes 2 and 3,
        // the second step's yields index 4, and the leg with no steps adds none.
        assertEquals(5, r.size());
        assertEquals(38.5, Double.parseDouble(r.get(2).get("lat")), 1e-9);
        assertEquals(-120.2, Double.parseDouble(r.get(2).get("lng")), 1e-9);
        assertEquals(40.7, Double.parseDouble(r.get(3).get("lat")), 1e-9);
        assertEquals(-120.95, Double.parseDouble(r.get(3).get("lng")), 1e-9);
        assertEquals(43.252, Double.parseDouble(r.get(4).get("lat")), 1e-9);
        assertEquals(-126.453, Double.parseDouble(r.get(4).get("lng")), 1e-9);
        // A route with no legs still gets its two total maps and no points.
        assertEquals(2, rutas.get(1).size());
    }
}
