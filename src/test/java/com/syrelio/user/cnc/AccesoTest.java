/*
 * Robolectric tests of the start screen: whether a saved registration skips the login, how the
 * login form checks number and password, and how a login against a server replacement, set as the
 * HTTP proxy, stores the driver's data or shows an error. Each test gets a fresh server in
 * @Before, which is stopped in @After. Answers arrive off the main thread, so the tests run the
 * main looper with Ayuda.hasta until the expected dialog or toast appears.
 */
package com.syrelio.user.cnc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.syrelio.user.cnc.activities.LoginActivity;
import com.syrelio.user.cnc.activities.MainActivity;
import com.syrelio.user.cnc.fragmentsmenu.MapLocalizacionFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.util.concurrent.CopyOnWriteArrayList;

import servidor.Servidor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The start, the login form's rules and the login against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccesoTest {
    Servidor servidor;
    LoginActivity activity;
    TextView numero, contrasena;
    /**
     * Same preferences file and mode that LoginActivity reads, so the tests can check the
     * registration the app wrote.
     */
    SharedPreferences registro = RuntimeEnvironment.getApplication().getSharedPreferences("Registro", Context.MODE_PRIVATE);

    @Before
    public void iniciar() throws Exception {
        // Gives every media data source a 300 ms duration, so a sound the app plays has media info
        // under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
        servidor = Ayuda.servidor();
    }

    @After
    public void detener() {
        servidor.detener();
    }

    void abrir() {
        // setup runs create, start, resume and visible, so the fragment added in onCreate is
        // attached before its views are looked up.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        numero = (TextView) activity.findViewById(R.id.txtNumber);
        contrasena = (TextView) activity.findViewById(R.id.txtPassword);
    }

    void entrar(String n, String c) throws Exception {
        abrir();
        numero.setText(n);
        contrasena.setText(c);
        activity.findViewById(R.id.btnLogin).performClick();
    }

    String error(TextView campo) {
        // Null when the field shows no error, so assertEquals can compare against either a message
        // or null.
        return campo.getError() == null ? null : campo.getError().toString();
    }

    @Test
    public void arranqueMuestraElLogin() {
        abrir();
        assertEquals("Número celular", numero.getHint().toString());
        assertEquals("Contraseña", contrasena.getHint().toString());
        // With empty fields the button stays disabled.
        assertFalse(activity.findViewById(R.id.btnLogin).isEnabled());
        // Without a registration no activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void registradoPasaAlMapa() throws Exception {
        // Stored before opening, so that onCreate already sees "registrado".
        Ayuda.registrar("1", "4441234567", "Juan Pérez");
        abrir();
        Intent siguiente = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), siguiente.getComponent().getClassName());
        // LoginActivity finishes itself, so back does not return to it.
        assertTrue(activity.isFinishing());
        // Built from the same intent, to check that the map is the first fragment MainActivity
        // shows.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, siguiente).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MapLocalizacionFragment);
    }

    @Test
    public void reglasDelFormulario() {
        abrir();
        Context c = activity;
        // Typing a password while the number is empty already flags the number field, so the
        // checks run as the text changes.
        contrasena.setText("secreto1");
        assertEquals(c.getString(R.string.validation_number), error(numero));
        numero.setText("444123");
        contrasena.setText("secreto2");
        // Six digits break the length rule; ten digits, as below, pass it.
        assertEquals(c.getString(R.string.validation_number_length), error(numero));
        assertFalse(activity.findViewById(R.id.btnLogin).isEnabled());

        numero.setText("4441234567");
        contrasena.setText("secre");
        // Five characters break the password length rule, and eight characters pass it.
        assertEquals(c.getString(R.string.validation_password_length), error(contrasena));
        assertFalse(activity.findViewById(R.id.btnLogin).isEnabled());

        contrasena.setText("secreto1");
        assertTrue(activity.findViewById(R.id.btnLogin).isEnabled());
    }

    @Test
    public void login() throws Exception {
        entrar("4447654321", "clave123");
        // The dialog greets the name that the server replacement returns for this number; the
        // stored values are checked after it is accepted.
        Ayuda.hasta(() -> Ayuda.dialogo().contains("Bienvenido María López"));
        assertTrue(Ayuda.sinProgreso());
        Ayuda.aceptar();
        assertTrue(registro.getBoolean("registrado", false));
        assertEquals("4447654321", registro.getString("TELEFONO", ""));
        assertEquals("VXR-456-B", registro.getString("PLACAS", ""));
        assertEquals("Chevrolet Aveo", registro.getString("AUTO", ""));
        assertEquals("María López", registro.getString("nombre", ""));
        assertEquals("2", registro.getString("id_taxi", ""));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginFallido() throws Exception {
        // Credentials that the server replacement rejects get the invalid-data dialog and leave
        // the driver unregistered.
        entrar("4441234567", "secreto9");
        Ayuda.hasta(() -> Ayuda.dialogo().contains("Los datos no son validos"));
        assertTrue(Ayuda.sinProgreso());
        Ayuda.aceptar();
        assertFalse(registro.getBoolean("registrado", false));

        // With the server stopped the request fails, and the connection dialog appears instead.
        servidor.detener();
        activity.findViewById(R.id.btnLogin).performClick();
        Ayuda.hasta(() -> Ayuda.dialogo().contains("Verifica tu conexion a Internet"));
        assertTrue(Ayuda.sinProgreso());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network NetworkUtil reports false, so the click ends in a toast and
        // leaves no dialog showing.
        shadowOf(cm).setActiveNetworkInfo(null);
        Ayuda.aceptar();
        activity.findViewById(R.id.btnLogin).performClick();
        assertEquals("No tienes Conexión a Internet", ShadowToast.getTextOfLatestToast());
        assertEquals("", Ayuda.dialogo());
    }

    @Test
    public void respuestaVaciaOIncompleta() throws Exception {
        // A one-element array lets the test change the fixed server's answer between requests.
        String[] respuesta = {"[]"};
        HttpServer fijo = Ayuda.fijo(respuesta, new CopyOnWriteArrayList<>());
        entrar("4447654321", "clave123");
        // An empty JSON array ends in an invalid-data toast, not a dialog.
        Ayuda.hasta(() -> "Los datos no son validos".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Ayuda.sinProgreso());

        // Reset so that the next wait cannot succeed on the previous toast.
        ShadowToast.reset();
        // A success answer without the driver's other fields is rejected too, and nothing is
        // registered.
        respuesta[0] = "[{\"success\":\"1\",\"id\":\"2\"}]";
        activity.findViewById(R.id.btnLogin).performClick();
        Ayuda.hasta(() -> "Los datos no son validos".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Ayuda.sinProgreso());
        assertFalse(registro.getBoolean("registrado", false));
        // stop(0) closes the fixed server at once; the @After step still stops the replacement.
        fijo.stop(0);
    }
}
