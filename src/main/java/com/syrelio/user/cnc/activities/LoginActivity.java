package com.syrelio.user.cnc.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.iid.InstanceID;
import com.syrelio.user.cnc.R;
import com.syrelio.user.cnc.fragmentactions.LoginFragment;

/**
 * Pantalla de inicio: muestra el login, o pasa a MainActivity si el taxista ya está registrado.
 */
public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSharedPreferences("Registro", MODE_PRIVATE).getBoolean("registrado", false)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_login);
        if (savedInstanceState == null) {
            //obtenemos el registId para la PUSH
            String regId = InstanceID.getInstance(this).getToken(getString(R.string.gcm_defaultSenderId), "GCM");
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, LoginFragment.newInstanceState(regId))
                    .commit();
        }
    }
}
