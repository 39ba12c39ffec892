package com.syrelio.user.cnc.servicio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.syrelio.user.cnc.R;
import com.syrelio.user.cnc.activities.MainActivity;

/**
 * Each shown notification wakes the screen, vibrates, plays a sound and posts a new notification.
 * One-shot flags in "Servicio" stop status notifications from repeating.
 */
public class Notificacion {
    Context context;
    MediaPlayer snotifi;
    NotificationManager myNotificationManager;
    SharedPreferences.Editor edit, editRegistro;
    SharedPreferences prefRegistro,prefsServicio;

    public Notificacion(Context context) {
        this.context = context;
        prefsServicio = context.getSharedPreferences("Servicio", Context.MODE_PRIVATE);
        edit = prefsServicio.edit();

        prefRegistro = context.getSharedPreferences("Registro", Context.MODE_PRIVATE);
        editRegistro = prefRegistro.edit();

    }


    //CASO DE NOTIFICAR SERVICIO CERCANO
    public void servicioCercano(String titulo, String mensaje) {

        // An id of "0" or a missing id means no accepted service. Nearby services are announced
        // only then.
        String id_servicio = prefsServicio.getString("id_servicio", "0");


        //Verificar si no ah aceptado un servicio
        if (id_servicio.equals("0")) {
            snotifi = MediaPlayer.create(context, R.raw.encamion_);
            displayNotificationOne(titulo, mensaje);
            snotifi.start();
        }


    }


    //CASO DE NOTIFICAR QUE LA CARRERA SE HA TERMINADO
    public void concluido(String titulo, String mensaje) {

        String id_servicio = prefsServicio.getString("id_servicio", "0");

        //Verificar si esta concluido que no se pueda repetir dos veces
        boolean estatus_concluido = prefsServicio.getBoolean("estatus_concluido", true);

        //Verificar si ha aceptado un servicio
        if (!id_servicio.equals("0") && estatus_concluido) {

            // Committed synchronously so a duplicate push handled right after sees false.
            edit.putBoolean("estatus_concluido", false);
            edit.commit();

            snotifi = MediaPlayer.create(context, R.raw.finalizado_);
            displayNotificationOne(titulo, mensaje);
            snotifi.start();

        }


    }


    //CASO DE NOTIFICAR QUE LA CARRERA SE HA CANCELADO
    public void cancelado(String titulo, String mensaje) {

        // Statuses 2, 5, 6 and 7 all share estatus_cancelado, so only the first of them produces a
        // notification.
        String id_servicio = prefsServicio.getString("id_servicio", "0");

        //Verificar si no esta cancelado que no se pueda repetir dos veces
        boolean estatus_cancelado = prefsServicio.getBoolean("estatus_cancelado", true);

        //Verificar si ha aceptado un servicio
        if (!id_servicio.equals("0") && estatus_cancelado) {

            //Quitamos en la preferencia el estatus_cancelado
            edit.putBoolean("estatus_cancelado", false);
            edit.commit();

            snotifi = MediaPlayer.create(context, R.raw.cancelado_);
            displayNotificationOne(titulo, mensaje);
            snotifi.start();

        }
    }


    //CASO DE NOTIFICAR QUE EL TAXI SE ENCUENTRA EN CAMINO
    public void enCamino(String titulo, String mensaje) {

        String id_servicio = prefsServicio.getString("id_servicio", "0");

        //Verificar si ya se notifico que esta en camino
        boolean estatus_camino = prefsServicio.getBoolean("estatus_camino", true);


        //Verificar si ha aceptado un servicio
        if (!id_servicio.equals("0") && estatus_camino) {

            // Same one-shot rule as concluido, using estatus_camino.
            edit.putBoolean("estatus_camino", false);
            edit.commit();

            snotifi = MediaPlayer.create(context, R.raw.espera);
            displayNotificationOne(titulo, mensaje);
            snotifi.start();

        }


    }

    //CASO DE NOTIFICAR QUE EL TAXI SE ENCUENTRA AVISADO
    public void avisado(String titulo, String mensaje) {

        String id_servicio = prefsServicio.getString("id_servicio", "0");
        boolean estatus_avisado = prefsServicio.getBoolean("estatus_avisado", true);

        //Verificar si ha aceptado un servicio
        if (!id_servicio.equals("0") && estatus_avisado) {

            // Same one-shot rule, using estatus_avisado.
            edit.putBoolean("estatus_avisado", false);
            edit.commit();

            snotifi = MediaPlayer.create(context, R.raw.espera);
            displayNotificationOne(titulo, mensaje);
            snotifi.start();

        }


    }


    //CASO DE NOTIFICAR SIMPLEMENTE NOTIFICA
    public void simpleMensaje(String titulo, String mensaje) {


        // No guard here: every call notifies.
        snotifi = MediaPlayer.create(context, R.raw.espera);
        displayNotificationOne(titulo, mensaje);
        snotifi.start();


    }


    protected void displayNotificationOne(String title, String message) {


        animacion();

        // count_push goes up once per notification and is used as its id. For example, after 3
        // pushes the next id is 4, so earlier notifications are not replaced. It restarts from 1
        // after logout clears "Registro".
        int numPush = prefRegistro.getInt("count_push", 0);
        numPush += 1;
        editRegistro.putInt("count_push", numPush);
        editRegistro.commit();

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(R.drawable.icon);

        android.support.v4.app.NotificationCompat.BigTextStyle bigText = new android.support.v4.app.NotificationCompat.BigTextStyle();
        bigText.bigText(message);
        mBuilder.setContentTitle(title);
        mBuilder.setTicker(title);
        mBuilder.setStyle(bigText);

        //aumenta la prioridad a 2 para que se muestre arriba la notificacion
        mBuilder.setPriority(Notification.PRIORITY_MAX);


        Intent resultIntent = new Intent(context, MainActivity.class);

        // An existing MainActivity at the top is reused instead of a new one being stacked.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        resultIntent.putExtra("notificationId", numPush);


        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);


        // Adds the parent activities of MainActivity, so back from the notification follows the
        // declared parent chain.
        stackBuilder.addParentStack(MainActivity.class);


// Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        // FLAG_ONE_SHOT lets this pending intent be sent only once. The request code numPush gives
        // each notification its own pending intent, with its own extras.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        numPush,
                        PendingIntent.FLAG_ONE_SHOT
                );
        mBuilder.setContentIntent(resultPendingIntent);

        myNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


        // Each push gets its own notification id
        myNotificationManager.notify(numPush, mBuilder.build());


        Log.e("notificationIdOne", "" + numPush);

        // The sound's player, created by the caller, is released once it has played.
        snotifi.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });

    }

    public void animacion() {

        PowerManager pm =
                (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on. The timed acquire
        // releases it after 20000 ms (20 s), so no release call is needed.
        PowerManager.WakeLock screenWakeLock = pm.newWakeLock(
                PowerManager.FULL_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
        screenWakeLock.acquire(20000L);

        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrate for 2000 milliseconds
        if (v.hasVibrator()) {
            Log.v("Can Vibrate", "YES");
            v.vibrate(2000L);
        } else {
            Log.v("Can Vibrate", "NO");
        }

    }


}
