/*
 * Drives a taxi driver's map screen: it tracks the device position, reports it to the server, and
 * polls the server every two seconds through a self-posting Runnable. While no service is held,
 * each poll lists up to three nearby requests; tapping one claims it through tomarServicio, and a
 * successful claim switches the polls to estatusServicio, which draws the route or the passenger
 * and reacts to finish or cancel codes. The fields servicio and ID_SERVICIO steer that switch, and
 * the "Servicio" preferences hold the claimed service so a rebuilt view can restore it.
 * onCreateView builds the map and restores state, onResume connects location and starts polling,
 * and onPause, onStop and onDestroy stop polling.
 */
package com.syrelio.user.cnc.fragmentsmenu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.markushi.ui.CircleButton;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.beardedhen.androidbootstrap.BootstrapButton;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.syrelio.user.cnc.R;
import com.syrelio.user.cnc.app.App;
import com.syrelio.user.cnc.servicio.Notificacion;
import com.syrelio.user.cnc.urls.Direcciones;
import com.syrelio.user.cnc.utils.Dialogos;
import com.syrelio.user.cnc.utils.DirectionsJSONParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own connection and location listener: getLocation registers this instance
 * with the GoogleApiClient, so onConnected, onConnectionSuspended, onConnectionFailed and
 * onLocationChanged below all run on it.
 */
