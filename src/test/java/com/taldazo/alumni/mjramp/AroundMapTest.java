/*
 * Robolectric tests for the nearby-members map, the world map and the member page. They run
 * against data served by TestSupport.serve and a simulated GPS fix at 37.5, 127.0. Lookups finish
 * on background threads, so checks poll with waitFor instead of asserting at once. The tests cover
 * the radius circle and its markers, the address, company and name searches with their choice
 * dialogs and toasts, recentring by long press, info windows that open MemberInfo with a MIDX
 * extra, and the removal of location updates when the screen is destroyed.
 */
package com.taldazo.alumni.mjramp;

import static com.taldazo.alumni.mjramp.TestSupport.app;
import static com.taldazo.alumni.mjramp.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AroundMapTest {
    /**
     * These are marker titles as the screen builds them. A lone member reads company(name)(phone),
     * while a shared spot lists a heading, the count, and then each company(name) with its Tel
     * line.
     */
    static final String ALONE = "가나상사(김철수)(010-1)";
    static final String SHARED = "[회원목록]\n2\n다라물산(이영희)\n  Tel:010-2\n마바전자(박민준)\n  Tel:010-3\n";
    static final String NEAR = "가나전자(정수진)(010-4)";

    /**
     * Each member row holds a leading field, then id, name, company, phone, latitude and
     * longitude. The only row whose leading field is 2 never appears on either map, which is why
     * the spot at 37.5, 127.0 shows one member. Each address row holds an address, latitude and
     * longitude.
     */
    @Before
    public void setUp() throws Exception {
        // my location 37.5,127.0; a member there, two sharing a spot 222 m north, one 890 m north, two far away,
        // three sharing a far spot
        TestSupport.serve(TestSupport.data(new String[]{
                "1,201,김철수,가나상사,010-1,37.5,127.0",
                "1,202,이영희,다라물산,010-2,37.502,127.0",
                "1,203,박민준,마바전자,010-3,37.502,127.0",
                "1,204,정수진,가나전자,010-4,37.508,127.0",
                "1,205,한지민,사아건설,010-5,35.1,129.0",
                "1,207,박민준,제주상사,010-7,33.5,126.5",
                "1,208,박민수,가나물산,010-8,33.0,126.0",
                "1,209,최유리,하늘여행,010-9,33.0,126.0",
                "1,210,윤서준,바다식품,010-10,33.0,126.0",
                "2,206,오세훈,다른동문,010-6,37.5,127.0"}, new String[]{
                "부산광역시 해운대구 우동 1,35.16,129.16",
                "서울특별시 강남구 테헤란로 1,37.51,127.01",
                "서울특별시 강남구 테헤란로 2,37.52,127.02",
                "서울특별시 서초구 강남대로 1,37.49,127.02"}));
        // Both location permissions are granted so that GPSInfo registers, and the simulated fix
        // becomes the last known location it seeds from.
        TestSupport.grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.5);
        here.setLongitude(127.0);
        here.setTime(System.currentTimeMillis());
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(here);
    }

    static AroundMap open() throws Exception {
        // The wait covers the map arriving and the first lookup adding three markers: the untitled
        // own-position marker, ALONE at 0 m and SHARED at 222 m. NEAR, at 890 m, lies outside the
        // 500 m circle.
        final AroundMap around = Robolectric.buildActivity(AroundMap.class).setup().get();
        waitFor(() -> around.map != null && around.map.markers.size() == 3);
        return around;
    }

    static Set<String> titles(GoogleMap map) {
        Set<String> titles = new HashSet<>();
        // A set makes the assertions ignore marker order, and the own-position marker contributes
        // null.
        for (Marker marker : map.markers) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.markers) {
            // The comparison is null-safe so the untitled own-position marker can be looked up
            // with null. A missing title fails the test with an AssertionError.
            if (title == null ? marker.getTitle() == null : title.equals(marker.getTitle())) {
                return marker;
            }
        }
        throw new AssertionError("no marker " + title);
    }

    static LatLng circleCenter(GoogleMap map) {
        return map.circles.get(map.circles.size() - 1).center;
    }

    /** Radius button, then wait until the map holds the circle of that radius and the given markers. */
    static void radius(final AroundMap around, View button, final double metres, final int markers) throws Exception {
        // an earlier lookup still under way would add its markers after the click clears the map
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof AroundMap.ConnectThread));
        // Running the main looper's pending tasks lets results posted by the finished thread land
        // before the click clears the map.
        shadowOf(Looper.getMainLooper()).idle();
        button.performClick();
        // Exactly one circle means the old circle was removed, and the radius and marker count
        // must match at the same time.
        waitFor(() -> around.map.circles.size() == 1 && around.map.circles.get(0).radius == metres
                && around.map.markers.size() == markers);
    }

    /**
     * kind is the index of the item picked in the dialog the search button opens: 0 address, 1
     * company, 2 member name, as the search tests use it.
     */
    static void search(AroundMap around, int kind, String text) {
        around.et_search.setText(text);
        around.btn_search.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(kind);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static void waitForToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void openingShowsMembersWithinTheCircle() throws Exception {
        AroundMap around = open();
        assertEquals(1, around.map.circles.size());
        // The first circle is 500 m around the own position. Each button draws a circle of half
        // the distance in its name, so btn_2km gives 1000 m.
        assertEquals(500, around.map.circles.get(0).radius, 0);
        assertEquals(37.5, circleCenter(around.map).latitude, 0);
        assertEquals(new HashSet<>(Arrays.asList(null, ALONE, SHARED)), titles(around.map));

        // leaving the screen stops its location updates
        ShadowLocationManager locations = shadowOf(app().getSystemService(LocationManager.class));
        ActivityController<AroundMap> screen = Robolectric.buildActivity(AroundMap.class).setup();
        GPSInfo gps = screen.get().gpsInfo;
        // A second screen is built so that its own GPSInfo can be followed from registration to
        // removal on destroy.
        assertTrue(locations.getLocationUpdateListeners().contains(gps));
        screen.destroy();
        assertFalse(locations.getLocationUpdateListeners().contains(gps));
    }

    @Test
    public void radiusButtonsRefreshAndInfo() throws Exception {
        AroundMap around = open();
        // At 1000 m, NEAR (890 m) joins the three opening markers. The 1500 m and 5000 m circles
        // add nobody, since the next member sits near latitude 35.1, and back at 500 m NEAR drops
        // out.
        radius(around, around.btn_2km, 1000, 4);
        assertTrue(titles(around.map).contains(NEAR));
        radius(around, around.btn_3km, 1500, 4);
        radius(around, around.btn_10km, 5000, 4);
        radius(around, around.btn_1km, 500, 3);

        search(around, 0, "테헤란로 1");
        waitFor(() -> around.map.camera.target.latitude == 37.51);
        // Around the address at 37.51, 127.01 the nearest members are about 1.4 km away (1.11 km
        // north-south, 0.88 km east-west), so a 1000 m circle holds a single marker.
        radius(around, around.btn_2km, 1000, 1);
        assertEquals(37.51, circleCenter(around.map).latitude, 0);
        // a one-result company, then name search: the buttons redraw around what each found
        search(around, 1, "사아건설");
        waitFor(() -> around.map.camera.target.latitude == 35.1);
        radius(around, around.btn_3km, 1500, 1);
        assertEquals(35.1, circleCenter(around.map).latitude, 0);
        search(around, 2, "정수진");
        waitFor(() -> around.map.camera.target.latitude == 37.508);
        radius(around, around.btn_2km, 1000, 3);
        assertEquals(37.508, circleCenter(around.map).latitude, 0);
        // Refresh keeps the current 1000 m radius but recentres on the own position at 37.5, which
        // brings back four markers.
        radius(around, around.btn_refresh, 1000, 4);
        assertEquals(37.5, circleCenter(around.map).latitude, 0);

        around.btn_info.performClick();
        assertEquals(View.VISIBLE, around.infoLayout.getVisibility());
    }

    /** The choice dialog that follows the given one. */
    static AlertDialog choiceAfter(AlertDialog previous, String title) throws Exception {
        // Comparing with the previous dialog stops a stale choice dialog with the same title from
        // satisfying the wait.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != previous
                && title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * One result moves the map there, several → the choice dialog (a late pick among three, then OK on a
     * list of two takes its first), none → its toast.
     */
    void searchKind(int kind, String one, double lat, String three, String two, double firstOfTwo, String choiceTitle,
            String none, String noneToast) throws Exception {
        // one must match exactly one entry, three must match three, two must match two in served
        // order, and none must match nothing.
        AroundMap around = open();
        search(around, kind, one);
        // A single match both moves the camera and redraws the circle at that point.
        waitFor(() -> around.map.camera.target.latitude == lat && circleCenter(around.map).latitude == lat);
        search(around, kind, three);
        AlertDialog choice = choiceAfter(null, choiceTitle);
        // Item 2 is the last of the three, which checks that a pick beyond the first is honoured.
        shadowOf(choice).clickOnItem(2);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        search(around, kind, two);
        // With no item clicked, OK takes the first of the two results.
        choiceAfter(choice, choiceTitle).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> Math.abs(around.map.camera.target.latitude - firstOfTwo) < 1e-4);
        search(around, kind, none);
        waitForToast(noneToast);
    }

    @Test
    public void searchByAddress() throws Exception {
        // The district term matches three served addresses, the street term matches two with the
        // first at 37.51, and the last term matches none.
        searchKind(0, "부산", 35.16, "강남", "테헤란로", 37.51, "아래에서 해당 주소를 선택하세요", "광주", "해당 조회 결과 값이 없습니다.");
    }

    @Test
    public void searchByCompany() throws Exception {
        // The shared prefix matches three companies and the shared suffix matches two, the first
        // of which in served order lies at 37.502.
        searchKind(1, "사아건설", 35.1, "가나", "전자", 37.502, "해당 단체를 선택하세요.", "없는회사", "조회한 결과가 없습니다.");
    }

    @Test
    public void searchByMemberName() throws Exception {
        // The partial name matches three members and the full name matches two, the first at
        // 37.502.
        searchKind(2, "정수진", 37.508, "박민", "박민준", 37.502, "해당 회원을 선택하세요.", "홍길동", "조회한 결과가 없습니다.");
    }

    @Test
    public void searchNeedsAtLeastTwoLetters() throws Exception {
        AroundMap around = open();
        // A blank entry and a one-letter entry are each refused with a different toast.
        search(around, 0, " ");
        waitForToast("검색어를 입력하세요.");
        search(around, 0, "부");
        waitForToast("최소 2자이상 입력하세요.");
    }

    @Test
    public void longPressMovesTheSearchCentre() throws Exception {
        AroundMap around = open();
        // A long press recentres the circle and the lookup on the pressed point. At 37.508 only
        // NEAR lies within 500 m, so ALONE (890 m) and SHARED (667 m) vanish.
        around.map.mapLongClickListener.onMapLongClick(new LatLng(37.508, 127.0));
        waitFor(() -> titles(around.map).contains(NEAR));
        assertEquals(37.508, circleCenter(around.map).latitude, 0);
        assertEquals(new HashSet<>(Arrays.asList(null, NEAR)), titles(around.map));
    }

    @Test
    public void infoWindowsOpenMembers() throws Exception {
        AroundMap around = open();
        GoogleMap map = around.map;
        // The own-position marker only shows a toast.
        map.infoWindowClickListener.onInfoWindowClick(marker(map, null));
        assertEquals("현재 위치입니다.", ShadowToast.getTextOfLatestToast());

        map.infoWindowClickListener.onInfoWindowClick(marker(map, ALONE));
        // A lone member's window starts a screen with that member's id as MIDX.
        assertEquals("201", shadowOf(around).getNextStartedActivity().getStringExtra("MIDX"));

        // the shared spot's window lists every name and phone as it is, though they hold the count's digit
        View window = map.infoWindowAdapter.getInfoWindow(marker(map, SHARED));
        assertEquals("다라물산(이영희)\n  Tel:010-2\n마바전자(박민준)\n  Tel:010-3",
                ((TextView) window.findViewById(R.id.content)).getText().toString());
        map.infoWindowClickListener.onInfoWindowClick(marker(map, SHARED));
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("회원을 선택하세요.", shadowOf(choice).getTitle());
        // Item 1 is the second listed member, id 203.
        shadowOf(choice).clickOnItem(1);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(around).peekNextStartedActivity() != null);
        Intent member = shadowOf(around).getNextStartedActivity();
        assertEquals(MemberInfo.class.getName(), member.getComponent().getClassName());
        assertEquals("203", member.getStringExtra("MIDX"));

        // a late pick among three at one spot, then OK on the pair takes the pair's first
        map.mapLongClickListener.onMapLongClick(new LatLng(33.0, 126.0));
        // Two markers: the untitled pressed point and the three members who share it, which the
        // test reaches as the second marker.
        waitFor(() -> map.markers.size() == 2);
        map.infoWindowClickListener.onInfoWindowClick(map.markers.get(1));
        choice = ShadowAlertDialog.getLatestAlertDialog();
        // Item 2 is the third member, id 210.
        shadowOf(choice).clickOnItem(2);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("210", shadowOf(around).getNextStartedActivity().getStringExtra("MIDX"));
        map.mapLongClickListener.onMapLongClick(new LatLng(37.5, 127.0));
        waitFor(() -> map.markers.size() == 3);
        map.infoWindowClickListener.onInfoWindowClick(marker(map, SHARED));
        // OK with no pick takes the first listed member, id 202.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("202", shadowOf(around).getNextStartedActivity().getStringExtra("MIDX"));
    }

    @Test
    public void worldMapShowsEveryMemberOfTheList() throws Exception {
        final AroundMapWorld world = Robolectric.buildActivity(AroundMapWorld.class).setup().get();
        // The world map shows all nine members whose leading field is 1, one marker each even
        // where spots are shared, each titled name(company).
        waitFor(() -> world.map != null && world.map.markers.size() == 9);
        assertTrue(titles(world.map).contains("한지민(사아건설)"));
        world.map.infoWindowClickListener.onInfoWindowClick(marker(world.map, "한지민(사아건설)"));
        Intent member = shadowOf(world).getNextStartedActivity();
        assertEquals(MemberInfo.class.getName(), member.getComponent().getClassName());
        assertEquals("205", member.getStringExtra("MIDX"));

        // a list of one member shows that one
        TestSupport.serve(TestSupport.data(new String[]{"1,211,홍길동,단일상사,010-11,36.0,128.0"}, new String[0]));
        final AroundMapWorld single = Robolectric.buildActivity(AroundMapWorld.class).setup().get();
        // A list holding a single member still yields that one marker.
        waitFor(() -> single.map != null && single.map.markers.size() == 1);
    }

    @Test
    public void memberInfoLoadsTheMemberPage() {
        MemberInfo info = Robolectric.buildActivity(MemberInfo.class, new Intent(app(), MemberInfo.class).putExtra("MIDX", "201")).setup().get();
        // The page address carries the MIDX extra unchanged, together with cbidx 1.
        assertEquals("https://app.alumni-portal.example/?cbidx=1&go=memInfo&MIDX=201", shadowOf(info.webView).getLastLoadedUrl());
    }
}
