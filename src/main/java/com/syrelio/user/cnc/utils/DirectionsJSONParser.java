/*
 * parse walks routes, legs and steps, summing each leg's distance and duration values while it
 * appends the vertices that decodePoly yields for every step polyline. The two summary maps are
 * added to the path first and filled only after the leg loop, so they sit at index 0 and 1 for any
 * route. Any missing key throws JSONException and ends the whole parse.
 */
package com.syrelio.user.cnc.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lee la respuesta de direcciones (routes, legs, steps) y da por ruta una lista: primero la
 * distancia, luego la duración y después un punto ("lat", "lng") por cada vértice de sus polilíneas.
 */
public class DirectionsJSONParser {

    public List<List<HashMap<String, String>>> parse(JSONObject jObject) throws JSONException {
        List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String, String>>>();
        JSONArray jRoutes = jObject.getJSONArray("routes");
        for (int i = 0; i < jRoutes.length(); i++) {
            JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
            List<HashMap<String, String>> path = new ArrayList<HashMap<String, String>>();
            HashMap<String, String> hmDistance = new HashMap<String, String>();
            HashMap<String, String> hmDuration = new HashMap<String, String>();
            path.add(hmDistance);
            path.add(hmDuration);
            // The sums are kept as long to match the JSON integers; legs of 1200 and 800 give
            // "2000".
            long distancia = 0, duracion = 0;
            for (int j = 0; j < jLegs.length(); j++) {
                JSONObject leg = jLegs.getJSONObject(j);
                distancia += leg.getJSONObject("distance").getLong("value");
                duracion += leg.getJSONObject("duration").getLong("value");
                JSONArray jSteps = leg.getJSONArray("steps");
                for (int k = 0; k < jSteps.length(); k++) {
                    String polyline = jSteps.getJSONObject(k).getJSONObject("polyline").getString("points");
                    // Points from all legs go into the same path, so a route with several legs
                    // yields one continuous list with no marks between legs.
                    for (double[] punto : decodePoly(polyline)) {
                        HashMap<String, String> hm = new HashMap<String, String>();
                        hm.put("lat", Double.toString(punto[0]));
                        hm.put("lng", Double.toString(punto[1]));
                        path.add(hm);
                    }
                }
            }
            // The maps were added before the loop to fix their positions, and they are filled
            // here; a route with no legs still gets "0" for both.
            hmDistance.put("distance", Long.toString(distancia));
            hmDuration.put("duration", Long.toString(duracion));
            routes.add(path);
        }
        return routes;
    }

    /**
     * Decodifica una polilínea en el formato codificado de Google (1e-5 grados por unidad).
     */
    private List<double[]> decodePoly(String encoded) {
        List<double[]> poly = new ArrayList<double[]>();
        int index = 0, lat = 0, lng = 0;
        // lat and lng carry over between iterations because each pair in the string is a delta
        // from the previous point, and the first pair is relative to zero.
        while (index < encoded.length()) {
            int[] delta = new int[2];
            for (int n = 0; n < 2; n++) {
                int b, shift = 0, result = 0;
                do {
                    // Each character minus 63 is a 6-bit chunk: its low 5 bits carry data, least
                    // significant first, and bit 0x20 says that another chunk follows. A string
                    // that ends in the middle of a value throws StringIndexOutOfBoundsException.
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // The lowest bit holds the sign: a result of 4 gives 2, and a result of 3 gives
                // ~1, which is -2.
                delta[n] = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            }
            lat += delta[0];
            lng += delta[1];
            // With 1E5 units per degree, a running lat of 2215000 becomes 22.15.
            poly.add(new double[]{lat / 1E5, lng / 1E5});
        }
        return poly;
    }
}
