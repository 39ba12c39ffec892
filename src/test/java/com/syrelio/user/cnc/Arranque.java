/*
 * Loops over started intents: each one is built with Robolectric from its component class name,
 * given three seconds of looper time and then asked for its next started intent. The last activity
 * in the chain is the one printed and drawn. Native graphics mode is what makes root.draw produce
 * real pixels for the PNG.
 */
package com.syrelio.user.cnc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start (not a test): opens the launcher activity as a tap on the icon does,
 * follows the activities it starts, runs the main looper, prints the screen's texts and writes
 * target/pantalla.png. Run with: mvn test -Dtest=Arranque
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {

    @Test
    public void arrancar() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = null;
        while (intent != null) {
            System.out.println("Inicia " + intent.getComponent().getClassName());
            // Passing the intent along keeps any extras that the previous activity put in it.
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            Ayuda.esperar(3000);
            intent = shadowOf(activity).getNextStartedActivity();
        }
        View root = activity.getWindow().getDecorView();
        imprimir(root);
        // The bitmap takes the decor view's laid-out size, so setup must have run layout; a zero
        // width or height makes createBitmap throw.
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("target/pantalla.png")) {
            // Quality 100 has no effect for PNG, which is lossless.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Pantalla: target/pantalla.png");
    }

    private static void imprimir(View view) {
        // Invisible or gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView t = (TextView) view;
            // An empty field prints its hint in brackets instead of a blank line.
            System.out.println(t.getText().length() > 0 ? t.getText() : "[" + t.getHint() + "]");
        }
        // The walk goes depth first in child order, so the printed lines follow the layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                imprimir(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
