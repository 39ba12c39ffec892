/*
 * Robolectric tests that deliver pushes to GcmMessageHandler as started service intents and check
 * what each push value leaves behind: posted notifications, the Registro and Servicio prefs, the
 * wake lock, vibration and sound. Whether a value notifies depends on prefs state, chiefly
 * id_servicio in the Servicio prefs, which each test writes before the pushes it concerns. push()
 * builds a new service for every message, so only prefs and system services carry over between
 * pushes, and titulos() reads the notifications back by id. JUnit makes a fresh instance per test,
 * so sonidos starts empty in each one.
 */
package com.syrelio.user.cnc;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Vibrator;

import com.syrelio.user.cnc.activities.MainActivity;
import com.syrelio.user.cnc.servicio.GcmMessageHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Pushes delivered to servicio.GcmMessageHandler as the push service starts it. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    Context app = RuntimeEnvironment.getApplication();
    /**
     * Tests write id_servicio here before pushing; as the tests show, status values 1 and 4 notify
     * only once it is set, while value 0 notifies only while it is not.
     */
    SharedPreferences servicio = app.getSharedPreferences("Servicio", Context.MODE_PRIVATE);
    /**
     * One shadow per MediaPlayer created during the test, filled by the create listener in
     * iniciar, so its size counts the players the handler made.
     */
    List<ShadowMediaPlayer> sonidos = new ArrayList<>();

    @Before
    public void iniciar() {
        // Gives every data source a 300 ms clip with no preparation delay, so any player the
        // handler creates can be prepared and started, which the STARTED check relies on.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sonidos.add(shadow));
        Ayuda.registrar("1", "4441234567", "Juan Pérez");
    }

    void push(String valor, String mensaje) {
        // The extras become the Bundle the GcmListenerService stub passes to onMessageReceived; no
        // from extra is set, so from arrives as null.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("valor", valor).putExtra("message", mensaje);
        // create() runs onCreate before the start command, and startId 1 is the id the stub then
        // stops the service with.
        Robolectric.buildService(GcmMessageHandler.class, intent).create().startCommand(0, 1);
    }

    /** The titles of the posted notifications, in id order. */
    String titulos() {
        StringBuilder sb = new StringBuilder();
        List<Notification> todas = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        // Looks up ids 1 to n, where n is the number of posted notifications, so it relies on the
        // handler numbering them from 1 without gaps; two posts give "Quiero Taxi!;Quiero Taxi!;"
        // and none gives "".
        for (int id = 1; id <= todas.size(); id++) {
            Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
            sb.append(n.extras.getString(Notification.EXTRA_TITLE)).append(';');
        }
        return sb.toString();
    }

    @Test
    public void pushMuestraNotificacion() throws Exception {
        servicio.edit().putString("id_servicio", "10").commit();
        push("3", null);
        assertEquals("Servicio Tomado;", titulos());
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("Esperando respuesta...", n.extras.getString(Notification.EXTRA_BIG_TEXT));
        // count_push in Registro rises to 1 for the single push, and the wake lock must still be
        // held after the service has finished.
        assertEquals(1, app.getSharedPreferences("Registro", Context.MODE_PRIVATE).getInt("count_push", 0));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(2000, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
        assertEquals(ShadowMediaPlayer.State.STARTED, sonidos.get(0).getState());

        // Firing the content intent opens MainActivity carrying that notification's own id.
        n.contentIntent.send();
        Intent abierta = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), abierta.getComponent().getClassName());
        assertEquals(1, abierta.getIntExtra("notificationId", 0));
    }

    @Test
    public void sinRegistroNoHayNotificaciones() {
        // With Registro emptied, even value 8, which notifies on every push in quieroTaxiCadaVez,
        // posts nothing.
        app.getSharedPreferences("Registro", Context.MODE_PRIVATE).edit().clear().commit();
        push("8", "Hola");
        assertEquals("", titulos());
    }

    @Test
    public void serviciosCercanosSoloLibreYSinServicio() {
        push("0", null);
        assertEquals("Servicios Cercanos;", titulos());
        // The push while ocupado is true and the one with a service set must each add nothing, so
        // the final check still finds a single title.
        app.getSharedPreferences("Registro", Context.MODE_PRIVATE).edit().putBoolean("ocupado", true).commit();
        push("0", null);
        app.getSharedPreferences("Registro", Context.MODE_PRIVATE).edit().putBoolean("ocupado", false).commit();
        servicio.edit().putString("id_servicio", "10").commit();
        push("0", null);
        assertEquals("Servicios Cercanos;", titulos());
    }

    @Test
    public void estatusSoloConServicioYUnaVez() {
        // Without id_servicio, status values 1 and 4 post nothing.
        push("1", null);
        push("4", null);
        assertEquals("", titulos());
        servicio.edit().putString("id_servicio", "10").commit();
        // Repeated values add no second notification, and 9 leaves the stored estatus_servicio at
        // 5; the three titles follow push order, and three players means one sound per
        // notification and none for the skipped pushes.
        for (String valor : new String[]{"4", "4", "1", "1", "2", "5", "9"}) {
            push(valor, null);
        }
        assertEquals("Servicio Avisado;Servicio Concluido;Servicio Cancelado;", titulos());
        assertEquals("5", servicio.getString("estatus_servicio", ""));
        assertEquals(3, sonidos.size());
    }

    @Test
    public void quieroTaxiCadaVez() throws Exception {
        // Value 8 notifies on every push, with its message as the big text, each time under a new
        // id.
        push("8", "Un pasajero cerca");
        push("8", "Otro pasajero");
        assertEquals("Quiero Taxi!;Quiero Taxi!;", titulos());
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2);
        assertEquals("Otro pasajero", n.extras.getString(Notification.EXTRA_BIG_TEXT));

        // Each notification keeps its own intent: sending 2 and then 1 opens MainActivity with 2
        // and then 1, so the second post did not overwrite the first one's extras.
        n.contentIntent.send();
        assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getIntExtra("notificationId", 0));
        shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1).contentIntent.send();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getIntExtra("notificationId", 0));
    }
}
