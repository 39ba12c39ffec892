/*
 * Builds the request URLs for the driver-side server endpoints by joining a shared base, an
 * endpoint path ending in '?', and name=value pairs. Every pair name after the first already
 * carries its leading '&'. Each static builder method picks one endpoint and appends its pairs in
 * a fixed order, and the caller receives a plain String to send itself. The endpoint fields are
 * composed from RAIZ once, when the class initialises, so reassigning RAIZ later does not change
 * them.
 */
package com.syrelio.user.cnc.urls;

import java.net.URLEncoder;

public class Direcciones{
    /**
     * Every endpoint constant below copies this base at class initialisation and keeps no live
     * link to it.
     */
    public static String RAIZ = "http://api.example/produccion/nacional/driver/";

    public static String LOGIN_URL      	= RAIZ+ "inicio_sesion_driver.php?";
    /**
     * The first pair of each endpoint has no '&', because it follows the '?' at the end of its
     * endpoint path.
     */
    public static String paramlogin1        = "celular=";
    public static String paramlogin2        = "&contrasena=";

    public static String ACTUALIZA_GPS_URL      = RAIZ+ "actualizaubicataxi.php?";
    public static String paramactualiza1        = "latitud=";
    public static String paramactualiza2        = "&longitud=";
    public static String paramactualiza3        = "&id_usuario=";

    public static String BUSCA_SERVICIO         = RAIZ + "servicios_cercanos.php?";
    public static String paramServicio1         = "locationX=";
    public static String paramServicio2         = "&locationY=";

    public static String TOMAR_SERVICIO         =   RAIZ + "tomar_servicio.php?";
    public static String paramretomarSer1       =   "id_taxi=";
    public static String paramretomarSer2       =   "&id_servicio=";
    public static String paramretomarSer3       =   "&latitud=";
    public static String paramretomarSer4       =   "&longitud=";

    public static String ACTUALIZARSERVICIO     =   RAIZ + "actualizar_servicio.php?" ;
    public static String paramactualizar1       =   "id_servicio=";
    public static String paramactualizar2       =   "&valor=";
    public static String paramactualizar3       =   "&latitud=";
    public static String paramactualizar4       =   "&longitud=";

    public static String TAXIACTIVO = RAIZ + "taxi_activo.php?";
    public static String NUM_TAXI = "num_taxi=";
    public static String ACTIVO = "&estatus=";

    public static String STATUS = RAIZ + "estatus_taxi.php?";
    public static String paramstatus = "id_servicio=";


    public static String CODE_VERSION       =     RAIZ + "code_version.php?";
    public static String code_version_1     =     "telefono=";
    public static String code_version_2     =     "&code_version=";

    public static String CADUCIDAD = RAIZ + "validar_version.php?";
    public static String version = "version=";
    /**
     * These two pairs have fixed values and are appended verbatim by getCaducidad; no caller input
     * reaches them.
     */
    public static String org = "&organizacion=1";
    public static String tipo = "&id_app=2";

    public static String DEVICE = RAIZ + "set_token_driver.php?";
    public static String devUser = "celular=";
    public static String devIDgcm = "&device_token=";

    /**
     * Both values go through URLEncoder, so spaces become '+' and reserved characters become
     * percent escapes; for example, user "55 12" yields celular=55+12.
     */
    public static String loginUserURL(String user,String password){
        return LOGIN_URL+paramlogin1+URLEncoder.encode(user)+paramlogin2+URLEncoder.encode(password);
    }

    /**
     * Only servicio and valor are encoded. The latitude and longitude are appended as given, so
     * they must already be query-safe text, such as "19.43".
     */
    public static String actualizarServicioURL(String servicio, String valor, String latitud, String longitud){
        return ACTUALIZARSERVICIO+paramactualizar1+URLEncoder.encode(servicio)+paramactualizar2+
                URLEncoder.encode(valor)+
                paramactualizar3+latitud+
                paramactualizar4+longitud;
    }

    /**
     * All three values are encoded, but coordinates such as "-99.1" come out unchanged because '-'
     * and '.' are not escaped.
     */
    public static String actualizarGPSURL(String LATITUD, String LONGITUD, String ID_USUARIO){
        return ACTUALIZA_GPS_URL+paramactualiza1+URLEncoder.encode(LATITUD)+paramactualiza2+URLEncoder.encode(LONGITUD)+paramactualiza3+URLEncoder.encode(ID_USUARIO);
    }

    public static String buscaServicio(String LATITUD, String LONGITUD){
        return BUSCA_SERVICIO+paramServicio1+URLEncoder.encode(LATITUD)+paramServicio2+URLEncoder.encode(LONGITUD);
    }

    /**
     * The taxi and service ids are encoded, while the two coordinates are appended exactly as
     * passed.
     */
    public static String tomarServicio(String ID_TAXI, String ID_SERVICIO, String LATITUD, String LONGITUD){
        return  TOMAR_SERVICIO+paramretomarSer1+URLEncoder.encode(ID_TAXI)+
                paramretomarSer2+URLEncoder.encode(ID_SERVICIO)+paramretomarSer3+LATITUD+paramretomarSer4+LONGITUD;
    }

    /**
     * The argument becomes the id_servicio value and is appended without encoding.
     */
    public static String servicioStatus(String status){
        return STATUS+paramstatus+(status);
    }


    /**
     * ID_TAXI fills num_taxi and ESTATUS fills estatus, and neither is encoded.
     */
    public static String taxiActivo(String ID_TAXI,String ESTATUS){
        return TAXIACTIVO+NUM_TAXI+(ID_TAXI)+ACTIVO+ESTATUS;
    }

    public static String sendCodeVersion(String telefono, String code_version){
        return CODE_VERSION+code_version_1+telefono+code_version_2+code_version;
    }

    /**
     * The fixed pairs always end the URL; for example, ver "3" gives
     * validar_version.php?version=3&organizacion=1&id_app=2 after the base.
     */
    public static String getCaducidad(String ver){
        return CADUCIDAD+version+ver+org+tipo;
    }

    /**
     * user fills celular and token fills device_token, both appended without encoding.
     */
    public static String getDevice(String user, String token){
        return DEVICE+devUser+user+devIDgcm+token;
    }


}