public class MapLocalizacionFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    /**
     * Root view from onCreateView; tomarServicio and pintarUsuario look up the phone TextView
     * through it rather than through usuarioLayout.
     */
    View v;
    RelativeLayout usuarioLayout;

    /**
     * Taken from mapView.getMap() in onCreateView; pintarTaxi and pintarRuta clear and repaint it,
     * and pintarMarkerUsuario adds to it without clearing.
     */
    GoogleMap map;
    MapView mapView;
    /**
     * Taxi marker from the latest pintarTaxi call; the camera listener re-opens its info window
     * when the zoom changes.
     */
    Marker myMarker;
    LatLng UBICACION;

    /**
     * btnrigth sends status 4 or 1 depending on notificarServicio, btnleft sends 6, btncenter
     * toggles the busy flag, and btnUbicacion recentres on the taxi.
     */
    CircleButton btnrigth, btnleft, btncenter, btnUbicacion;
    LinearLayout servicioLayout;
    SweetAlertDialog pDialog, tomarServicioDialog;

    /**
     * Empty while no service is claimed or held. Row taps in checaServicios act only while it is
     * empty, and onResume checks it together with servicio to decide whether polling restarts.
     */
    String ID_SERVICIO = "";
    String ESTATUS_SERVICIO = "";
    String ID_TAXISTA = "";
    String numCelular = "";

    /**
     * True while a service is held, and also while the driver has marked themselves busy with
     * btncenter; mStatusChecker branches on it each tick.
     */
    boolean servicio;

    private LocationManager locationManager;
    /**
     * Re-read in onCreateView and onResume; onLocationChanged ignores every fix while it is false.
     */
    boolean GPSEnabled = false;
    /**
     * Kept so showSettingsAlert can tell whether its last dialog is still on screen.
     */
    AlertDialog alertaGPS;

    private FusedLocationProviderApi mFusedLocationProviderApi;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * Assigned only in onConnected from the client's last known location; onResume uses it to
     * decide whether to paint the taxi.
     */
    private Location location;
    /**
     * Current fix, 0 until the first one arrives; these are turned into strings for every server
     * URL and for pintarTaxi and pintarRuta.
     */
    double latitude, longitude;
    /**
     * Created in onCreateView on the main thread, so mStatusChecker and its callbacks run on the
     * UI thread.
     */
    private Handler mHandler;

    boolean ubicacionActiva;

    ImageView imgGeoLocaliza;
    /**
     * When true, pintarRuta animates the camera to the taxi on each poll; the imgGeoLocaliza
     * toggle flips it and its icon.
     */
    boolean geoLocaliza;

    Notificacion notificacion;
    /**
     * Chooses what btnrigth sends: 0 sends status 4, and after a poll sees status 4 it becomes 1,
     * so the next tap sends 1. Finish and cancel codes put it back to 0.
     */
    int notificarServicio;

    /**
     * Passenger coordinates copied from the tapped row; tomarServicio stores them with
     * setDatosUsuario only when the claim succeeds.
     */
    String longitudUsuario = "0.0", latitudUsuario = "0.0";

    /**
     * Binds views, sets up the map, restores any stored service from the "Servicio" preferences
     * and wires every listener; polling itself starts later in onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_maplocalizacion, container, false);

        btnrigth = (CircleButton) v.findViewById(R.id.btnrigth);
        btnleft = (CircleButton) v.findViewById(R.id.btnleft);
        btncenter = (CircleButton) v.findViewById(R.id.btnCenter);
        btnUbicacion = (CircleButton) v.findViewById(R.id.btnUbicacion);

        mapView = (MapView) v.findViewById(R.id.mapview);
        // MapView needs its lifecycle calls forwarded, starting here before getMap; onResume,
        // onDestroy and onLowMemory forward the rest.
        mapView.onCreate(savedInstanceState);

        imgGeoLocaliza = (ImageView) v.findViewById(R.id.idLocaliza);

        servicioLayout = (LinearLayout) v.findViewById(R.id.servicioLayout);
        usuarioLayout = (RelativeLayout) v.findViewById(R.id.usuarioLayout);

        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        GPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        ubicacionActiva = false;
        geoLocaliza = true;
        // The follow toggle stays hidden until a service row is tapped.
        imgGeoLocaliza.setVisibility(View.GONE);

        map = mapView.getMap();
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.getUiSettings().setMapToolbarEnabled(false);
        map.setMyLocationEnabled(false);//QUITA BOTON CENTRAR MAPA

        // This is a fixed starting view at zoom 7, used until pintarTaxi centres on a real fix.
        // latitude and longitude stay 0 until then, so checaServicios waits for the fix.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(22.7622787, -100.9974217), 7);
        map.animateCamera(cameraUpdate);

        // Initialises the maps library so BitmapDescriptorFactory, used for every marker icon, can
        // be called.
        MapsInitializer.initialize(getActivity());

        notificacion = new Notificacion(getActivity());

        //SHARED MAIN
        final SharedPreferences prefsRegistro = getActivity().getSharedPreferences("Registro", Context.MODE_PRIVATE);
        // Loaded with a "0" default; tomarServicio reads id_taxi from preferences again when it
        // claims.
        ID_TAXISTA = prefsRegistro.getString("id_taxi", "0");

        Log.e("ID_SERVICIO", getServicio("id_servicio", "0"));
        Log.e("ESTATUS_SERVICIO", getServicio("estatus_servicio", "-1"));

        // An id of "0" is what limpiarServicioPref stores for no service. With a stored id, the
        // stored status picks a path: for example "3" restores the passenger card, "2" shows the
        // cancel dialog and resets, and "-1" just resets.
        if (!getServicio("id_servicio", "0").equals("0")) {
            ESTATUS_SERVICIO = getServicio("estatus_servicio", "-1");
            // Statuses 3 and 4 are the ones estatusServicio keeps active, so pintarUsuario
            // restores the card and sets servicio true, and polling then goes to estatusServicio.
            if (ESTATUS_SERVICIO.equals("3") || ESTATUS_SERVICIO.equals("4")) {
                pintarUsuario();

            } else if (ESTATUS_SERVICIO.equals("1") || ESTATUS_SERVICIO.equals("2") || ESTATUS_SERVICIO.equals("5") || ESTATUS_SERVICIO.equals("6") || ESTATUS_SERVICIO.equals("7")) {

                // Only one of the listed digit strings reaches parseInt here; alertDialog picks
                // the finish or cancel message from it.
                alertDialog(Integer.parseInt(ESTATUS_SERVICIO));
                ID_SERVICIO = "";
                ESTATUS_SERVICIO = "-1";

                limpiarServicioPref();
                servicio = false;
                btnrigth.setVisibility(View.GONE);
                btnleft.setVisibility(View.GONE);
                btncenter.setVisibility(View.VISIBLE);
            } else if (ESTATUS_SERVICIO.equals("-1")) {
                // Any other stored status, such as "0", falls through with no action and servicio
                // stays false.
                limpiarServicioPref();
            }

        } else {
            limpiarServicioPref();
            servicio = false;
            btnrigth.setVisibility(View.GONE);
            btnleft.setVisibility(View.GONE);
            btncenter.setVisibility(View.VISIBLE);
        }


        // Progress dialog for the first fix; onLocationChanged cancels it once a fix is painted
        // while no service is held.
        pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.myPrimaryColor));
        pDialog.setTitleText("Buscando su Ubicación");
        pDialog.setContentText("Estamos localizando su Ubicación");
        pDialog.setCancelable(false);

        // location is only set by onConnected, so this copies coordinates only when an earlier
        // connection on this instance has already set it.
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }

        mHandler = new Handler();
        notificarServicio = 0;


        // Two-stage button. Worked case: the first tap sends "4"; once a poll sees status 4,
        // estatusServicio sets notificarServicio to 1 and the boarding icon, so the next tap sends
        // "1", which a later poll reads as finished.
        btnrigth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap turns following back on and hides the toggle.
                imgGeoLocaliza.setVisibility(View.GONE);
                geoLocaliza = true;
                imgGeoLocaliza.setImageDrawable(getResources().getDrawable(R.drawable.localiza_si));
                if (notificarServicio == 0) {
                    //notificar
                    //GUARDANDO LA NOTIFICACION TOMADA
                    actualizaServicio("4");


                } else {
                    //CONTENIDO DEL BOTON ABORDAR
                    //GUARDAR TAL NOTIFICACIÓN ABORDADA
                    actualizaServicio("1");
                }
            }
        });

        btnUbicacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pintarTaxi();
            }
        });

        btnleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status 6 falls in the 5 to 7 cancel branch of estatusServicio, so the next poll
                // clears the service and shows the cancel dialog.
                actualizaServicio("6");
            }
        });

        btncenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the "Registro" preferences opened above; the "ocupado" flag written below
                // mirrors servicio.
                SharedPreferences.Editor editorReg = prefsRegistro.edit();
                if (servicio) {
                    //GUARDA EL ESTATUS DEL TAXISTA
                    editorReg.putBoolean("ocupado", false);
                    editorReg.commit();
                    servicio = false;

                    // Reports the taxi as available and restarts polling; startRepeatingTask runs
                    // the first check at once.
                    taxiEstatus("1");
                    limpiarServicioPref();
                    startRepeatingTask();

                    btncenter.setImageDrawable(getResources().getDrawable(R.drawable.ic_btn_taxi));
                    servicioLayout.removeAllViews();
                } else {
                    //GUARDA EL ESTATUS DEL TAXISTA
                    editorReg.putBoolean("ocupado", true);
                    editorReg.commit();
                    btncenter.setImageDrawable(getResources().getDrawable(R.drawable.ic_btn_taxi_ocup));

                    limpiarServicioPref();
                    taxiEstatus("0");
                    stopRepeatingTask();
                    servicioLayout.removeAllViews();
                    servicio = true;
                }
            }
        });

        // Re-opens the taxi marker's info window when the zoom changes; currentZoom is updated
        // only when a marker exists, so the first zoom change after one is created still triggers
        // it.
        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            private float currentZoom = -1;

            @Override
            public void onCameraChange(CameraPosition pos) {
                if (pos.zoom != currentZoom)
                {
                    if(myMarker != null){
                        currentZoom = pos.zoom;
                        myMarker.showInfoWindow();
                    }
                }
            }
        });

        // Flips the follow flag that pintarRuta reads; the icon shows the current state.
        imgGeoLocaliza.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (geoLocaliza) {
                    geoLocaliza = false;
                    imgGeoLocaliza.setImageDrawable(getResources().getDrawable(R.drawable.localiza_no));
                } else {
                    geoLocaliza = true;
                    imgGeoLocaliza.setImageDrawable(getResources().getDrawable(R.drawable.localiza_si));
                }


            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // startRepeatingTask runs the first check synchronously. Polling stops in onPause, onStop
        // and onDestroy. Each resume restarts it and reports the taxi as available, unless the
        // driver marked themselves busy (servicio with no ID_SERVICIO): then both stay off.
        if (!servicio || !ID_SERVICIO.equals("")) {
            startRepeatingTask();
            taxiEstatus("1");
        }

        // A new GoogleApiClient is built and connected on every resume; onPause disconnects it.
        getLocation();

        // Re-read on every resume, so returning from the location settings opened by
        // showSettingsAlert picks up the new state.
        GPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (!GPSEnabled) {
            showSettingsAlert();
        }

        // Forwarded before painting so the MapView is active when pintarTaxi animates the camera.
        mapView.onResume();
        if (location != null) {
            pintarTaxi();
        }

    }

    /**
     * ON DESTROY MAPVIEW
     **/
    @Override
    public void onDestroy() {
        // Removing pending posts first keeps mStatusChecker from running against a destroyed view.
        stopRepeatingTask();
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * ON LOW MEMORY MAPVIEW
     **/
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Stops polling, removes location updates only when connected, then disconnects; the client
     * was built in getLocation during onResume, which always precedes onPause.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopRepeatingTask();
        if (mGoogleApiClient.isConnected()) {
            mFusedLocationProviderApi.removeLocationUpdates(mGoogleApiClient, this);
        }
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Repeats the removal from onPause; removeCallbacks does nothing when no post is pending.
        stopRepeatingTask();
    }

    @Override
    public void onStart() {
        super.onStart();

    }


    /**************** FUNCIONES PARA EL GPS ********************/


    @Override
    public void onConnected(Bundle bundle) {
        // Starts updates with the request built in getLocation, then reads the last known location
        // into the field that onResume checks.
        mFusedLocationProviderApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        location = mFusedLocationProviderApi.getLastLocation(mGoogleApiClient);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects straight away; onConnected then asks for updates again.
        mGoogleApiClient.connect();
    }

    /**
     * The parameter shadows the field, so the location field keeps the value from onConnected;
     * only latitude and longitude take the new fix.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (GPSEnabled && location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();

            try {
                // Every accepted fix sends one position request.
                updatePositionWS();
                // While a service is held the map shows what polling drew, and pintarTaxi would
                // clear it, so the taxi is repainted only with no service.
                if (!servicio) {
                    pintarTaxi();
                    try {
                        pDialog.cancel();
                    } catch (NullPointerException e) {
                    }
                }
            } catch (Exception e) {

            }

        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Each run does one check and then posts itself again after mInterval, so the chain keeps
     * running until stopRepeatingTask removes the pending post.
     */
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            if (!servicio) {
                checaServicios();
                // The passenger card is hidden while looking for new services.
                usuarioLayout.setVisibility(View.GONE);
            } else {
                // With a service held the request list is emptied and the held service's status is
                // asked instead.
                servicioLayout.removeAllViews();
                estatusServicio(ID_SERVICIO);
            }
            mHandler.postDelayed(mStatusChecker, mInterval);
        }
    };

    /**
     * Runs the first check synchronously; each call starts one more chain of posts, and
     * stopRepeatingTask removes every pending post of this Runnable.
     */
    void startRepeatingTask() {
        mStatusChecker.run();
    }

    void stopRepeatingTask() {
        mHandler.removeCallbacks(mStatusChecker);
    }


    /**
     * Poll interval in milliseconds; being a field initialiser, it is set when the fragment is
     * constructed, before any run.
     */
    private int mInterval = 2000; // 2 seconds

    /**
     * Builds a fresh high-accuracy request and client on each call; connect() is asynchronous, so
     * updates begin in onConnected.
     */
    private void getLocation() {

        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(0);
        mLocationRequest.setFastestInterval(5000);

        // The fused provider entry point; requestLocationUpdates and removeLocationUpdates go
        // through it.
        mFusedLocationProviderApi = LocationServices.FusedLocationApi;

        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    /**
     * ACTUALIZA LA POSICIÓN DEL TAXISTA EN EL SERVICIO WEB
     **/
    public void updatePositionWS() {
        SharedPreferences prefsRegistro = getActivity().getSharedPreferences("Registro", Context.MODE_PRIVATE);
        String numTaxi = prefsRegistro.getString("TELEFONO", "");

        String url = Direcciones.actualizarGPSURL(""+latitude, ""+longitude, numTaxi);
        JsonArrayRequest req = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d("Android", response.toString());

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        //Volley
        App.getInstance().addToRequestQueue(req);

    }

    /**
     * Function to show settings alert dialog
     */
    public void showSettingsAlert() {
        // One alert at a time: pintarTaxi asks on every status-4 tick.
        if (alertaGPS != null && alertaGPS.isShowing()) {
            return;
        }
        // Ajustes opens the system location settings; on return onResume re-reads GPSEnabled.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        // Setting Dialog Title
        alertDialog.setTitle("GPS Settings");

        // Setting Dialog Message
        alertDialog.setMessage("GPS Desactivado ?");

        // On pressing Settings button
        alertDialog.setPositiveButton("Ajustes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                getActivity().startActivity(intent);
                dialog.cancel();
            }
        });

        // on pressing cancel button
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Showing Alert Message
        alertaGPS = alertDialog.show();

    }

    /**************** FUNCIONES PARA OBTENER LA POSICIÓN DEL USUARIO **************/

    public void checaServicios() {
        if (latitude != 0 || longitude != 0 && !servicio) {
            String urlServicio = Direcciones.buscaServicio("" + latitude, "" + longitude);
            JsonArrayRequest servicioJSON = new JsonArrayRequest(urlServicio, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    try {
                        // A detached fragment gives a null activity here, which the
                        // NullPointerException catch at the end absorbs.
                        if (getActivity().getApplicationContext() != null) {
                            LayoutInflater inflater = LayoutInflater.from(getActivity().getApplicationContext());
                            // Emptying before filling makes each two-second reply replace the
                            // previous rows instead of stacking them.
                            servicioLayout.removeAllViews();
                            if (response.length() > 0) {
                                try {
                                    JSONObject servicios = response.getJSONObject(0);

                                    if (servicios.getString("simon").equals("1")) {
                                        JSONArray serviciosArray = servicios.getJSONArray("servicios");
                                        servicioLayout.setVisibility(View.VISIBLE);
                                        for (int i = 0; i < serviciosArray.length(); i++) {

                                            // Only the first three services become rows; for
                                            // example, with five in the reply, rows go in at
                                            // indices 0, 1 and 2 and the last two are skipped.
                                            if (i < 3) {
                                                JSONObject definition = serviciosArray.getJSONObject(i);
                                                LinearLayout filaServicio = (LinearLayout) inflater.inflate(R.layout.layout_servicio, null, false);
                                                LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.separador, null, false);


                                                Log.d("Servicios", definition.toString());

                                                String calle = definition.getString("calle");
                                                String referencia = definition.getString("referencia");
                                                String id = definition.getString("id");
                                                String numero = definition.getString("numero");
                                                String categoria = definition.getString("categoria");

                                                // Category "4" gets a text prefix on the row label.
                                                String toritoTaxi = "";
                                                if (categoria.equals("4")) {
                                                    toritoTaxi = "Torito Taxi: ";
                                                }

                                                // locationX goes into the latitude view and
                                                // locationY into the longitude view; the click
                                                // handler reads them back from there.
                                                String latitudUserr = definition.getString("locationX");
                                                String longitudUserr = definition.getString("locationY");

                                                TextView txtCalle = (TextView) filaServicio.findViewById(R.id.txtCalle);
                                                TextView txtidServicio = (TextView) filaServicio.findViewById(R.id.txtIdServicio);
                                                TextView txtLatitud = (TextView) filaServicio.findViewById(R.id.latitud);
                                                TextView txtLongitud = (TextView) filaServicio.findViewById(R.id.longitud);

                                                // For example, calle "A", numero "12" and referencia
                                                // "B" give the label "A No,12, B".
                                                txtCalle.setText(toritoTaxi + calle + " No," + numero + ", " + referencia);
                                                txtidServicio.setText(id);

                                                txtLatitud.setText(latitudUserr);
                                                txtLongitud.setText(longitudUserr);

                                                // servicio can turn true while the request is in
                                                // flight, after a claim or the busy toggle, and then
                                                // the rows are dropped.
                                                if (servicio) {
                                                    servicioLayout.removeAllViews();
                                                } else {
                                                    // Rows are added in loop order, so index i is always
                                                    // the next free position.
                                                    servicioLayout.addView(filaServicio, i);
                                                    filaServicio.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            // ID_SERVICIO is set below before the claim request
                                                            // goes out, so further taps are ignored until
                                                            // tomarServicio resets it on failure or the service
                                                            // ends.
                                                            if (ID_SERVICIO.equals("")) {
                                                                servicioLayout.setVisibility(View.GONE);

                                                                SharedPreferences prefsRegistro = getActivity().getSharedPreferences("Registro", Context.MODE_PRIVATE);
                                                                String id_taxi = prefsRegistro.getString("id_taxi", "");

                                                                // The service id and coordinates come from the
                                                                // tapped row's own TextViews, because the loop
                                                                // variables are gone by the time the click runs.
                                                                TextView txtID = (TextView) v.findViewById(R.id.txtIdServicio);
                                                                TextView txtlat = (TextView) v.findViewById(R.id.latitud);
                                                                TextView txtLon = (TextView) v.findViewById(R.id.longitud);
                                                                ID_SERVICIO = txtID.getText().toString();
                                                                longitudUsuario = txtLon.getText().toString();
                                                                latitudUsuario = txtlat.getText().toString();
                                                                tomarServicio(id_taxi, ID_SERVICIO);
                                                                imgGeoLocaliza.setVisibility(View.VISIBLE);
                                                            }

                                                        }
                                                    });
                                                }
                                            }
                                        }

                                    } else if (servicios.getString("simon").equals("0")) {
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                        }
                    } catch (NullPointerException e) {
                        Log.d("null", e.toString());
                    }


                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // Each failure kind maps to a toast, and a failing server shows one every two
                    // seconds. Timeout and no-connection share a message and are checked before
                    // NetworkError, which in Volley is the parent of NoConnectionError.
                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                        Toast.makeText(getActivity(), "No hay conexión de Internet", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(getActivity(), "Ha ocurrido un error al conectarse al Servidor", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ServerError) {
                        Toast.makeText(getActivity(), "Ha ocurrido un error en el Servidor", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof NetworkError) {
                        Toast.makeText(getActivity(), "No hay conexión de Internet", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ParseError) {
                        Toast.makeText(getActivity(), "Ha ocurrido un error al obtener la infomación", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            //Volley
            App.getInstance().addToRequestQueue(servicioJSON);

        }
    }

    /**
     * Hides btncenter and shows a blocking progress dialog, then sends the claim with the taxi's
     * position; every outcome cancels the dialog and either switches to held-service mode or
     * resets to browsing.
     */
    private void tomarServicio(String id_taxi, String idServicio) {
        btncenter.setVisibility(View.GONE);

        tomarServicioDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        tomarServicioDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.myPrimaryColor));
        tomarServicioDialog.setTitleText("Servicio");
        tomarServicioDialog.setContentText("Obteniendo Servicio...");
        tomarServicioDialog.setCancelable(false);
        tomarServicioDialog.show();

        String url = Direcciones.tomarServicio(id_taxi, idServicio, ""+latitude, ""+longitude);
        Log.e("Tomar Servicio: ", url);
        JsonArrayRequest req = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d("Android", response.toString());

                try {
                    JSONObject servicioRES = response.getJSONObject(0);
                    // "1" means the claim was granted; any other value means another taxi already
                    // has the service.
                    if (servicioRES.getString("success").equals("1")) {

                        String usuario = servicioRES.getString("usuario");
                        String telefono = servicioRES.getString("telefono");
                        String calle = servicioRES.getString("calle");
                        String referencia = servicioRES.getString("referencia");
                        String numero = servicioRES.getString("numero");

                        TextView txtUsuario = (TextView) usuarioLayout.findViewById(R.id.nombre);
                        TextView txtCalle = (TextView) usuarioLayout.findViewById(R.id.auto);
                        TextView txtReferencia = (TextView) usuarioLayout.findViewById(R.id.placas);
                        // The phone TextView is found through the root view v, not through
                        // usuarioLayout.
                        TextView txtCelular = (TextView) v.findViewById(R.id.celular);
                        BootstrapButton btnLlamar = (BootstrapButton) usuarioLayout.findViewById(R.id.btn_date);
                        txtCelular.setText(telefono);

                        btnLlamar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The number is read from preferences at tap time; setDatosUsuario
                                // stores it below, before any tap can run this.
                                Log.e("tellegoono", "tel:" + getDatoUsuario("telUsu"));
                                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                                // ACTION_DIAL only opens the dialer with the number filled in; the
                                // number is trimmed and URI-encoded first.
                                callIntent.setData(Uri.parse("tel:" + Uri.encode(getDatoUsuario("telUsu").trim())));
                                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(callIntent);
                            }
                        });

                        txtUsuario.setText(usuario);
                        txtCalle.setText(calle + " No. " + numero);
                        txtReferencia.setText(referencia);

                        tomarServicioDialog.cancel();

                        // Passenger data and status "3" are stored before servicio changes, so
                        // pintarRuta and pintarMarkerUsuario find latUsu and lonUsu, and a rebuilt
                        // view restores the card through onCreateView.
                        setDatosUsuario(usuario, telefono, calle, numero, latitudUsuario, longitudUsuario, referencia);
                        setServicio(ID_SERVICIO);
                        setEstatusServicio("3");
                        usuarioLayout.setVisibility(View.VISIBLE);
                        // From the next tick on, mStatusChecker polls estatusServicio instead of
                        // listing services.
                        servicio = true;

                        btnrigth.setVisibility(View.VISIBLE);
                        btnleft.setVisibility(View.VISIBLE);
                        btncenter.setVisibility(View.GONE);

                    } else {
                        // Rejected claim: the list and btncenter come back so another row can be
                        // tapped.
                        tomarServicioDialog.cancel();
                        imgGeoLocaliza.setVisibility(View.GONE);
                        servicio = false;
                        ID_SERVICIO = "";
                        usuarioLayout.setVisibility(View.GONE);
                        btncenter.setVisibility(View.VISIBLE);
                        Toast.makeText(getActivity(), "El Servicio ya fue tomado por otro Taxista.", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A reply that isn't the expected JSON resets the claim state so rows work
                    // again.
                    btncenter.setVisibility(View.VISIBLE);
                    servicio = false;
                    ID_SERVICIO = "";
                    tomarServicioDialog.cancel();
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failure: same reset as a rejected claim, with a notice dialog instead of
                // a toast.
                tomarServicioDialog.cancel();
                btncenter.setVisibility(View.VISIBLE);
                imgGeoLocaliza.setVisibility(View.GONE);
                servicio = false;
                ID_SERVICIO = "";
                Dialogos.dialogAviso(getActivity(), "Aviso", "Verifica tu conexion a Internet", Effectstype.Newspager, false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Dialogos.hide();
                    }
                });
            }
        });

        //Volley
        App.getInstance().addToRequestQueue(req);
    }

    /**
     * Polls the held service; when "success" is "1", the status is stored and then acted on. 1
     * finishes, 2 is a passenger cancel, 3 draws the route, 4 switches btnrigth to boarding, and 5
     * to 7 are cancels. Other codes only update the stored status.
     */
    public void estatusServicio(String idServicio) {

        String urlServicio = Direcciones.servicioStatus(idServicio);
        Log.e("URL", urlServicio);
        JsonArrayRequest estatusServicio = new JsonArrayRequest(urlServicio, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d("Android", response.toString());
                if (response.length() > 0) {
                    try {
                        JSONObject servicios = response.getJSONObject(0);

                        if (servicios.getString("success").equals("1")) {

                            String estatus = servicios.getString("estatus");
                            // Stored before branching so a rebuilt view restores the newest
                            // status.
                            setEstatusServicio(estatus);
                            if (estatus.equals("1")) {
                                //TERMINADO

                                notificacion.concluido("Servicio Concluido", "Se ha finalizado el servicio");
                                limpiarServicioPref();
                                // Clears the route and passenger marker by repainting only the
                                // taxi before the service state is reset.
                                pintarTaxi();
                                servicio = false;
                                ID_SERVICIO = "";
                                //CAMBIAR ICONOS DE LOS BOTONES
                                btnrigth.setVisibility(View.GONE);
                                btnleft.setVisibility(View.GONE);
                                btncenter.setVisibility(View.VISIBLE);

                                usuarioLayout.setVisibility(View.GONE);
                                // Restores the notify look of btnrigth so the next service starts
                                // at the first stage.
                                btnrigth.setColor(0xEECB08);
                                btnrigth.setImageDrawable(getResources().getDrawable(R.drawable.ic_avisar));
                                notificarServicio = 0;

                                imgGeoLocaliza.setVisibility(View.GONE);
                                geoLocaliza = true;
                                imgGeoLocaliza.setImageDrawable(getResources().getDrawable(R.drawable.localiza_si));


                                // Blocking dialog with the finish message; it can only be closed
                                // with Aceptar.
                                alertDialog(1);
                            } else if (estatus.equals("2")) {
                                //USUARIO CANCELO
                                notificacion.cancelado("Servicio Cancelado", "El usuario ha cancelado");
                                // Unlike status 1, the map isn't repainted here; the next fix
                                // repaints it in onLocationChanged now that servicio is false.
                                limpiarServicioPref();
                                servicio = false;
                                ID_SERVICIO = "";
                                imgGeoLocaliza.setVisibility(View.GONE);
                                geoLocaliza = true;
                                imgGeoLocaliza.setImageDrawable(getResources().getDrawable(R.drawable.localiza_si));
                                btnleft.setVisibility(View.GONE);
                                btncenter.setVisibility(View.VISIBLE);

                                usuarioLayout.setVisibility(View.GONE);
                                btnrigth.setImageDrawable(getResources().getDrawable(R.drawable.ic_avisar));
                                btnrigth.setColor(0xEECB08);
                                btnrigth.setVisibility(View.GONE);
                                notificarServicio = 0;

                                alertDialog(2);
                            } else if (estatus.equals("3")) {
                                //ASIGNADO
                                notificacion.enCamino("Servicio Tomado", "Esperando respuesta...");
                                // The route JSON arrives with every status-3 reply, so the route
                                // and markers are redrawn every two seconds.
                                String ruta = servicios.getString("ruta");
                                imgGeoLocaliza.setVisibility(View.VISIBLE);
                                pintarRuta(ruta);

                            } else if (estatus.equals("4")) {
                                //AVISADO
                                notificacion.avisado("Servicio Avisado", "Esperando respuesta...");
                                notificarServicio++;

                                imgGeoLocaliza.setVisibility(View.GONE);
                                //CONTENIDO DEL BOTON ABORDAR
                                btnrigth.setImageDrawable(getResources().getDrawable(R.drawable.ic_abordar));
                                btnrigth.setColor(0x7731B404);
                                notificarServicio = 1;
                                // pintarTaxi clears the route and recentres at zoom 17 whatever
                                // geoLocaliza holds; the passenger marker is then added on top
                                // without clearing.
                                pintarTaxi();
                                pintarMarkerUsuario();


                            } else if (estatus.equals("5") || estatus.equals("6") || estatus.equals("7")) {
                                //CANCELADO
                                notificacion.cancelado("Servicio Cancelado", "Se ha cancelado el servicio");
                                limpiarServicioPref();
                                servicio = false;
                                ID_SERVICIO = "";
                                imgGeoLocaliza.setVisibility(View.GONE);
                                geoLocaliza = true;
                                imgGeoLocaliza.setImageDrawable(getResources().getDrawable(R.drawable.localiza_si));
                                btnleft.setVisibility(View.GONE);
                                btncenter.setVisibility(View.VISIBLE);

                                usuarioLayout.setVisibility(View.GONE);
                                btnrigth.setImageDrawable(getResources().getDrawable(R.drawable.ic_avisar));
                                btnrigth.setColor(0xEECB08);
                                btnrigth.setVisibility(View.GONE);
                                notificarServicio = 0;

                                // Code 6 selects the same message as 5 and 7.
                                alertDialog(6);
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Same toast mapping as checaServicios, repeated on every failing poll.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getActivity(), "No hay conexión de Internet", Toast.LENGTH_SHORT).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(getActivity(), "Ha ocurrido un error al conectarse al Servidor", Toast.LENGTH_SHORT).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(getActivity(), "Ha ocurrido un error en el Servidor", Toast.LENGTH_SHORT).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(getActivity(), "No hay conexión de Internet", Toast.LENGTH_SHORT).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(getActivity(), "Ha ocurrido un error al obtener la infomación", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //Volley
        App.getInstance().addToRequestQueue(estatusServicio);
    }

    /**
     * ESTADO DEL SERVICIO (ABORDADO, CONCLUIDO(FIN), CANCELADO)
     **/
    public void actualizaServicio(String estatus) {

        String url = Direcciones.actualizarServicioURL(ID_SERVICIO, estatus, ""+latitude, ""+longitude);
        Log.e("URL actualizar", url);
        JsonArrayRequest req = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d("Android", response.toString());

                try {
                    // An empty reply array makes getJSONObject throw JSONException, which is only
                    // logged.
                    JSONObject servicioRES = response.getJSONObject(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Network failure only shows a notice; the status on the server stays as it was.
                Dialogos.dialogAviso(getActivity(), "Aviso", "Verifica tu conexion a Internet", Effectstype.Newspager, false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Dialogos.hide();
                    }
                });
            }
        });

        //Volley
        App.getInstance().addToRequestQueue(req);
    }


    /**************** FUNCIONES PARA OBTENER LA POSICIÓN DEL USUARIO **************/

    public void pintarRuta(String ruta) {

        try {
            LatLng Taxi = new LatLng(latitude, longitude);
            // Empty or non-numeric stored coordinates throw NumberFormatException here, which the
            // catch below takes before the map is cleared, so the map stays as it was.
            LatLng Usuario = new LatLng(Double.parseDouble(getDatoUsuario("latUsu")), Double.parseDouble(getDatoUsuario("lonUsu")));

            MarkerOptions usuarioMarker;
            MarkerOptions taxiMarker;

            taxiMarker = new MarkerOptions();
            usuarioMarker = new MarkerOptions();

            taxiMarker.position(Taxi);
            usuarioMarker.position(Usuario);

            usuarioMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pasajero));
            taxiMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_taxi));

            // Clearing removes the previous route line too, so each poll shows one route.
            map.clear();
            map.addMarker(usuarioMarker);
            map.addMarker(taxiMarker);

            CameraUpdate center =
                    CameraUpdateFactory.newLatLngZoom(Taxi, 20);

            if (geoLocaliza) {
                map.animateCamera(center);
            }

            //FUNCION PARA DIBUJAR LA RUTA
            ParserTask parseRoute = new ParserTask();
            parseRoute.execute(ruta);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * doInBackground turns the route JSON into lists of point maps with DirectionsJSONParser on a
     * worker thread; onPostExecute, on the UI thread, turns them into a polyline.
     */
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

            List<List<HashMap<String, String>>> routes = null;

            try {
                JSONObject jObject = new JSONObject(jsonData[0]);
                DirectionsJSONParser parser = new DirectionsJSONParser();

                // Starts parsing data
                routes = parser.parse(jObject);
            } catch (Exception e) {
                // A route that cannot be parsed draws no line; status polling goes on.
                e.printStackTrace();
            }
            // Null when parsing failed; onPostExecute then throws on result.size() and its outer
            // catch draws nothing.
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            ArrayList<LatLng> points = null;
            PolylineOptions lineOptions = null;
            MarkerOptions markerOptions = new MarkerOptions();

            // Traversing through all the routes

            try {
                // Each route replaces points and lineOptions, so only the last route's options
                // reach addPolyline.
                for (int i = 0; i < result.size(); i++) {
                    points = new ArrayList<LatLng>();
                    lineOptions = new PolylineOptions();

                    try {
                        List<HashMap<String, String>> path = result.get(i);
                        // Fetching all the points in i-th route
                        for (int j = 0; j < path.size(); j++) {
                            HashMap<String, String> point = path.get(j);
                            // Point entries therefore start at index 2; for example, a path of
                            // five entries yields three points.
                            if (j == 0) {    // Skip the distance entry
                                continue;
                            } else if (j == 1) { // Skip the duration entry
                                continue;
                            }
                            double lat = Double.parseDouble(point.get("lat"));
                            double lng = Double.parseDouble(point.get("lng"));
                            LatLng position = new LatLng(lat, lng);

                            points.add(position);
                        }
                        // Adding all the points in the route to LineOptions
                        lineOptions.addAll(points);
                        lineOptions.width(8);
                        // If getActivity() returns null after detach, the throw lands in the catch
                        // below, which stops polling.
                        lineOptions.color(getActivity().getResources().getColor(R.color.myPrimaryColor));
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failure inside one route also ends status polling until
                        // startRepeatingTask runs again.
                        stopRepeatingTask();
                    }
                }
                // Drawing polyline in the Google Map for the last route
                map.addPolyline(lineOptions);
            } catch (NullPointerException e) {

            }
        }
    }

    /**
     * This clears the map, including the route and the passenger marker, and centres on the taxi
     * at zoom 17. It asks for GPS settings while GPS is off, unless that alert is already showing.
     */
    public void pintarTaxi() {

        // Every call, including each status-4 poll, asks about GPS while it is off;
        // showSettingsAlert keeps that to one dialog.
        if (!GPSEnabled) {
            showSettingsAlert();
        }

        // Uses the last fix held in the fields, so before any fix arrives the marker goes to (0,
        // 0).
        UBICACION = new LatLng(latitude, longitude);

        map.clear();
        myMarker = map.addMarker(new MarkerOptions().position(UBICACION).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_taxi)));
        // The marker can be dragged, but no drag listener is set, so a drag doesn't change
        // latitude or longitude.
        myMarker.setDraggable(true);

        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 17);
        map.animateCamera(cameraUpdate);
    }

    /**
     * Reports availability with the phone number from "Registro": btncenter and onResume send "1"
     * for available and btncenter sends "0" for busy. The reply is parsed but changes nothing, and
     * errors are ignored.
     */
    private void taxiEstatus(String estatus) {
        SharedPreferences prefsRegistro = getActivity().getSharedPreferences("Registro", Context.MODE_PRIVATE);
        String numTaxi = prefsRegistro.getString("TELEFONO", "");

        String urlServicio = Direcciones.taxiActivo(numTaxi, estatus);
        Log.e("URL", urlServicio);
        JsonArrayRequest estatusServicio = new JsonArrayRequest(urlServicio, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d("Android", response.toString());
                if (response.length() > 0) {
                    try {
                        JSONObject servicios = response.getJSONObject(0);

                        if (servicios.getString("success").equals("1")) {

                        } else {

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        //Volley
        App.getInstance().addToRequestQueue(estatusServicio);
    }

    /**************** SHARED PREFERENCES ***********************/

    public String getServicio(String dato, String defaul) {
        //SHARED SERVICIO
        SharedPreferences prefs = getActivity().getSharedPreferences("Servicio", Context.MODE_PRIVATE);
        return prefs.getString(dato, defaul);
    }

    /**
     * commit writes synchronously, so onCreateView on a rebuilt view reads the new id.
     */
    public void setServicio(String servicio) {
        //SHARED SERVICIO
        SharedPreferences prefs = getActivity().getSharedPreferences("Servicio", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("id_servicio", servicio); /* sets the stored value */
        editor.commit();
    }

    /**
     * Called from network callbacks, so a detached fragment's null activity is caught here instead
     * of crashing.
     */
    public void setEstatusServicio(String estatus) {
        //SHARED SERVICIO
        try {
            SharedPreferences prefs = getActivity().getSharedPreferences("Servicio", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("estatus_servicio", estatus); /* sets the stored value */
            editor.commit();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * tomarServicio passes the street number as colUser, and pintarUsuario shows it after " No. ".
     * The coordinate keys latUsu and lonUsu feed pintarRuta and pintarMarkerUsuario.
     */
    public void setDatosUsuario(String nombreUsu, String telUsu, String calleUsu, String colUser, String latUsu, String lonUsu, String referencia) {
        //SHARED SERVICIO
        SharedPreferences prefs = getActivity().getSharedPreferences("Servicio", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("nombreUsu", nombreUsu); /* sets the stored value */
        editor.putString("telUsu", telUsu); /* sets the stored value */
        editor.putString("calleUsu", calleUsu); /* sets the stored value */
        editor.putString("colUser", colUser); /* sets the stored value */
        editor.putString("referenciaUsu", referencia);
        editor.putString("latUsu", latUsu); /* sets the stored value */
        editor.putString("lonUsu", lonUsu); /* sets the stored value */
        editor.commit();
    }

    /**
     * Returns "" for a missing key or a detached fragment, so callers that parse it as a number
     * throw NumberFormatException.
     */
    public String getDatoUsuario(String dato) {
        //SHARED SERVICIO
        String aux = "";
        try {
            SharedPreferences prefs = getActivity().getSharedPreferences("Servicio", Context.MODE_PRIVATE);
            aux = prefs.getString(dato, "");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return aux;
    }

    /**************** PINTAR INFORMACIÓN DEL USUARIO ***********************/

    public void pintarUsuario() {

        TextView txtUsuario = (TextView) usuarioLayout.findViewById(R.id.nombre);
        TextView txtCalle = (TextView) usuarioLayout.findViewById(R.id.auto);
        TextView txtReferencia = (TextView) usuarioLayout.findViewById(R.id.placas);
        TextView txtCelular = (TextView) v.findViewById(R.id.celular);
        BootstrapButton btnLlamar = (BootstrapButton) usuarioLayout.findViewById(R.id.btn_date);

        servicio = true;
        ID_SERVICIO = getServicio("id_servicio", "0");
        usuarioLayout.setVisibility(View.VISIBLE);
        btnrigth.setVisibility(View.VISIBLE);
        btnleft.setVisibility(View.VISIBLE);
        btncenter.setVisibility(View.GONE);

        btnLlamar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + Uri.encode(getDatoUsuario("telUsu").trim())));
                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(callIntent);
            }
        });


        txtUsuario.setText(getDatoUsuario("nombreUsu"));
        txtCalle.setText(getDatoUsuario("calleUsu") + " No. " + getDatoUsuario("colUser"));
        txtReferencia.setText(getDatoUsuario("referenciaUsu"));
        txtCelular.setText(getDatoUsuario("telUsu"));
    }

    /**
     * Adds the passenger marker without clearing, so it joins the taxi marker pintarTaxi just
     * drew.
     */
    public void pintarMarkerUsuario() {
        LatLng Usuario = new LatLng(Double.parseDouble(getDatoUsuario("latUsu")), Double.parseDouble(getDatoUsuario("lonUsu")));
        MarkerOptions usuarioMarker = new MarkerOptions();
        usuarioMarker.position(Usuario);
        usuarioMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pasajero));
        map.addMarker(usuarioMarker);
    }

    /**
     * In a single commit SharedPreferences applies clear() before the puts, so the result is
     * exactly id "0" and status "-1", which onCreateView reads as no service.
     */
    public void limpiarServicioPref() {
        SharedPreferences prefs = getActivity().getSharedPreferences("Servicio", Context.MODE_PRIVATE);
        SharedPreferences.Editor edt = prefs.edit();
        edt.clear();

        edt.putString("id_servicio", "0"); /* sets the stored value */
        edt.putString("estatus_servicio", "-1"); /* sets the stored value */

        edt.commit();
    }


    /************** ALERT DIALOG SERVICIO TERMINADO Y CANCELADO ***************/
    public void alertDialog(int estatus) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        String titulo = "Quiero Taxi", mensaje = "";
        if (estatus == 1) {
            mensaje = "El servicio ha concluido con éxito";
        } else if (estatus == 2) {
            mensaje = "El Usuario ha cancelado el servicio";
        } else if (estatus == 5 || estatus == 6 || estatus == 7) {
            mensaje = "Se ha cancelado el servicio";
        }
        // Setting Dialog Title
        alertDialog.setTitle(titulo);

        // Setting Dialog Message
        alertDialog.setMessage(mensaje);

        // On pressing Accept button
        alertDialog.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.setCancelable(false);

        // Showing Alert Message
        alertDialog.show();

    }
}
