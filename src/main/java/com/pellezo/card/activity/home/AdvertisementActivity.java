package com.pellezo.card.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.pellezo.card.fragment.advertisement.AdvertisementFragment;
import com.pellezo.card.model.advertisement.AdBean;

import java.util.List;

/**
 * Shows a splash ad full-screen through AdvertisementFragment, which leads on to login or home.
 */
public class AdvertisementActivity extends FragmentActivity {

	/**
	 * Opens the first ad of list. Returns false, opening nothing, when there is no ad to show.
	 */
	public static boolean open(Context context, List<AdBean> list) {
		if (list == null || list.isEmpty() || list.get(0) == null) {
			return false;
		}
		Intent intent = new Intent(context, AdvertisementActivity.class);
		intent.putExtra("info", list.get(0));
		context.startActivity(intent);
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			AdvertisementFragment fragment = new AdvertisementFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("info", getIntent().getSerializableExtra("info"));
			fragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}
}
