/*
 * Shows members on a Google map as markers inside a circle of radius rad metres around a centre
 * point. The centre can come from the device position, a long press, or an address, company or
 * member-name search. init or searchInit sets lat/lng, moves the camera, draws the circle and
 * calls setAddlist. Each request runs on a ConnectThread, whose reply is posted through handler to
 * the UI thread and routed by its flag either to the marker builders or to one of the find
 * methods. Markers store member ids in midxMap or duplicateMidxMap, so tapping an info window can
 * open MemberInfo with the chosen MIDX.
 */
package com.taldazo.alumni.mjramp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The LocationListener callbacks here are all empty; positions are read from gpsInfo in init
 * instead.
 */
public class AroundMap extends FragmentActivity implements LocationListener{
    GoogleMap map;
    MapFragment mapFragment;
    /**
     * Centre of the current query circle, in degrees. setAddCircle draws around it, setAddlist
     * sends it to the server, and isInCircle measures from it.
     */
    double lat, lng;
    Button btn_1km, btn_2km, btn_3km, btn_10km,btn_exit, btn_search,btn_refresh,btn_info, btn_infoExit;
    EditText et_search;
    LinearLayout infoLayout, mapLayout;
    /**
     * rad is the query radius in metres, shared by the circle, the server request and isInCircle.
     * The Choice fields carry each single-choice dialog's selected index from its item callback to
     * its button callback.
     */
    int rad=500, choiceIndex=0, addressChoice, nameChoice,companyChoice=0,memberChoice=0;
    /**
     * Camera zoom used by init and searchInit. The radius buttons set it together with rad, and
     * every search result sets it to 17.
     */
    float zoom = 16;
    /**
     * isSearch tells the radius buttons where to redraw: around searchLat/searchLng through
     * searchInit, or around the device position through init.
     */
    boolean isResume =false, isSearch =false;
    /**
     * Boxed values that stay null until a search result or a long press assigns them.
     */
    Double searchLat, searchLng;

    //인포윈도우
    CustomInfoWindow cifw;

    //위치 및 핸들러
    GPSInfo gpsInfo;
    /**
     * Created on the UI thread in onCreate, so ConnectThread can post its result handling back to
     * the thread that owns the map and dialogs.
     */
    Handler handler;

