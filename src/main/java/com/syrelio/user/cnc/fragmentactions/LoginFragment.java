/*
 * Logs a user in with phone number and password. FormValidator checks the annotated fields each
 * time the password text changes, and the login button is enabled once they pass. A click checks
 * connectivity, then queues a Volley JSON array request whose listeners cancel the progress dialog
 * and show the outcome. On success the returned id, name, plates and car are kept in fields. When
 * the welcome notice is clicked, they are written to the "Registro" preferences with registrado
 * set to true, which the push handler and the profile screen read later.
 */
package com.syrelio.user.cnc.fragmentactions;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.syrelio.user.cnc.R;
import com.syrelio.user.cnc.activities.MainActivity;
import com.syrelio.user.cnc.app.App;
import com.syrelio.user.cnc.urls.Direcciones;
import com.syrelio.user.cnc.utils.Dialogos;

import eu.inmite.android.lib.validations.form.FormValidator;
import eu.inmite.android.lib.validations.form.annotations.MinLength;
import eu.inmite.android.lib.validations.form.annotations.NotEmpty;
import eu.inmite.android.lib.validations.form.callback.SimpleErrorPopupCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment {

    /**
     * Validation order 1: the number must be non-empty and at least 10 characters long, so a
     * 9-digit entry fails with the length message.
     */
    @MinLength(value = 10, messageId = R.string.validation_number_length, order = 1)
    @NotEmpty(messageId = R.string.validation_number, order = 1)
    BootstrapEditText number;

    /**
     * Checked with order 2, after the number's order-1 rules; it needs at least 7 characters.
     */
    @MinLength(value = 7, messageId = R.string.validation_password_length, order = 2)
    @NotEmpty(messageId = R.string.validation_password, order = 2)
    BootstrapEditText password;

    BootstrapButton login;

    /**
     * Filled from a successful login response and read later by the welcome notice's click
     * handler; they stay empty until then.
     */
    String placas = "", auto = "", nombre = "", id_taxi = "";

    SweetAlertDialog pDialog;
    View view;

    String url;
    String regid;

    /**
     * Stores the push registration id under "REGID" in the fragment arguments, which loginUser
     * reads back; the system keeps arguments when it recreates the fragment.
     */
    public static Fragment newInstanceState(String regId) {
        LoginFragment f = new LoginFragment();
        Bundle args = new Bundle();
        args.putString("REGID", regId);
        f.setArguments(args);
        return f;
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_login, container, false);
        number = (BootstrapEditText) view.findViewById(R.id.txtNumber);
        password = (BootstrapEditText) view.findViewById(R.id.txtPassword);
        login = (BootstrapButton) view.findViewById(R.id.btnLogin);
        // Starts disabled; only validate() turns it on.
        login.setEnabled(false);

        // Only edits to the password re-run validation, so a number changed after the password is
        // not rechecked until the password changes again.
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                validate();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without an active, connected network no request is sent and only a toast is
                // shown.
                if (isOnline()) {
                    loginUser(number.getText().toString(), password.getText().toString());
                } else
                    Toast.makeText(getActivity().getBaseContext(), "No tienes Conexi\u00f3n a Internet", Toast.LENGTH_SHORT).show();

            }
        });

        return view;
    }


    /**
     * Sends the credentials through the URL built by Direcciones.loginUserURL and returns right
     * after queueing; Volley later calls one of the two listeners below on the main thread.
     */
    private void loginUser(final String user, String password) {

        // The dialog cannot be dismissed by the user, so it has to be cancelled in code. The error
        // listener and every branch of the response listener cancel it.
        pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.myPrimaryColor));
        pDialog.setTitleText("Iniciando Sesion");
        pDialog.setContentText("Espere un momento...");
        pDialog.setCancelable(false);
        pDialog.show();

        //obtenemos el registId para la PUSH
        regid = getArguments().getString("REGID");

        url = Direcciones.loginUserURL(user, password);
        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Android", response.toString());

                        // An empty array is handled like a rejection, with a toast instead of a
                        // notice dialog.
                        if (response.length() > 0) {
                            // Only the first element is read, so in a reply like
                            // [{"success":"1",...},{...}] the second object is ignored.
                            try {
                                // Parsing json array response
                                JSONObject userObj = response.getJSONObject(0);

                                // getString throws JSONException if a key is missing; that
                                // exception is caught below and taken as invalid data.
                                if (userObj.getString("success").equals("1")) {

                                    id_taxi = userObj.getString("id");
                                    nombre = userObj.getString("nombre");
                                    placas = userObj.getString("placas");
                                    auto = userObj.getString("auto");


                                    pDialog.cancel();

                                    // The preferences are written only inside this click handler,
                                    // not when the response arrives.
                                    Dialogos.dialogAviso(getActivity(), "Aviso", "Bienvenido " + nombre, Effectstype.Newspager, false, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            getActivity().finish();

                                            // MisDatosFragment reads nombre, AUTO and PLACAS, and
                                            // GcmMessageHandler reads registrado. commit writes
                                            // synchronously, so these values are stored before
                                            // MainActivity starts.
                                            SharedPreferences prefs = getActivity().getSharedPreferences("Registro", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = prefs.edit();
                                            editor.putBoolean("registrado", true);
                                            editor.putString("TELEFONO", number.getText().toString());
                                            editor.putString("PLACAS", placas);
                                            editor.putString("AUTO", auto);
                                            editor.putString("nombre", nombre);
                                            editor.putString("id_taxi", id_taxi);
                                            editor.commit();

                                            startActivity(new Intent(getActivity(), MainActivity.class));


                                            Dialogos.hide();

                                        }
                                    });


                                } else {

                                    pDialog.cancel();

                                    Dialogos.dialogAviso(getActivity(), "Aviso", "Los datos no son validos",
                                            Effectstype.Newspager, false, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    Dialogos.hide();
                                                }
                                            });

                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                                pDialog.cancel();
                                Toast.makeText(getActivity(), "Los datos no son validos", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            pDialog.cancel();
                            Toast.makeText(getActivity(), "Los datos no son validos", Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {
            // Volley reports network failures, timeouts, error HTTP statuses and replies that do
            // not parse as a JSON array here, and all of them get the same connection notice.
            @Override
            public void onErrorResponse(VolleyError error) {


                pDialog.cancel();

                Dialogos.dialogAviso(getActivity(), "Aviso", "Verifica tu conexion a Internet",
                        Effectstype.Newspager, false, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Dialogos.hide();

                    }
                });

            }
        });

        // Hands the request to the app-wide queue; nothing is sent before this call.
        App.getInstance().addToRequestQueue(req);



    }


    /**
     * Runs every annotated rule. When all of them pass the button is enabled; a failing result
     * leaves the button as it is, and the callback shows the error popup.
     */
    private void validate() {

        boolean isValid = FormValidator.validate(this, new SimpleErrorPopupCallback(getActivity(), true));

        if (isValid) {
            login.setEnabled(true);
        }

    }

    /**
     * True only when there is an active network and it reports connected; getActiveNetworkInfo
     * returns null when there is no default network.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }
}
