package com.syrelio.user.cnc;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.pedant.SweetAlert.SweetAlertDialog;

import servidor.Servidor;

import static org.robolectric.Shadows.shadowOf;

/** Shared test helper: the server replacement behind the proxy setting, the looper, screen texts. */
public class Ayuda {

    /** A fresh server replacement on a free port, set as the JVM's HTTP proxy. */
    public static Servidor servidor() throws Exception {
        Servidor s = Servidor.iniciar(0, "stubs/servidor/servidor.tsv");
        proxy(s.puerto());
        return s;
    }

    /** A server that answers every request with respuesta[0] and keeps the paths asked, set as the HTTP proxy. */
    public static HttpServer fijo(String[] respuesta, List<String> pedidos) throws Exception {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", ex -> {
            pedidos.add(ex.getRequestURI().getPath());
            byte[] cuerpo = respuesta[0].getBytes("UTF-8");
            ex.sendResponseHeaders(200, cuerpo.length);
            ex.getResponseBody().write(cuerpo);
            ex.close();
        });
        s.start();
        proxy(s.getAddress().getPort());
        return s;
    }

    public static void proxy(int puerto) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + puerto);
    }

    /** A call to the server replacement made by someone else than this app (a passenger, say). */
    public static String llamar(Servidor s, String endpoint) throws Exception {
        try (java.io.InputStream in = new java.net.URL("http://127.0.0.1:" + s.puerto() + "/" + endpoint).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** Runs the main looper for ms of device time, letting network answers arrive. */
    public static void esperar(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** Runs the main looper, 50 ms of device time a step, until cond holds (at most 10 s of wall time). */
    public static void hasta(BooleanSupplier cond) throws InterruptedException {
        for (long fin = System.currentTimeMillis() + 10000; !cond.getAsBoolean(); ) {
            if (System.currentTimeMillis() > fin) {
                throw new AssertionError("no llegó a tiempo");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Stores a driver's login as LoginFragment does. */
    public static void registrar(String id, String telefono, String nombre) {
        RuntimeEnvironment.getApplication().getSharedPreferences("Registro", Context.MODE_PRIVATE).edit()
                .putBoolean("registrado", true).putString("id_taxi", id).putString("TELEFONO", telefono)
                .putString("nombre", nombre).putString("AUTO", "Nissan Tsuru").putString("PLACAS", "VXR-123-A").commit();
    }

    /** The texts of the latest dialog while it shows, else "". */
    public static String dialogo() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? textos(d.getWindow().getDecorView()) : "";
    }

    /** Taps "Aceptar" on the latest NiftyDialogBuilder dialog. */
    public static void aceptar() {
        ShadowDialog.getLatestDialog().findViewById(com.gitonway.lee.niftymodaldialogeffects.lib.R.id.button1).performClick();
    }

    /** Whether no progress dialog is showing. */
    public static boolean sinProgreso() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof SweetAlertDialog && d.isShowing()) {
                return false;
            }
        }
        return true;
    }

    /** The visible texts under view, one per line. */
    public static String textos(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(textos(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
