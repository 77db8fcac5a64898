/*
 * Shows a Google map with one marker for each row returned by a server endpoint, and opens
 * MemberInfo when a marker's info window is tapped. Once the map is ready, init starts
 * ConnectThread. That thread fetches a newline-separated list off the main thread and posts marker
 * creation back through handler. midxMap ties each marker's id to the identifier sent with its
 * row, and the info window click looks that identifier up.
 */
package com.taldazo.alumni.mjramp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class AroundMapWorld extends FragmentActivity {
    GoogleMap map;
    Button btn_exit;
    /**
     * Key is the marker id assigned by the map, value is the fourth field of the server row. It is
     * filled in setAddMarker and read when an info window is tapped.
     */
    HashMap<String, String> midxMap = new HashMap<>();
    /**
     * Created in onCreate on the main thread, so runnables posted to it run on the main looper,
     * where map calls are allowed.
     */
    Handler handler;

    Marker marker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_around_map_world);
        Log.i("AroundMapWorld", "Create");
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // The map loads asynchronously, and init, with the network fetch, starts only in
        // onMapReady, so map is already set when markers are added.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                init();
            }
        });

        handler = new Handler();
        // 나가기 버튼
        btn_exit = findViewById(R.id.btn_exit);
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    void init() {
        setAddList();
    }

    public void setAddList() {
        Log.d("setAddList", "CALL");

        String get_latlng_init_world = "https://app2.campus-net.example/api_ajax/ajax_get_latlng_init_world.php?CBIDX=" + getResources().getString(R.string.cbidx);
        ConnectThread connectThread = new ConnectThread(get_latlng_init_world);
        Log.i("requestURL", get_latlng_init_world);
        connectThread.start();

    }

    /**
     * Adds one marker, reinstalls the adapter and click listener, and records the
     * marker-id-to-midx pair that onInfoWindowClick uses.
     */
    void setAddMarker(LatLng point, String title, String midx) {
        marker = map.addMarker(new MarkerOptions()
                .position(point)
                .title(title)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_icon5)));
        confirmMarker();
        midxMap.put(marker.getId(), midx);
    }

    /**
     * The map holds a single adapter and a single click listener, so each call replaces them with
     * equivalent ones, which then apply to every marker.
     */
    void confirmMarker() {
        // map에 커스텀 리스너넣기
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                ContextThemeWrapper cw = new ContextThemeWrapper(getApplicationContext(), R.style.Transparent);
                LayoutInflater inflater = (LayoutInflater) cw.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.infowindow2, null);
                TextView txt_name = view.findViewById(R.id.title);
                txt_name.setText(marker.getTitle());
                return view;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });

        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                Intent intent = new Intent(getApplicationContext(), MemberInfo.class);
                intent.putExtra("MIDX", midxMap.get(marker.getId()));
                startActivity(intent);
            }
        });
    }

    class ConnectThread extends Thread {
        String urlStr = "";
        LatLng latLng;

        public ConnectThread(String inStr) {
            urlStr = inStr;
        }

        public void run() {
            // The anonymous Runnable's field initializers run when it is built here on
            // ConnectThread. So request and the split happen on the background thread, and only
            // run() below executes on the main thread.
            handler.post(new Runnable() {
                String output = request(urlStr);
                String[] outputs = output.split("\n");

                @Override
                public void run() {
                    // Each line is lat,lng,title,midx. For "37.5,127.0,Hall,42", a marker at 37.5,
                    // 127.0 titled Hall is stored with midx 42. An empty response adds nothing,
                    // and the trailing newline leaves no empty last element because split drops
                    // trailing empty strings.
                    if (output.length() > 0) {
                        for (int i = 0; i < outputs.length; i++) {
                            latLng = new LatLng(Double.valueOf(outputs[i].split(",")[0]), Double.valueOf(outputs[i].split(",")[1]));
                            setAddMarker(latLng, outputs[i].split(",")[2], outputs[i].split(",")[3]);
                        }
                    }
                }
            });
        }

        /**
         * Returns the body with each line ending in a newline. It returns an empty string when the
         * status is not 200 or when any exception occurs, since the exception is only logged.
         */
        private String request(String urlStr) {
            StringBuilder output = new StringBuilder();
            try {
                URL url = new URL(urlStr);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                if (conn != null) {
                    // Gives up on establishing the connection after 10 seconds.
                    conn.setConnectTimeout(10000);
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Accept-Charset", "UTF-8");

                    int resCode = conn.getResponseCode();
                    Log.d("resCode", String.valueOf(resCode));
                    if (resCode == HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                        String line = null;
                        while (true) {
                            line = reader.readLine();
                            if (line == null) {
                                break;
                            }
                            output.append(line + "\n");
                        }
                        reader.close();
                        conn.disconnect();
                    }
                }
            } catch (Exception ex) {
                Log.e("SampleHTTP", "Exception in processing response.", ex);
                ex.printStackTrace();

            }
            Log.i("get_latlng_init_world", output.toString());
            return output.toString();
        }
    }

}
