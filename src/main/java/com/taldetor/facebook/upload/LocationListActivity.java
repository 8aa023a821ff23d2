/*
 * Takes the newest last known fix among the enabled providers and turns it into place names
 * through the Geocoder, plus its coordinates. CommonPhraseListActivity.showTexts then returns the
 * one tapped. A failed or empty lookup only drops the place names, so once a fix exists the list
 * always holds at least the coordinates.
 */
package com.taldetor.facebook.upload;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.taldetor.android.L;
import com.taldetor.facebook.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists texts made from the last known location (its place through the Geocoder, and its
 * coordinates). The one picked is returned with RESULT_OK in the "text" extra. Without any known
 * location it shows msg_location_disabled and finishes.
 */
public class LocationListActivity extends Activity {

	public static final String TAG = "LocationListActivity - ";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fb_select_location_based_text);

		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		// getProviders(true) gives only enabled providers; a provider without a fix is skipped,
		// and the fix with the later getTime wins.
		for (String provider : locationManager.getProviders(true)) {
			Location last = locationManager.getLastKnownLocation(provider);
			if (last != null && (location == null || last.getTime() > location.getTime()))
				location = last;
		}
		if (location == null) {
			Toast.makeText(this, getString(R.string.msg_location_disabled), Toast.LENGTH_LONG).show();
			// Finishing without setResult leaves RESULT_CANCELED for the caller; the return keeps
			// the list from being built.
			finish();
			return;
		}

		List<String> texts = new ArrayList<String>();
		try {
			// A synchronous lookup on this thread that asks for at most one address.
			List<Address> addresses = new Geocoder(this).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty()) {
				Address address = addresses.get(0);
				if (address.getLocality() != null) {
					texts.add("Greetings from " + address.getLocality());
					texts.add(address.getLocality() + ", " + address.getCountryName());
				}
				if (address.getMaxAddressLineIndex() >= 0)
					texts.add(address.getAddressLine(0));
			}
		} catch (IOException e) {
			L.d(TAG, "Geocoder failed: " + e.getMessage());
		}
		// Locale.US keeps a dot as the decimal separator on every device; 48.85661, 2.35222
		// becomes "48.8566, 2.3522".
		texts.add(String.format(Locale.US, "%.4f, %.4f", location.getLatitude(), location.getLongitude()));

		CommonPhraseListActivity.showTexts(this, R.id.locationListId, texts.toArray(new String[texts.size()]));
	}
}
