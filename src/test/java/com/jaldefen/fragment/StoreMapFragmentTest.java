/*
 * Tests the stores tab, with the device location at 31.2304, 121.4737: the tab's map, the
 * per-store map screen and the store picture page. NEAREST_FIRST is the expected marker order, by
 * distance from that point. markerNames waits for the markers and must run before anything reads
 * the info window.
 */
package com.jaldefen.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.cm.jaldefen.R;
import com.jaldefen.Steps;
import com.jaldefen.activity.MainActivity;
import com.jaldefen.activity.StoreBigPicActivity;
import com.jaldefen.activity.StoreMapActivity;
import com.jaldefen.model.StoreInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apphost.AppHost;

/** The stores tab, its map and a store row's map and picture, with the fix 31.2304, 121.4737. */
@RunWith(RobolectricTestRunner.class)
public class StoreMapFragmentTest {
	/**
	 * Its size is also the number of markers the map must hold.
	 */
	private static final List<String> NEAREST_FIRST = Arrays.asList("人民广场店", "南京路店", "陆家嘴店",
			"静安寺店", "徐家汇店", "五角场店", "七宝店");
	private AppHost host;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		main = Steps.start(host);
		main.findViewById(R.id.radio_3).performClick();
		assertTrue(host.runUntil(() -> main.findViewById(R.id.store_list) != null, 10000, false));
	}

	/** Waits until the map has the store markers and returns the names their taps show. */
	private List<String> markerNames(BaiduMap map) throws Exception {
		// Clicking the last index throws until every marker exists, so the wait ends only when all
		// seven are on the map.
		assertTrue(host.runUntil(() -> {
			try {
				map.performMarkerClick(NEAREST_FIRST.size() - 1);
				return true;
			} catch (IndexOutOfBoundsException notYet) {
				return false;
			}
		}, 10000, false));
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < NEAREST_FIRST.size(); i++) {
			// Tapping marker i shows its info window, and the name is read from it. The window
			// left open at the end belongs to the last, farthest store.
			map.performMarkerClick(i);
			names.add(((TextView) map.getShownInfoWindow().getView()
					.findViewById(R.id.store_map_overflow_name)).getText().toString());
		}
		return names;
	}

	@Test
	public void theMapShowsTheFixAndAMarkerPerStoreNearestFirst() throws Exception {
		main.findViewById(1).performClick(); // the title's map button
		// Gives the switch from list to map time to run before the map view is looked up.
		host.runUntil(() -> false, 300, false);
		BaiduMap map = ((MapView) main.findViewById(R.id.store_map_bmapView)).getMap();
		assertTrue(host.runUntil(() -> map.getMyLocation() != null, 10000, false));
		assertEquals(31.2304, map.getMyLocation().latitude, 1e-9);
		assertEquals(121.4737, map.getMyLocation().longitude, 1e-9);

		assertEquals(NEAREST_FIRST, markerNames(map));
		// This is the phone of the last store tapped in markerNames.
		assertEquals("021-61230077", ((TextView) map.getShownInfoWindow().getView()
				.findViewById(R.id.store_map_overflow_phone)).getText().toString());
		// Tapping the open info window closes it.
		map.getShownInfoWindow().performClick();
		assertNull(map.getShownInfoWindow());
	}

	private StoreInfo firstStore() throws Exception {
		ListView stores = (ListView) main.findViewById(R.id.store_list);
		assertTrue(host.runUntil(() -> stores.getChildCount() > 0, 10000, false));
		return (StoreInfo) stores.getItemAtPosition(0);
	}

	@Test
	public void aStoreRowsMapOpensOnThatStoreAndNavigatesFromTheFix() throws Exception {
		StoreInfo store = firstStore();
		ListView stores = (ListView) main.findViewById(R.id.store_list);
		StoreMapActivity screen = host.open(stores.getChildAt(0).findViewById(R.id.store_localtion),
				StoreMapActivity.class);
		BaiduMap map = ((MapView) screen.findViewById(R.id.store_map_bmapView)).getMap();
		markerNames(map);
		// The screen centres on the row's store, so that store's lat and lng strings, once parsed,
		// must equal the centre.
		LatLng here = map.getCenter();
		assertEquals(Double.parseDouble(store.getLat()), here.latitude, 1e-9);
		assertEquals(Double.parseDouble(store.getLng()), here.longitude, 1e-9);

		screen.findViewById(1).performClick(); // 导航
		// Navigation starts at the device location and ends at the same store.
		assertEquals(31.2304, BaiduMapNavigation.lastAsked.startPoint.latitude, 1e-9);
		assertEquals(Double.parseDouble(store.getLat()), BaiduMapNavigation.lastAsked.endPoint.latitude, 1e-9);
		assertEquals(Double.parseDouble(store.getLng()), BaiduMapNavigation.lastAsked.endPoint.longitude, 1e-9);
	}

	@Test
	public void aStoreRowsPictureOpensTheStorePage() throws Exception {
		StoreInfo store = firstStore();
		ListView stores = (ListView) main.findViewById(R.id.store_list);
		StoreBigPicActivity picture = host.open(stores.getChildAt(0).findViewById(R.id.store_image),
				StoreBigPicActivity.class);
		// The page loads a URL built from the store's image path and its URL-encoded name,
		// followed by from=1.
		assertEquals("http://app.example/wap2/store/storepic?imgPath=upload/store/3.jpg&name="
				+ Uri.encode(store.getShopName()) + "&from=1",
				shadowOf((android.webkit.WebView) picture.findViewById(R.id.pic_webView)).getLastLoadedUrl());
	}
}
