/*
 * Shows a map and geocodes the address handed in through the launching intent's "address" extra.
 * The MKSearch is bound to the application's shared map manager and reports back to a
 * GeocodeListener, which only speaks up when the lookup fails. The lifecycle callbacks forward to
 * the MapView, and destroy releases both the map and the search.
 */
package com.pellezo.card.baidumap;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.pellezo.card.R;
import com.pellezo.card.app.JwApplication;

public class BaiduMapGeoActivity extends Activity {

	MapView mapView = null;
	MKSearch search = null;
	private String address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapbaiduview);

		mapView = (MapView) this.findViewById(R.id.bmapView);
		mapView.getController().enableClick(true); // 允许点击
		mapView.getController().setZoom(16f); // 缩放级别

		// The launching intent must carry extras; a missing "address" leaves the field null and
		// the region below stays empty.
		Bundle extras = new Bundle();
		extras = this.getIntent().getExtras();
		address = extras.getString("address");

		search = new MKSearch();
		search.init(JwApplication.mapManager,
				new GeocodeListener(this));

		String region = "";
		// The first two characters become the region only for addresses longer than four
		// characters; a six-character address yields its first two, while a four-character or null
		// one geocodes with an empty region.
		if (address != null && address.length() > 4) {
			region = address.substring(0, 2);
		}
		search.geocode(address, region);
	}
	
	
	public void onClick(View view) {
		int id = view.getId();
		// Only the back control is handled; any other id passes through with no effect.
		switch (id) {
		case R.id.map_back:
			finish();
			break;
		
		}

	}
	
	@Override 
protected void onPause() { 
mapView.onPause(); 
super.onPause(); 
} 
@Override 
protected void onResume() { 
mapView.onResume(); 
super.onResume(); 
} 
@Override 
protected void onDestroy() { 
mapView.destroy(); 
	search.destory();
super.onDestroy(); 
} 
@Override 
protected void onSaveInstanceState(Bundle outState) { 
super.onSaveInstanceState(outState); 
mapView.onSaveInstanceState(outState); 
} 
@Override 
protected void onRestoreInstanceState(Bundle savedInstanceState) { 
super.onRestoreInstanceState(savedInstanceState); 
mapView.onRestoreInstanceState(savedInstanceState); 
}

	/** The address could not be found on the map: says so. */
	static class GeocodeListener implements MKSearchListener {
		private final BaiduMapGeoActivity activity;

		GeocodeListener(BaiduMapGeoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onGetAddrResult(MKAddrInfo result, int error) {
			// A non-zero error code or a null result counts as not found, and the toast text is
			// formatted with the activity's address.
			if (error != 0 || result == null) {
				Toast.makeText(activity, activity.getString(R.string.map_address_not_found, activity.address),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