    //중복 마커 관련
    String[] duplicateName =null, duplicateTel =null, duplicateMIDX = null, duplicateLat= null, duplicateLng =null;
    /**
     * Collects multi-member markers. The info-window code checks this list's size and ids before
     * treating a "[회원목록]" title as a member list.
     */
    List<Marker> markerList= new ArrayList<Marker>();
    /**
     * Maps a marker id to the MIDX of its single member; read when that marker's info window is
     * tapped.
     */
    HashMap<String,String> midxMap = new HashMap<>();
    /**
     * Maps a marker id to the MIDX array of a multi-member marker, in the same order as the names
     * in its title.
     */
    HashMap<String,String[]>  duplicateMidxMap= new HashMap<>();
    /**
     * Holds the last marker added by setAddMarker or setAddDuplicateMarker.
     */
    Marker m = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_around_map);
        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // getMapAsync hands over the map later through this callback. Everything that draws on map
        // therefore starts from init here, not directly in onCreate.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            //지도 호출 후 콜백함수 이므로 초기설정은 함수 안에서
            @Override   //map이 준비되었을 때 호출되는 함수
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                init();
            }
        });

        // init and ConnectThread both depend on gpsInfo and handler once the map callback has run.
        gpsInfo = new GPSInfo(this);
        handler = new Handler();

        infoLayout = findViewById(R.id.infoLayout);
        mapLayout = findViewById(R.id.mapLayout);
        // Returning true consumes every touch on the info panel, so it is not passed on to the
        // views behind it.
        infoLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        btn_refresh = findViewById(R.id.btn_refresh);
        btn_info= findViewById(R.id.btn_info);
        btn_infoExit= findViewById(R.id.btn_infoExit);
        btn_1km = findViewById(R.id.btn_1km);
        btn_2km = findViewById(R.id.btn_2km);
        btn_3km = findViewById(R.id.btn_3km);
        btn_10km = findViewById(R.id.btn_10km);
        btn_exit = findViewById(R.id.btn_exit);
        btn_search = findViewById(R.id.btn_search);
        et_search = findViewById(R.id.et_search);

        // Pressing Enter in the search box acts like tapping the search button. callOnClick is
        // only available from API 15, hence the version check. Returning false lets the key
        // continue through normal handling.
        et_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == event.ACTION_DOWN &&(keyCode == event.KEYCODE_ENTER)){
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
                        btn_search.callOnClick();
                    }
                }
                return false;
            }
        });
        // Re-centres on the device position and keeps the current rad and zoom. Only the refresh
        // icon is shown as selected, and init also resets isSearch to false.
        btn_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(infoLayout.getVisibility()==View.VISIBLE){
                    infoLayout.setVisibility(View.INVISIBLE);
                }
                btn_refresh.setBackgroundResource(R.drawable.refreshc);
                btn_1km.setBackgroundResource(R.drawable.onekm);
                btn_2km.setBackgroundResource(R.drawable.twokm);
                btn_3km.setBackgroundResource(R.drawable.threekm);
                btn_10km.setBackgroundResource(R.drawable.tenkm);
                map.clear();
                init();
            }
        });



        // Shows the info panel and removes every marker and the circle from the map underneath.
        btn_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoLayout.setVisibility(View.VISIBLE);
                map.clear();

            }
        });
        // Hides the info panel. The map stays empty until a radius or refresh button redraws it.
        btn_infoExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoLayout.setVisibility(View.GONE);
                mapLayout.setVisibility(View.VISIBLE);
            }
        });
        // Each radius button applies its own rad and zoom pair: 500 m at 16, 1000 m at 14.5, 1500
        // m at 14, 5000 m at 12. It highlights only its own icon, clears the map, then redraws
        // around the last search centre when isSearch is set, or the device position otherwise.
        btn_1km.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(infoLayout.getVisibility()==View.VISIBLE){
                    infoLayout.setVisibility(View.GONE);
                }
                btn_refresh.setBackgroundResource(R.drawable.refresh);
                btn_1km.setBackgroundResource(R.drawable.onekmc);
                btn_2km.setBackgroundResource(R.drawable.twokm);
                btn_3km.setBackgroundResource(R.drawable.threekm);
                btn_10km.setBackgroundResource(R.drawable.tenkm);
                rad=500;
                map.clear();
                zoom=16;
                if(isSearch){
                    searchInit(searchLat, searchLng);
                }else{
                    init();
                }

            }
        });
        btn_2km.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(infoLayout.getVisibility()==View.VISIBLE){
                    infoLayout.setVisibility(View.GONE);
                }
                btn_refresh.setBackgroundResource(R.drawable.refresh);
                btn_1km.setBackgroundResource(R.drawable.onekm);
                btn_2km.setBackgroundResource(R.drawable.twokmc);
                btn_3km.setBackgroundResource(R.drawable.threekm);
                btn_10km.setBackgroundResource(R.drawable.tenkm);
                rad=1000;
                map.clear();
                zoom=14.5F;
                if(isSearch){
                    searchInit(searchLat, searchLng);
                }else{
                    init();
                }

            }
        });
        btn_3km.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(infoLayout.getVisibility()==View.VISIBLE){
                    infoLayout.setVisibility(View.GONE);
                }
                btn_refresh.setBackgroundResource(R.drawable.refresh);
                btn_1km.setBackgroundResource(R.drawable.onekm);
                btn_2km.setBackgroundResource(R.drawable.twokm);
                btn_3km.setBackgroundResource(R.drawable.threekmc);
                btn_10km.setBackgroundResource(R.drawable.tenkm);
                rad=1500;
                map.clear();
                zoom=14;
                if(isSearch){
                    searchInit(searchLat, searchLng);
                }else{
                    init();
                }

            }
        });
        btn_10km.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(infoLayout.getVisibility()==View.VISIBLE){
                    infoLayout.setVisibility(View.GONE);
                }
                btn_refresh.setBackgroundResource(R.drawable.refresh);
                btn_1km.setBackgroundResource(R.drawable.onekm);
                btn_2km.setBackgroundResource(R.drawable.twokm);
                btn_3km.setBackgroundResource(R.drawable.threekm);
                btn_10km.setBackgroundResource(R.drawable.tenkmc);
                rad=5000;
                map.clear();
                zoom=12;
                if(isSearch){
                    searchInit(searchLat, searchLng);
                }else{
                    init();
                }
            }
        });
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Opens the search-type dialog and hides the soft keyboard using the button's window
        // token.
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAddDialog();
                if (v != null) { //키보드 내리기
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });
    }//OnCreate

    @Override
    protected void onResume() {
        super.onResume();
        if (isResume ==false){
        }
        isResume =true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the location source held by gpsInfo when the activity is destroyed.
        gpsInfo.stopUsingGPS();
    }

    /**
     * Intentionally empty; this activity does not react to location callbacks directly.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * Info window adapter that inflates the infowindow layout for each marker. Because
     * getInfoWindow returns null, the map draws its default frame around the view from
     * getInfoContents.
     */
    public class CustomInfoWindow implements
            GoogleMap.InfoWindowAdapter,GoogleMap.OnInfoWindowClickListener {
        LayoutInflater inflater=null;

        CustomInfoWindow(LayoutInflater inflater) {
            this.inflater=inflater;
        }


        @Override
        public void onInfoWindowClick(Marker marker) {

        }
        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }
        @Override
        public View getInfoContents(Marker marker) {

            // The inflater from the constructor is replaced on each call by one themed with
            // Transparent, so the stored inflater is only used after this assignment.
            inflater= ( LayoutInflater )new ContextThemeWrapper(getApplicationContext(),R.style.Transparent).getSystemService( Activity.LAYOUT_INFLATER_SERVICE );
            View v = inflater.inflate(R.layout.infowindow,null);
            return v;
        }

    }

    /////////////////////////////// INIT !!!! //////////////////////////////
    void init(){
        // Does nothing unless gpsInfo reports a location. Otherwise it centres the camera on the
        // device position at the current zoom, draws the circle and requests members. Setting
        // isSearch to false keeps later radius buttons on the device position.
        Log.i("init","execute");
        if(gpsInfo.isGetLocation()) {
            isSearch =false;
            lat = gpsInfo.getLat();
            lng = gpsInfo.getLng();
            map.clear();
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom));
            // Invisible azure marker at the centre. Its title is null, which is the case the info
            // window adapter renders as the user's own position.
            Marker marker =  map.addMarker(new MarkerOptions()
                    .position(new LatLng(lat,lng))
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
                    .visible(false));
            // A long press makes the pressed point the new centre and records it in
            // searchLat/searchLng. isSearch becomes true so the radius buttons keep using that
            // point. Each init call installs a fresh listener, replacing the previous one.
            map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                @Override
                public void onMapLongClick(LatLng latLng) {
                    map.clear();
                    map.animateCamera(CameraUpdateFactory.newLatLng(latLng));
                    lat = latLng.latitude;
                    lng = latLng.longitude;
                    isSearch =true;
                    searchLat = latLng.latitude;
                    searchLng = latLng.longitude;
                    Marker marker =  map.addMarker(new MarkerOptions()
                            .position(new LatLng(lat,lng))
                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
                            .visible(false));
                    setAddCircle();
                    setAddlist();
                }
            });
            // The circle appears at once; markers arrive later, when ConnectThread's reply is
            // posted back.
            setAddCircle();
            setAddlist();
        }
    }//INIT End
    /**
     * Like init, but centred on the given point with no GPS check. Every caller sets isSearch to
     * true and searchLat/searchLng first, so this long-press listener only moves the centre and
     * does not touch isSearch.
     */
    void searchInit(double lat,double lng){
        Log.i("searchInit","execute");
        LatLng midLatLng = new LatLng(lat,lng);
        this.lat = lat;
        this.lng = lng;
        map.clear();
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(midLatLng,zoom));
        map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                map.clear();
                map.animateCamera(CameraUpdateFactory.newLatLng(latLng));
                AroundMap.this.lat = latLng.latitude;
                AroundMap.this.lng = latLng.longitude;
                searchLat = latLng.latitude;
                searchLng = latLng.longitude;
                setAddCircle();
                setAddlist();
            }
        });
        setAddCircle();
        setAddlist();
    }
    /**
     * Draws a green outline of rad metres around lat/lng. It remains until something calls
     * map.clear.
     */
    public void setAddCircle() {
        CircleOptions circleOptions = new CircleOptions()
                .center(new LatLng(lat, lng))
                .strokeColor(Color.GREEN)
                .radius(rad);
        map.addCircle(circleOptions);
    }
    /**
     * Spherical law of cosines: multiplying by π/180 turns degrees into radians, and the central
     * angle times the Earth radius in metres gives the distance. Example: two points 0.01° of
     * latitude apart on the same meridian are about 1112 m apart, which is outside rad 1000 but
     * inside rad 1500.
     */
    public boolean isInCircle(double cur_lat, double cur_long, double member_lat, double member_long) {
        double earthRadius = 6371000;
        double radCurLat = cur_lat * 0.017453292519943295;
        double radMemberLat = member_lat * 0.017453292519943295;
        double radLong = (cur_long - member_long) * 0.017453292519943295;
        double cosVal = Math.acos(Math.sin(radCurLat)*Math.sin(radMemberLat) + Math.cos(radCurLat)* Math.cos(radMemberLat) * Math.cos(radLong));
        // The distance is rounded to whole metres. The strict comparison means a member exactly
        // rad metres away counts as outside.
        int distance = (int)Math.round(cosVal * earthRadius);
        if (distance < rad) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Sends a GET with the CBIDX string resource, the centre and the radius. The reply is parsed
     * under the "init" flag, where isInCircle filters it again against the same lat, lng and rad.
     */
    public void setAddlist(){
        Log.d("setAddList","EXECUTE!!");
        String urlStr = "https://api.server.example/api_ajax/ajax_get_latlng_init.php?CBIDX="+getResources().getString(R.string.cbidx) +"&LAT="+lat+"&LNG="+lng+"&RAD="+rad;
        ConnectThread conThread = new ConnectThread(urlStr,"init");
        Log.i("requestURL",urlStr );
        conThread.start();
    }
   /**
    * Turns a list of "label,lat,lng,tel,midx" strings for one position into a single marker whose
    * title lists every member. The first pass only counts records, five fields each, to size the
    * parallel arrays; the second pass fills them. Every record here shares one position, so the
    * marker goes at the first record's coordinates.
    */
   public void setAddDuplicateMarker(List<String> markerData){
       int listSize = markerData.size();
       int arraySize =0;
       for(int k =0; k<listSize; k++){
           // Brackets are stripped before splitting on commas. For example,
           // "A(x),37.5,127.0,010,12" gives five fields, which is one record.
           String temp [] = markerData.get(k).replaceAll("\\[","").replaceAll("\\]","").split(",");
           arraySize = arraySize+(temp.length/5);
       }
       duplicateName = new String[arraySize];
       duplicateTel = new String[arraySize];
       duplicateMIDX = new String[arraySize];
       duplicateLat = new String[arraySize];
       duplicateLng = new String[arraySize];
       int insertIndex=0;
       for(int k =0; k<listSize; k++) {
           String temp[] = markerData.get(k).replaceAll("\\[", "").replaceAll("\\]", "").split(",");
           for (int i = 0; i < temp.length; i += 5) {
               duplicateName[insertIndex] = temp[i];
               duplicateLat[insertIndex] = temp[i + 1];
               duplicateLng[insertIndex] = temp[i + 2];
               duplicateTel[insertIndex] = temp[i + 3];
               duplicateMIDX[insertIndex] = temp[i+4];
               insertIndex++;
           }
       }
       // Index 0 is read without a size check, so markerData must hold at least one complete
       // record.
       LatLng duplicateLatLng = new LatLng(Double.valueOf(duplicateLat[0]),Double.valueOf(duplicateLng[0]));
       // Title layout: the "[회원목录]" tag, a count line, then per member a name line (the first 15
       // characters plus ".." when longer) and an indented Tel line. confirmMarker's adapter and
       // click handler both parse this layout. Two members give six lines: tag, "2", name1, tel1,
       // name2, tel2.
       String memberInfo="[회원목록]"+"\n"+""+ duplicateName.length+"\n";
         for(int i =0; i<duplicateName.length; i++){
             if(duplicateName[i].length()>15){
                 memberInfo = memberInfo + duplicateName[i].substring(0,15)+"..\n";
             }else{ memberInfo = memberInfo + duplicateName[i] +"\n";}
             memberInfo =  memberInfo + "  Tel:"+ duplicateTel[i] +"\n";
          }
       // Rounds the centre to 7 decimals before comparing: 37.123456789 becomes 371234567.89,
       // rounds to 371234568, and divides back to 37.1234568. An exact match with the marker
       // position selects marker_icon5; otherwise marker_icon4 is used.
       Double tempLat = (double)Math.round(lat*10000000) / 10000000;
       Double tempLng = (double)Math.round(lng*10000000) / 10000000;
       if(tempLat==duplicateLatLng.latitude && tempLng==duplicateLatLng.longitude){
           m =  map.addMarker(new MarkerOptions().position(duplicateLatLng).title(memberInfo).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_icon5)));
       }else{
           m =  map.addMarker(new MarkerOptions().position(duplicateLatLng).title(memberInfo).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_icon4)));
       }
       // The marker and its MIDX array, keyed by marker id, are stored before confirmMarker
       // installs the listeners that read them. The caller's list is then emptied.
       markerList.add(m);
       duplicateMidxMap.put(m.getId(),duplicateMIDX);
       confirmMarker();
       markerData.clear();
   }
    /**
     * Adds a one-member marker titled label(info), where callers pass the phone number as info. It
     * uses the same 7-decimal centre test as setAddDuplicateMarker to choose marker_icon5 or
     * marker_icon3, and records the MIDX by marker id.
     */
    public void setAddMarker(LatLng ll, String mktLabel,String info,String midx){
        Double tempLat = (double)Math.round(lat*10000000) /10000000;
        Double tempLng = (double)Math.round(lng*10000000) /10000000;
        if(tempLat==ll.latitude && tempLng==ll.longitude){
            m = map.addMarker(new MarkerOptions().position(ll).title(mktLabel+"("+info+")").icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_icon5)));
        }else {
            m = map.addMarker(new MarkerOptions().position(ll).title(mktLabel + "(" + info + ")").icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_icon3)));
        }
        midxMap.put(m.getId(),midx);
        confirmMarker();
    }
    /**
     * Installs the map-wide info window adapter and click listener. Each call replaces the
     * previous pair, so the registered handlers serve every marker on the map, whichever call
     * added it.
     */
    void confirmMarker() {
        // 정보창 및 정보창 클릭 시 리스너
        cifw = new CustomInfoWindow(getLayoutInflater());
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            // Custom info window layout
            @Override
            public View getInfoWindow(Marker marker) {
                // When getInfoWindow returns a view, it replaces the whole window, so
                // getInfoContents below is not consulted and returns null.
                View v = null;
                LayoutInflater inflater= ( LayoutInflater )new ContextThemeWrapper(getApplicationContext(),R.style.Transparent).getSystemService( Activity.LAYOUT_INFLATER_SERVICE );
                    // Three cases: a null title is the centre marker; a "[회원목录]" title while
                    // markerList is non-empty is a multi-member list; anything else is a single
                    // member shown by its title.
                    if(marker.getTitle()==null){//내위치!!!
                        v = inflater.inflate(R.layout.infowindow2,null);
                        TextView Title = v.findViewById(R.id.title);
                        String markerTitle = "<font color='red'>내 위치</font>";
                        Title.setText(Html.fromHtml(markerTitle));
                    }
                    else if(marker.getTitle().contains("[회원목록]")&&markerList.size()>0){
                        // The second title line is the count written by setAddDuplicateMarker.
                        // Removing the tag, the count and their newlines leaves only the name and
                        // Tel lines for the body text.
                        int cnt = Integer.valueOf(marker.getTitle().split("\n")[1]);
                        String markerTitle = "<font color='gray'>이 위치에 </font><font color='#FF9900'>"+cnt+"명</font><font color='gray'>의 회원이 있습니다. </font>";
                        Log.i("cnt", String.valueOf(cnt));

                        String markerContents = marker.getTitle().replace("[회원목록]"+"\n"+cnt+"\n","").trim();
                        Log.i("markertitle", markerContents);
                        v = inflater.inflate(R.layout.infowindow,null);
                        TextView Title = v.findViewById(R.id.title);
                        TextView Content = v.findViewById(R.id.content);
                        Title.setText(Html.fromHtml(markerTitle));
                        Content.setText(markerContents);
                    }else{
                        v = inflater.inflate(R.layout.infowindow2,null);
                        TextView Title = v.findViewById(R.id.title);
                        Title.setText(marker.getTitle());
                    }
                return v;
            }
            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });



        // Taps mirror the adapter's three cases: a toast for the centre marker, a member chooser
        // for list markers, and MemberInfo directly for single-member markers.
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                 @Override
                public void onInfoWindowClick(Marker marker){
                    if(marker.getTitle()==null){
                        Toast.makeText(AroundMap.this, "현재 위치입니다.", Toast.LENGTH_LONG).show();
                    }else if(marker.getTitle().contains("[회원목록]")&&markerList.size()>0){
                        // Only a marker whose id appears in markerList opens the chooser.
                        for(int i =0; i<markerList.size();i++){
                            if(marker.getId().equals(markerList.get(i).getId())){
                                final String [] MIDXS = duplicateMidxMap.get(marker.getId());
                                String[] temp = marker.getTitle().split("\n");
                                // Splitting gives 2 + 2n entries for n members, because split
                                // drops the trailing empty string left by the final newline. So
                                // (length−2)/2 = n, and j steps through 2, 4, … copying the name
                                // lines. For n = 2, temp has 6 entries and j takes 2 and 4.
                                String [] markers = new String[(temp.length-2)/2];
                                Log.i("markers", String.valueOf(markers.length));
                                for (int j=2,k=0;j<=temp.length-2;j+=2,k++){
                                    Log.i("primar",temp[j]);
                                    markers[k] = temp[j];
                                }
                                ContextThemeWrapper ctw = new ContextThemeWrapper(AroundMap.this, R.style.AlertDialogTheme);
                                AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
                                // memberChoice is reset to 0, so confirming without a tap opens
                                // MIDXS[0]. The names and MIDXS share order because both come from
                                // the same records.
                                memberChoice = 0;
                                builder.setTitle("회원을 선택하세요.");
                                builder.setSingleChoiceItems(markers, memberChoice, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        memberChoice = which;
                                    }
                                }).setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(getApplicationContext(), MemberInfo.class);
                                        intent.putExtra("MIDX", MIDXS[memberChoice]);
                                        startActivity(intent);
                                    }
                                }).setNegativeButton("취소", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                builder.create().show();
                            }
                        }
                    }else {
                        // A single-member marker looks up its MIDX by marker id in midxMap.
                        Intent intent = new Intent(getApplicationContext(), MemberInfo.class);
                        intent.putExtra("MIDX", midxMap.get(marker.getId()));
                        startActivity(intent);
                    }
                }
            });
    }//마커 정보창 클릭 시 리스너 끝
    /////////////////////////////// 검색 다이얼로그 ///////////////////////////////////////
    private void setAddDialog(){
        // choiceIndex is a field, so the last search type chosen is preselected next time. On
        // confirm, the trimmed text must be at least 2 characters. It is URL-encoded and sent to
        // one of three endpoints, each tagged with the flag that selects its parser in
        // ConnectThread. The box is cleared once a request starts.
        String[] search = {"주소로 검색","회원 업체 명으로 검색","회원 이름으로 검색"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("검색 종류 선택");
        builder.setSingleChoiceItems(search,choiceIndex,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                choiceIndex =which;
            }
        }).setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String searchTxt = et_search.getText().toString().trim();
                if(searchTxt.equals("")){
                    Toast.makeText(AroundMap.this, "검색어를 입력하세요.", Toast.LENGTH_LONG).show();
                }else if(searchTxt.length()<2){
                    Toast.makeText(AroundMap.this, "최소 2자이상 입력하세요.", Toast.LENGTH_LONG).show();
                }else{
                    // 검색어를 URL 파라미터로 인코딩
                    String encodedTxt;
                    try {
                        // UTF-8 is always supported on the platform, so the raw-text fallback is
                        // not expected to run.
                        encodedTxt = URLEncoder.encode(searchTxt, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        encodedTxt = searchTxt;
                    }
                    if(choiceIndex==0){//주소
                        String key=getResources().getString(R.string.google_map_web_key);
                        // Google Geocoding API request using the web key resource and asking for
                        // Korean-language results; the reply goes to findAddrLatLng.
                        String requestURL = "https://maps.googleapis.com/maps/api/geocode/json?address="+encodedTxt+"&key="+key+"&language=ko";
                        ConnectThread conThread = new ConnectThread(requestURL,"address");
                        conThread.start();
                        et_search.setText("");
                    }else if(choiceIndex==1){//회원업체명
                        String url = "https://api.server.example/api_ajax/ajax_get_latlng_comp.php?";
                        String data = "&CBIDX="+getResources().getString(R.string.cbidx)+"&SEARCH="+encodedTxt;
                        ConnectThread conThread = new ConnectThread(url+data,"company");
                        conThread.start();
                        et_search.setText("");
                    }
                    else if(choiceIndex==2){//회원이름
                        String url = "https://api.server.example/api_ajax/ajax_get_latlng_member.php?";
                        String data = "&CBIDX="+getResources().getString(R.string.cbidx)+"&SEARCH="+encodedTxt;
                        ConnectThread conThread = new ConnectThread(url+data,"name");
                        conThread.start();
                        et_search.setText("");
                    }
                }
            }
        }).setNegativeButton("취소", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(AroundMap.this, "취소", Toast.LENGTH_LONG).show();
            }
        });
        builder.show();
    }
    /**
     * Parses a Geocoding reply. With status OK, it reads each result's formatted_address and
     * geometry.location; several results open a chooser, while one result re-centres at once
     * through searchInit at zoom 17. Any other status shows a no-result toast, and OK with an
     * empty list only sets isSearch. JSON errors are printed and otherwise ignored.
     */
    private void findAddrLatLng(String str){
        Log.i("findAddrLatLng","Execute");
        try {
            JSONObject response = new JSONObject(str);
            JSONArray results = null;

            if(response.getString("status").trim().equals("OK")){
                isSearch =true;
                results = new JSONArray(response.getString("results"));
                int len = results.length();
            if(len>1){
                String[] addStr = new String[len];
                final String [] lats = new String[len];
                final String [] lngs = new String[len];

                for(int i = 0; i<len; i++){
                    final String address = results.getJSONObject(i).getString("formatted_address");//결과 주소
                    JSONObject geometry = new JSONObject(results.getJSONObject(i).getString("geometry"));
                    JSONObject location = new JSONObject(geometry.getString("location"));
                    String loLat = location.getString("lat");
                    String loLng = location.getString("lng");
                    addStr[i] =address;
                    lats[i] =loLat;
                    lngs[i] =loLng;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("아래에서 해당 주소를 선택하세요");
                // Reset to 0 before each dialog, so selecting without a tap picks the first
                // address.
                addressChoice = 0;
                builder.setSingleChoiceItems(addStr,addressChoice,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        addressChoice = which;
                    }
                })
                        .setPositiveButton("선택", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                searchLat = Double.valueOf(lats[addressChoice]);
                                searchLng = Double.valueOf(lngs[addressChoice]);
                                zoom =17;
                                searchInit(searchLat,searchLng);
                            }
                        });
                builder.setNegativeButton("취소",null);
                builder.show();
             }else if(len==1){
                JSONObject geometry = new JSONObject(results.getJSONObject(0).getString("geometry"));
                JSONObject location = new JSONObject(geometry.getString("location"));
                String loLat = location.getString("lat");
                String loLng = location.getString("lng");
                searchLat =Double.valueOf(loLat);
                searchLng =Double.valueOf(loLng);
                zoom=17;
                searchInit(searchLat,searchLng);
             }
            }
            else{
                    Toast.makeText(this, "해당 조회 결과 값이 없습니다.", Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Parses the "item" array from the company search. An empty array shows a toast, a single hit
     * re-centres on it at zoom 17, and several hits open a chooser labelled "company(name)". The
     * coordinates stay strings until one is selected.
     */
    void findCompLatLng(String str){//결과 검색
        Log.i("findCompLatLng","Execute");
        Log.i("findCompLatLng",str);
        try {
            JSONObject jobj = new JSONObject(str);
            JSONArray jArray = new JSONArray(jobj.getString("item"));
            String[]  names = new String[jArray.length()];
            String[] comps = new String[jArray.length()];
            final String[] cLats = new String[jArray.length()];
            final String[] cLngs= new String[jArray.length()];
            final String[] CompNames= new String[jArray.length()];
            int len = jArray.length();
            if(len<1){
                Toast.makeText(this, "조회한 결과가 없습니다.", Toast.LENGTH_LONG).show();
            }else if(len ==1){
                cLats[0] = jArray.getJSONObject(0).getString("lat");
                cLngs[0] = jArray.getJSONObject(0).getString("lng");
                zoom = 17;
                isSearch =true;
                searchLat = Double.valueOf(cLats[0]);
                searchLng = Double.valueOf(cLngs[0]);
                searchInit(searchLat,searchLng);
            }
            else if(len>1){
                isSearch =true;
                for(int i =0;i<jArray.length(); i++){
                    names[i] = jArray.getJSONObject(i).getString("name");
                    comps[i] = jArray.getJSONObject(i).getString("comp");
                    cLats[i] = jArray.getJSONObject(i).getString("lat");
                    cLngs[i] = jArray.getJSONObject(i).getString("lng");
                    CompNames[i] = comps[i]+"("+names[i]+")";
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("해당 단체를 선택하세요.");
                companyChoice = 0;
                builder.setSingleChoiceItems(CompNames,companyChoice, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        companyChoice = which;
                    }
                }).setPositiveButton("선택",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The index comes from companyChoice, which is reset to 0 before the
                        // dialog opens, so the first entry is used if none was tapped.
                        Double lat = Double.valueOf(cLats[companyChoice]);
                        Double lng = Double.valueOf(cLngs[companyChoice]);
                        searchLat = lat;
                        searchLng = lng;
                        if(lat!=null&& lng!=null) {
                           zoom = 17;
                            searchInit(lat, lng);
                        }else{
                            Toast.makeText(AroundMap.this, "해당 단체의 위치 값을 알 수 없습니다.", Toast.LENGTH_LONG).show();
                        }
                    }
                }).setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Same flow as findCompLatLng for the member-name search, except chooser entries read
     * "name(company)" and the index comes from nameChoice.
     */
    void findNameLatLng(String str){
        Log.d("findNameLatLng","Execute");
        try {
            JSONObject jobj = new JSONObject(str);
            JSONArray jArray = new JSONArray(jobj.getString("item"));
            String[]  names = new String[jArray.length()];
            String[] comps = new String[jArray.length()];
            final String[] cLats = new String[jArray.length()];
            final String[] cLngs= new String[jArray.length()];
            final String[] memNames= new String[jArray.length()];
            int len = jArray.length();
            if(len<1){
                Toast.makeText(this, "조회한 결과가 없습니다.", Toast.LENGTH_LONG).show();
            }else if(len ==1){
                cLats[0] = jArray.getJSONObject(0).getString("lat");
                cLngs[0] = jArray.getJSONObject(0).getString("lng");
                zoom = 17;
                isSearch =true;
                searchLat = Double.valueOf(cLats[0]);
                searchLng = Double.valueOf(cLngs[0]);
                searchInit(searchLat,searchLng);
            }
            else if(len>1){
                isSearch =true;
                for(int i =0;i<jArray.length(); i++){
                    names[i] = jArray.getJSONObject(i).getString("name");
                    comps[i] = jArray.getJSONObject(i).getString("comp");
                    cLats[i] = jArray.getJSONObject(i).getString("lat");
                    cLngs[i] = jArray.getJSONObject(i).getString("lng");
                    memNames[i] = names[i]+"("+comps[i]+")";
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("해당 회원을 선택하세요.");
                nameChoice = 0;
                builder.setSingleChoiceItems(memNames, nameChoice, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        nameChoice = which;
                    }
                }).setPositiveButton("선택",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Double lat = Double.valueOf(cLats[nameChoice]);
                        Double lng = Double.valueOf(cLngs[nameChoice]);
                        searchLat = lat;
                        searchLng = lng;
                        if(lat!=null && lng!=null) {
                            zoom = 17;
                            searchInit(searchLat, searchLng);
                        }else{
                            Toast.makeText(AroundMap.this, "해당 회원의 위치 값을 알 수 없습니다.", Toast.LENGTH_LONG).show();
                        }
                    }
                }).setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    ////////////////////////////////// ConnectThread JSON 값 받기 ///////////////////////////////////////
    class ConnectThread extends Thread{//원하는 주소로 접속
        /**
         * The flag is "init", "address", "company" or "name" and decides which parser receives the
         * response body.
         */
        String urlStr;
        String flag;
        public ConnectThread(String urlStr,String flag){
            this.urlStr = urlStr;
            this.flag =flag;
        }
        /**
         * The blocking request runs on this background thread. Parsing is posted through handler
         * to the UI thread because it adds markers and shows dialogs. A flag matching none of the
         * four values does nothing.
         */
        public void run(){
            try{
                final String output = request(urlStr);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("output",output);
                        if(flag.equals("init")){
                            try {
                                JSONObject initObj = new JSONObject(output);
                                // Each entry of "array" is one position. Its midx, compname, name
                                // and tel are comma-joined lists for the members at that point.
                                JSONArray jsonArray = new JSONArray(initObj.getString("array"));
                               Log.i("jsonArrayLength", String.valueOf(jsonArray.length()));
                                for(int i =0; i<jsonArray.length();i++){
                                    Log.i("jsonObj",jsonArray.getJSONObject(i).toString() );
                                    // The number of comma-separated MIDX values decides between a
                                    // single marker and a combined multi-member marker.
                                    int cnt = jsonArray.getJSONObject(i).getString("midx").split(",").length;
                                    List<String> duplicateList = new ArrayList<String>();
                                    String[] midx = jsonArray.getJSONObject(i).getString("midx").split(",");
                                    String[] compnames = jsonArray.getJSONObject(i).getString("compname").split(",");
                                    String[] names = jsonArray.getJSONObject(i).getString("name").split(",");
                                    String[] tels = jsonArray.getJSONObject(i).getString("tel").split(",");
                                    LatLng ll = new LatLng(Double.valueOf(jsonArray.getJSONObject(i).getString("lat")),Double.valueOf(jsonArray.getJSONObject(i).getString("lng")));
                                    // Entries outside the current circle are skipped even if the
                                    // server returned them.
                                    if(isInCircle(lat,lng,ll.latitude,ll.longitude)){
                                       if(cnt>1){
                                           Log.i("cnt ", String.valueOf(cnt));
                                           for(int k=0; k<cnt; k++){
                                               String curtel = "";
                                               String curmidx = "";
                                               String curname = "";
                                               String compname = "";
                                               curmidx = midx[k];
                                               // Length checks stop shorter tel, name or compname
                                               // lists from throwing, and missing values become
                                               // empty strings. For example, midx "12,34" with tel
                                               // "010" gives tel "010" for 12 and "" for 34.
                                               if(tels.length>k)curtel = tels[k];
                                               if(names.length>k)curname = names[k];
                                               if(compnames.length>k)  compname = compnames[k];
                                               String searchlabel =compname+"("+curname+")";
                                               // Fields are joined in the order
                                               // setAddDuplicateMarker reads them back: label, lat,
                                               // lng, tel, midx.
                                               String duplicateInfo = searchlabel+","+ll.latitude+","+ll.longitude+","+curtel+","+curmidx;
                                               duplicateList.add(duplicateInfo);
                                           }
                                        }else if(cnt==1){
                                            String tel = jsonArray.getJSONObject(i).getString("tel");
                                            String label = jsonArray.getJSONObject(i).getString("compname") + "(" + jsonArray.getJSONObject(i).getString("name") + ")";
                                            String singleMidx = jsonArray.getJSONObject(i).getString("midx");
                                            // A single member passes its raw tel string as the
                                            // marker's info text.
                                            setAddMarker(ll, label, tel, singleMidx);
                                        }
                                        if(duplicateList.size()>0){
                                            setAddDuplicateMarker(duplicateList);
                                        }
                                    }//if(isInCircle(lat,lng,ll.latitude,ll.longitude)
                                }//FOR JSONARRAR
                            }catch (Exception e){}
                        }else if(flag.equals("address")){
                            findAddrLatLng(output);
                        }else if(flag.equals("company")){
                            findCompLatLng(output);
                        }
                        else if(flag.equals("name")){
                            findNameLatLng(output);
                        }
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        /**
         * Synchronous GET with a 10-second connect timeout. It reads the body as UTF-8 line by
         * line, appending a newline after each line. A non-200 status returns an empty string, and
         * an exception returns whatever was read so far; the JSON parsing then rejects either.
         */
        private String request(String urlStr) {
            StringBuilder output = new StringBuilder();
            try {
                URL url = new URL(urlStr);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                if (conn != null) {
                    conn.setConnectTimeout(10000);
                    //컨넥션을 안단다면 빠져나옴
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Accept-Charset", "UTF-8");

                    // getResponseCode is what actually sends the request and waits for the status
                    // line.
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
                            output.append(line+"\n");
                        }
                        reader.close();
                        conn.disconnect();
                    }//if(resCode == HttpUrlConnection.HTTP_OK){
                }//if (conn != null) {
            } catch (Exception ex) {
                Log.e("SampleHTTP", "Exception in processing response.", ex);
                ex.printStackTrace();
            }
            return output.toString();
        }//private String request(String urlStr) {
    }//class ConnectThread
}//public class AroundMap extends FragmentActivity implements LocationListener {
