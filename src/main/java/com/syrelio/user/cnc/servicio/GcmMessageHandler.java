/*
 * Receives push messages and, only when the "Registro" preferences have registrado set to true,
 * maps the "valor" string to a Notificacion call. Some values are first saved as estatus_servicio
 * in the "Servicio" preferences. onMessageReceived sets the message, prefs and notificacion fields
 * that checkEstatus uses, so checkEstatus must run after it.
 */
package com.syrelio.user.cnc.servicio;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

public class GcmMessageHandler extends GcmListenerService {

    private NotificationManager myNotificationManager;
    private MediaPlayer snotifi;
    private int notificationIdOne = 111;
    public static final int MESSAGE_NOTIFICATION_ID = 435345;

    String message;
    SharedPreferences prefs;
    Notificacion notificacion;


    @Override
    public void onMessageReceived(String from, Bundle data) {
        message = data.getString("message");
        String valor = data.getString("valor");

        notificacion = new Notificacion(getApplicationContext());

        prefs = getSharedPreferences("Registro", Context.MODE_PRIVATE);

        boolean registrado = prefs.getBoolean("registrado", false);


        // Pushes that arrive before login, or after logout has cleared "Registro", are dropped
        // here.
        if (registrado) {
            Log.e("valor de la PUSH", valor);
            checkEstatus(valor);
        }

    }


    public void checkEstatus(String valor) {

        // Any value other than "0" to "8" falls to default and does nothing.
        switch (valor) {

            // Reads ocupado from "Registro", which is false when absent;
            // Notificacion.servicioCercano also stays silent unless id_servicio is "0".
            case "0":

                //Esto es cuando se esta disponible para recibir servicios
                boolean isOcupado = prefs.getBoolean("ocupado", false);
                //verificamos si esta ocupando o no
                if (!isOcupado) {
                    notificacion.servicioCercano("Servicios Cercanos", "Hay servicios cercanos de usted");
                }

                break;

            // The status is saved before the notification. concluido shows something only when
            // id_servicio is not "0" and estatus_concluido is true, and it sets that flag to false
            // when it does.
            case "1":
                setEstatus("1");
                notificacion.concluido("Servicio Concluido", "Se ha finalizado el servicio");
                break;

            case "2":
                setEstatus("2");
                notificacion.cancelado("Servicio Cancelado", "El usuario ha cancelado el servicio");
                break;

            // Cases 3 and 4 change no status and only notify, each once while its own flag is
            // true.
            case "3":
                notificacion.enCamino("Servicio Tomado", "Esperando respuesta...");
                break;

            case "4":
                notificacion.avisado("Servicio Avisado", "Esperando respuesta...");
                break;

            case "5":
                setEstatus("5");
                notificacion.cancelado("Servicio Cancelado", "Se ha cancelado el servicio");

                break;

            case "6":
                setEstatus("6");
                notificacion.cancelado("Servicio Cancelado", "Se ha cancelado el servicio");
                break;

            case "7":
                setEstatus("7");
                notificacion.cancelado("Servicio Cancelado", "Se ha cancelado el servicio");
                break;


            // Shows the raw message text from the push, with no preference check, unlike the other
            // cases.
            case "8":
                //Cuando muestra la notificacion del Quiero taxi!
                notificacion.simpleMensaje("Quiero Taxi!", message);
                break;

            default:
                break;

        }


    }

    /**
     * apply updates the in-memory preferences at once and writes them to disk in the background.
     */
    public void setEstatus(String estatus) {

        SharedPreferences prefs2 = getSharedPreferences("Servicio", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor2 = prefs2.edit();
        editor2.putString("estatus_servicio", estatus);
        editor2.apply();

    }


}
