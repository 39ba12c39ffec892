/*
 * Robolectric tests of the map fragment that MainActivity opens for a registered driver. They are
 * driven by simulated GPS fixes and by calls that change the server replacement's state outside
 * the app. They cover position and camera, the nearby-request list, taking a request and following
 * its status through pickup, end and cancellation, the free/busy toggle, and restoring a service
 * saved in "Servicio" before the screen opens. The app polls, so most steps wait with Ayuda.hasta
 * or Ayuda.esperar; fixed servers take over where a test needs a specific or broken reply.
 */
package com.syrelio.user.cnc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.syrelio.user.cnc.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import servidor.Servidor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The map screen inside MainActivity, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class MapaTest {
    Servidor servidor;
    ActivityController<MainActivity> control;
    MainActivity activity;
    GoogleMap map;
    LinearLayout lista;
    /**
     * Shadowed location service: the simulated fixes and the listener counts go through it.
     */
    LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    /**
     * Service state that the fragment saves and restores; tests preset it to stand for a service
     * left unfinished.
     */
    SharedPreferences servicio = RuntimeEnvironment.getApplication().getSharedPreferences("Servicio", Context.MODE_PRIVATE);

    @Before
    public void iniciar() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
        servidor = Ayuda.servidor();
        // Registered as driver 1, the key used to read the server's taxistas map.
        Ayuda.registrar("1", "4441234567", "Juan Pérez");
    }

    @After
    public void detener() {
        servidor.detener();
    }

    void abrir() throws Exception {
        control = Robolectric.buildActivity(MainActivity.class).setup();
        activity = control.get();
        map = ((MapView) activity.findViewById(R.id.mapview)).getMap();
        lista = (LinearLayout) activity.findViewById(R.id.servicioLayout);
        // A short looper run lets the fragment's first requests and listeners settle.
        Ayuda.esperar(100);
    }

    void fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        // Time and elapsed time are set to now, so the fix carries a current timestamp as a real
        // one would.
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
    }

    /** Opens the map at a fix near the data file's requests and takes the nearest one. */
    void tomar() throws Exception {
        abrir();
        fix(22.15, -100.98);
        Ayuda.hasta(() -> lista.getChildCount() == 3);
        lista.getChildAt(0).performClick();
        // Taking counts as done once the saved service id becomes "10", the id of the first row.
        Ayuda.hasta(() -> "10".equals(servicio.getString("id_servicio", "")));
    }

    View vista(int id) {
        return activity.findViewById(id);
    }

    int icono(int id) {
        // Compares the resource id the drawable was created from, which is how icon changes are
        // checked.
        return shadowOf(((ImageView) vista(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void posicionYCamara() throws Exception {
        abrir();
        fix(22.15, -100.98);
        // The position reaches the server through polling, so the test waits instead of asserting
        // at once.
        Ayuda.hasta(() -> servidor.taxistas.get("1").posicion != null);
        assertEquals(-100.98, servidor.taxistas.get("1").posicion[1], 1e-9);
        assertEquals(1, map.getMarkers().size());
        assertEquals(R.drawable.ic_taxi, map.getMarkers().get(0).getIcon().getResourceId());
        assertEquals(22.15, map.getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(17, map.getCameraPosition().zoom, 0);
        assertEquals(22.15, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals("", Ayuda.dialogo());

        // Moves the camera away, so the locate button has to bring it back to the fix at zoom 17.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 3));
        vista(R.id.btnUbicacion).performClick();
        assertEquals(22.15, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(17, map.getCameraPosition().zoom, 0);

        // Listeners must be removed on pause and added on resume; after two cycles exactly one may
        // remain, not a pile.
        control.pause().resume().pause().resume();
        Ayuda.esperar(100);
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
    }

    @Test
    public void gpsApagadoPideAjustes() throws Exception {
        // GPS is off, and a service is restored at status "4" that the server already holds in the
        // same state.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Ayuda.llamar(servidor, "tomar_servicio.php?id_taxi=1&id_servicio=12&latitud=22.15&longitud=-100.98");
        Ayuda.llamar(servidor, "actualizar_servicio.php?id_servicio=12&valor=4");
        servicio.edit().putString("id_servicio", "12").putString("estatus_servicio", "4")
                .putString("latUsu", "22.14").putString("lonUsu", "-100.99").commit();
        abrir();
        assertTrue(Ayuda.dialogo().contains("GPS Desactivado ?"));
        // Four seconds of polling must not stack a second dialog; exactly one stays showing.
        Ayuda.esperar(4100);
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()).count());
    }

    @Test
    public void serviciosCercanos() throws Exception {
        List<String> pedidos = new CopyOnWriteArrayList<>();
        // The fixed server answers "[]" and records paths, to see which requests go out before any
        // fix.
        HttpServer fijo = Ayuda.fijo(new String[]{"[]"}, pedidos);
        abrir();
        Ayuda.esperar(2100);
        // Without a location only the active-driver call is made, and the nearby search waits for
        // a fix.
        assertTrue(pedidos.toString().contains("taxi_activo"));
        assertFalse(pedidos.toString().contains("servicios_cercanos"));
        fijo.stop(0);
        // Points the proxy back at the server replacement before the first fix.
        Ayuda.proxy(servidor.puerto());
        fix(22.15, -100.98);
        Ayuda.hasta(() -> lista.getChildCount() == 3);
        assertEquals("Av. Carranza No,120, Frente al jardín\nTorito Taxi: Calle Zaragoza No,45, Casa azul\n"
                + "Av. Himno Nacional No,900, Junto a la farmacia\n", Ayuda.textos(lista));
    }

    @Test
    public void sinServiciosCercanosOSinServidor() throws Exception {
        abrir();
        fix(22.15, -100.98);
        Ayuda.hasta(() -> lista.getChildCount() == 3);
        Ayuda.esperar(5000);
        // A fix far from every request empties the list on the next poll.
        fix(23.5, -102.0);
        Ayuda.hasta(() -> lista.getChildCount() == 0);
        // Once the server is gone, the next poll reports the lost connection as a toast.
        servidor.detener();
        Ayuda.hasta(() -> "No hay conexión de Internet".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void tomarServicio() throws Exception {
        tomar();
        // Status "3" on the server and in the preferences marks a taken service assigned to driver
        // 1.
        assertEquals("3", servidor.servicios.get("10").estatus);
        assertEquals("1", servidor.servicios.get("10").taxista.id);
        assertEquals(View.VISIBLE, vista(R.id.usuarioLayout).getVisibility());
        // The passenger panel lists name, address, reference, phone and the call button's label.
        assertEquals("Ana Ruiz\nAv. Carranza No. 120\nFrente al jardín\n4440001111\nLlamar\n", Ayuda.textos(vista(R.id.usuarioLayout)));
        assertEquals("3", servicio.getString("estatus_servicio", ""));
        // While a service is active the free/busy button hides and the two service buttons show.
        assertEquals(View.VISIBLE, vista(R.id.btnrigth).getVisibility());
        assertEquals(View.VISIBLE, vista(R.id.btnleft).getVisibility());
        assertEquals(View.GONE, vista(R.id.btnCenter).getVisibility());

        // The call button opens the dialer with the passenger's number rather than placing the
        // call.
        vista(R.id.btn_date).performClick();
        Intent llamada = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, llamada.getAction());
        assertEquals("tel:4440001111", llamada.getDataString());
    }

    @Test
    public void tomadoPorOtroOSinServidor() throws Exception {
        abrir();
        fix(22.15, -100.98);
        Ayuda.hasta(() -> lista.getChildCount() == 3);
        // Another driver takes request 10 first, so this driver's click must fail.
        Ayuda.llamar(servidor, "tomar_servicio.php?id_taxi=2&id_servicio=10&latitud=22.1&longitud=-100.9");
        lista.getChildAt(0).performClick();
        Ayuda.hasta(() -> "El Servicio ya fue tomado por otro Taxista.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, vista(R.id.btnCenter).getVisibility());
        // The list refills and the saved id returns to "0".
        Ayuda.hasta(() -> lista.getChildCount() == 3);
        assertEquals("0", servicio.getString("id_servicio", ""));

        // With no server the take request fails with the connection dialog, and the free/busy
        // button stays visible.
        servidor.detener();
        lista.getChildAt(0).performClick();
        Ayuda.hasta(() -> Ayuda.dialogo().contains("Verifica tu conexion a Internet"));
        assertEquals(View.VISIBLE, vista(R.id.btnCenter).getVisibility());
    }

    @Test
    public void estatusDelServicio() throws Exception {
        tomar();
        // A taken service draws one route polyline and adds a passenger marker next to the taxi.
        Ayuda.hasta(() -> map.getPolylines().size() == 1);
        assertEquals(2, map.getMarkers().size());
        assertEquals(R.drawable.ic_pasajero, map.getMarkers().get(0).getIcon().getResourceId());
        LatLng fin = map.getPolylines().get(0).getPoints().get(1);
        assertEquals(22.153, fin.latitude, 1e-5);

        // Status "4" set on the server turns the right button's icon into the boarding one.
        Ayuda.llamar(servidor, "actualizar_servicio.php?id_servicio=10&valor=4");
        Ayuda.hasta(() -> icono(R.id.btnrigth) == R.drawable.ic_abordar);
        assertEquals(R.drawable.ic_pasajero, map.getMarkers().get(1).getIcon().getResourceId());

        // Status "1" ends the service: the id resets, the free/busy button returns, the panel
        // hides, and the third notification posted is the end notice.
        Ayuda.llamar(servidor, "actualizar_servicio.php?id_servicio=10&valor=1");
        Ayuda.hasta(() -> Ayuda.dialogo().contains("El servicio ha concluido con éxito"));
        assertEquals("0", servicio.getString("id_servicio", ""));
        assertEquals(View.VISIBLE, vista(R.id.btnCenter).getVisibility());
        assertEquals(View.GONE, vista(R.id.usuarioLayout).getVisibility());
        assertEquals("Servicio Concluido", shadowOf(RuntimeEnvironment.getApplication().getSystemService(
                android.app.NotificationManager.class)).getAllNotifications().get(2).extras.getString("android.title"));
        // After the end the driver is free again, and the nearby list refills.
        Ayuda.hasta(() -> lista.getChildCount() == 3);
    }

    @Test
    public void cancelaciones() throws Exception {
        tomar();
        // Status "2" is the passenger's cancellation, which the app answers with a dialog and a
        // cleared id.
        Ayuda.llamar(servidor, "actualizar_servicio.php?id_servicio=10&valor=2");
        Ayuda.hasta(() -> Ayuda.dialogo().contains("El Usuario ha cancelado el servicio"));
        assertEquals("0", servicio.getString("id_servicio", ""));
        assertEquals(View.GONE, vista(R.id.btnrigth).getVisibility());

        Ayuda.hasta(() -> lista.getChildCount() == 3);
        lista.getChildAt(0).performClick();
        // With request 10 gone, the first row is request 11.
        Ayuda.hasta(() -> "11".equals(servicio.getString("id_servicio", "")));
        // The left button is the driver's own cancel; it sets status "6" on the server.
        vista(R.id.btnleft).performClick();
        Ayuda.hasta(() -> "6".equals(servidor.servicios.get("11").estatus));
        Ayuda.hasta(() -> Ayuda.dialogo().contains("Se ha cancelado el servicio"));
        assertEquals("0", servicio.getString("id_servicio", ""));
    }

    @Test
    public void botonesDelTaxista() throws Exception {
        tomar();
        assertEquals(View.VISIBLE, vista(R.id.idLocaliza).getVisibility());
        vista(R.id.idLocaliza).performClick();
        // Each press of the locate toggle switches between two icons.
        assertEquals(R.drawable.localiza_no, icono(R.id.idLocaliza));
        vista(R.id.idLocaliza).performClick();
        assertEquals(R.drawable.localiza_si, icono(R.id.idLocaliza));

        // The right button moves the service forward: first to "4", then, once it shows the
        // boarding icon, to "1".
        vista(R.id.btnrigth).performClick();
        Ayuda.hasta(() -> "4".equals(servidor.servicios.get("10").estatus));
        Ayuda.hasta(() -> icono(R.id.btnrigth) == R.drawable.ic_abordar);
        vista(R.id.btnrigth).performClick();
        Ayuda.hasta(() -> "1".equals(servidor.servicios.get("10").estatus));
    }

    @Test
    public void libreYOcupado() throws Exception {
        abrir();
        fix(22.15, -100.98);
        Ayuda.hasta(() -> lista.getChildCount() == 3);
        SharedPreferences registro = RuntimeEnvironment.getApplication().getSharedPreferences("Registro", Context.MODE_PRIVATE);

        // The centre button marks the driver busy: the server's activo becomes "0", "ocupado" is
        // saved and the icon changes.
        vista(R.id.btnCenter).performClick();
        Ayuda.hasta(() -> "0".equals(servidor.taxistas.get("1").activo));
        assertTrue(registro.getBoolean("ocupado", false));
        assertEquals(R.drawable.ic_btn_taxi_ocup, icono(R.id.btnCenter));
        // While busy no requests are listed, and a pause and resume must not report the driver
        // active again.
        Ayuda.esperar(4100);
        assertEquals(0, lista.getChildCount());
        control.pause().resume();
        Ayuda.esperar(2100);
        assertEquals("0", servidor.taxistas.get("1").activo);

        // A second press returns the driver to free, and the list refills.
        vista(R.id.btnCenter).performClick();
        Ayuda.hasta(() -> "1".equals(servidor.taxistas.get("1").activo));
        assertFalse(registro.getBoolean("ocupado", true));
        assertEquals(R.drawable.ic_btn_taxi, icono(R.id.btnCenter));
        Ayuda.hasta(() -> lista.getChildCount() == 3);
    }

    @Test
    public void restaurarServicio() throws Exception {
        // The server already holds service 12 for driver 1; the preferences then stand for an app
        // stopped at status "3".
        Ayuda.llamar(servidor, "tomar_servicio.php?id_taxi=1&id_servicio=12&latitud=22.15&longitud=-100.98");
        servicio.edit().putString("id_servicio", "12").putString("estatus_servicio", "3").putString("nombreUsu", "Rosa Díaz")
                .putString("latUsu", "22.14").putString("lonUsu", "-100.99").commit();
        abrir();
        assertEquals(View.VISIBLE, vista(R.id.usuarioLayout).getVisibility());
        // The panel is rebuilt from the name saved in the preferences.
        assertTrue(Ayuda.textos(vista(R.id.usuarioLayout)).startsWith("Rosa Díaz\n"));
        assertEquals(View.GONE, vista(R.id.btnCenter).getVisibility());
        Ayuda.hasta(() -> map.getPolylines().size() == 1);
    }

    @Test
    public void rutaIlegibleNoDetieneElSondeo() throws Exception {
        // A route value that cannot be parsed must not stop the polling: a later status "1" still
        // ends the service.
        String[] respuesta = {"[{\"success\":\"1\",\"estatus\":\"3\",\"ruta\":\"x\"}]"};
        HttpServer fijo = Ayuda.fijo(respuesta, new CopyOnWriteArrayList<>());
        servicio.edit().putString("id_servicio", "12").putString("estatus_servicio", "3")
                .putString("latUsu", "22.14").putString("lonUsu", "-100.99").commit();
        abrir();
        // Two markers show that the saved service was restored despite the bad route.
        Ayuda.hasta(() -> map.getMarkers().size() == 2);
        Ayuda.esperar(1500);
        respuesta[0] = "[{\"success\":\"1\",\"estatus\":\"1\"}]";
        Ayuda.hasta(() -> Ayuda.dialogo().contains("El servicio ha concluido con éxito"));
        fijo.stop(0);
    }

    @Test
    public void restaurarServicioTerminado() throws Exception {
        // A saved status of "2" is a service the passenger already cancelled; opening shows that
        // dialog and clears the id.
        servicio.edit().putString("id_servicio", "12").putString("estatus_servicio", "2").commit();
        abrir();
        assertTrue(Ayuda.dialogo().contains("El Usuario ha cancelado el servicio"));
        assertEquals("0", servicio.getString("id_servicio", ""));
        // After the dialog reset a second opening must show nothing, since the saved id is now
        // "0".
        activity.finish();
        ShadowDialog.reset();
        abrir();
        assertEquals("", Ayuda.dialogo());
    }
}
