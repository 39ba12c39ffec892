/*
 * Shows the name, car and plates saved at login as read-only fields, keeps the back key from
 * leaving the screen, and logs out on request. Logout is refused while the "Servicio" preferences
 * hold an id_servicio other than "0". Otherwise four preference files are cleared and
 * LoginActivity replaces this activity.
 */
package com.syrelio.user.cnc.fragmentsmenu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.syrelio.user.cnc.R;
import com.syrelio.user.cnc.activities.LoginActivity;

public class MisDatosFragment extends Fragment {

    EditText txtNombre, txtPlacas, txtAuto;
    BootstrapButton btnLogout;
    View view;

    public static Fragment newInstanceState() {
        return new MisDatosFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_misdatos, container, false);

        txtNombre = (EditText) view.findViewById(R.id.txtNombre);
        txtPlacas = (EditText) view.findViewById(R.id.txtPlacas);
        txtAuto = (EditText) view.findViewById(R.id.txtAuto);
        btnLogout = (BootstrapButton) view.findViewById(R.id.btnLogout);

        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cerrarSession();
            }
        });

        // Needs the text fields found above, so it must run after the findViewById calls.
        getDatosTaxi();

        // The key listener receives events only while this view has focus, which these two calls
        // give it in touch mode.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        // Consume the back key so this screen cannot be left with it
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the down event of the back key is consumed; every other key and action
                // returns false and is handled as usual.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                }
                return false;
            }
        });

        return view;
    }


    /**
     * Missing keys show as empty text, and disabling the fields keeps the stored values from being
     * edited here.
     */
    public void getDatosTaxi() {
        SharedPreferences prefs = getActivity().getSharedPreferences("Registro", Context.MODE_PRIVATE);
        txtNombre.setText(prefs.getString("nombre", ""));
        txtAuto.setText(prefs.getString("AUTO", ""));
        txtPlacas.setText(prefs.getString("PLACAS", ""));

        txtNombre.setEnabled(false);
        txtAuto.setEnabled(false);
        txtPlacas.setEnabled(false);

    }

    public void cerrarSession() {

        SharedPreferences pe = getActivity().getSharedPreferences("Servicio", Context.MODE_PRIVATE);
        // A missing id_servicio reads as "", which is not "0", so logout is refused then too; only
        // a stored "0" lets it through.
        if (!pe.getString("id_servicio", "").equals("0")) {

            Toast.makeText(getActivity(), "No se puede cerrar sesis\u00f3n cuando est\u00e1s conectado a un Servicio", Toast.LENGTH_SHORT).show();

        } else {

            SharedPreferences prefs = getActivity().getSharedPreferences("Registro", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // Clearing "Registro" also removes registrado, so GcmMessageHandler ignores later
            // pushes.
            editor.clear();
            editor.commit();

            SharedPreferences prefs1 = getActivity().getSharedPreferences("notificacion", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor1 = prefs1.edit();
            editor1.clear();
            editor1.commit();

            SharedPreferences prefs2 = getActivity().getSharedPreferences("Servicio", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor2 = prefs2.edit();
            editor2.clear();
            editor2.commit();

            SharedPreferences prefs3 = getActivity().getSharedPreferences("version", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor3 = prefs3.edit();
            editor3.clear();
            editor3.commit();


            // Each commit above is synchronous, so LoginActivity starts with all four files
            // already cleared.
            startActivity(new Intent(getActivity(), LoginActivity.class));
            getActivity().finish();
        }

    }





}
