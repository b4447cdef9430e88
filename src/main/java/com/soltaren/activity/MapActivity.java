/*
 * Location picker. The map starts at the "lati"/"long" extras, and each time the camera stops,
 * onCameraChangeFinish sends a reverse-geocode query. Its answer, in onRegeocodeSearched, replaces
 * the centre address, its coordinates, the city code and the nearby POI list shown by the adapter.
 * Tapping a row stores that row's coordinates and opens DetailLocationActivity. When that screen
 * comes back with result code 100, onActivityResult returns the detailed address, the stored
 * coordinates as text and the last city code under the result code from the "result" extra, then
 * finishes.
 */
package com.soltaren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.soltaren.R;
import com.soltaren.adapter.MapAdapter;
import com.soltaren.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图选点：地图中心的地址是列表第一行，附近的地点是其余行；拖动地图重新查询。
 * 选中一行后到 DetailLocationActivity 补充描述，返回 "result"、"lati"、"longti"、"cityCode"。
 */
public class MapActivity extends BaseActivity implements AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener {

	private MapView mapView;
	private AMap aMap;
	private ListView soltaren_map_list;
	private MapAdapter adapter;
	private GeocodeSearch geocoderSearch;
	private List<PoiItem> poiItems = new ArrayList<PoiItem>();
	private String currentAddr;// 地图中心的地址
	private double lati, longti;// 第一行地址的经纬度
	private String cityCode;
	private double chosenLati, chosenLongti;// 选中的那一行的经纬度
	private int resultType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mapView is only set after super.onCreate, whose initUI call looks it up, so this
		// forwarding must come after that call.
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		Intent intent = getIntent();
		lati = intent.getDoubleExtra("lati", 0);
		longti = intent.getDoubleExtra("long", 0);
		// The result code the caller asked for, used later in setResult; 105 when none was given.
		resultType = intent.getIntExtra("result", 105);
		// 查到地址之前先显示传进来的地址
		currentAddr = intent.getStringExtra("addr");

		adapter = new MapAdapter(this);
		// Without a starting address the adapter gets no data until the first query answers.
		if (currentAddr != null) {
			adapter.setCurrentLocation(currentAddr);
			adapter.setData(poiItems);
		}
		soltaren_map_list.setAdapter(adapter);

		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);

		aMap = mapView.getMap();
		aMap.moveCamera(CameraUpdateFactory.zoomBy(8));
		// The listener is set after the zoom and before the move to the start point, so it is the
		// move that leads to the first query.
		aMap.setOnCameraChangeListener(this);
		// 移到传进来的位置，停下后查询地址
		aMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lati, longti)));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	protected void initData() {
		super.initData();
	}

	@Override
	protected void initListener() {
		super.initListener();
		soltaren_map_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String addres;
				// Row 0 is the centre address and row n is poiItems entry n-1; for example,
				// tapping row 3 uses poiItems.get(2). This holds because onRegeocodeSearched hands
				// the same list to both the field and the adapter.
				if (position == 0) {
					addres = currentAddr;
					chosenLati = lati;
					chosenLongti = longti;
				} else {
					PoiItem poiItem = poiItems.get(position - 1);
					addres = poiItem.getCityName() + poiItem.getAdName() + poiItem.getSnippet();
					chosenLati = poiItem.getLatLonPoint().getLatitude();
					chosenLongti = poiItem.getLatLonPoint().getLongitude();
				}
				startActivityForResult(new Intent(MapActivity.this, DetailLocationActivity.class).putExtra("addres", addres), 100);
			}
		});
	}

	@Override
	protected void initUI() {
		super.initUI();
		setCenterView(R.layout.activity_map);
		setTopText("选择位置");
		mapView = (MapView) findViewById(R.id.soltaren_main_map);
		soltaren_map_list = (ListView) findViewById(R.id.soltaren_map_list);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 100 from the detail screen completes the pick; any other result keeps
		// this screen open. Coordinates go out as text, so the double 39.9 becomes "39.9".
		// cityCode is null if no query has succeeded yet.
		if (100 == resultCode) {
			Intent intent = new Intent();
			intent.putExtra("result", data.getStringExtra("result"));
			intent.putExtra("lati", chosenLati + "");
			intent.putExtra("longti", chosenLongti + "");
			intent.putExtra("cityCode", cityCode);
			setResult(resultType, intent);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {

	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		// 查询地图中心的地址
		RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(cameraPosition.target.latitude,
				cameraPosition.target.longitude), 200, GeocodeSearch.AMAP);
		// The query asks about the camera target with a radius of 200 in AMap coordinates. Its
		// answer arrives later in onRegeocodeSearched.
		geocoderSearch.getFromLocationAsyn(query);
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {

	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// rCode 0 with a formatted address updates everything, and 27 gets its own network
		// message. Any other code, or an empty result, shows the general failure toast and leaves
		// the previous address and list in place.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				currentAddr = result.getRegeocodeAddress().getFormatAddress();
				// The coordinates come from the query point, that is the map centre, so row 0
				// pairs the address with where the map stopped.
				lati = result.getRegeocodeQuery().getPoint().getLatitude();
				longti = result.getRegeocodeQuery().getPoint().getLongitude();
				cityCode = result.getRegeocodeAddress().getCityCode();
				poiItems = result.getRegeocodeAddress().getPois();
				adapter.setCurrentLocation(currentAddr);
				adapter.setData(poiItems);
				adapter.notifyDataSetChanged();
			} else {
				ToastUtil.show(MapActivity.this, "无法定位您的位置");
			}
		} else if (rCode == 27) {
			ToastUtil.show(MapActivity.this, "网络不给力，无法定位您的位置");
		} else {
			ToastUtil.show(MapActivity.this, "无法定位您的位置");
		}
	}
}
