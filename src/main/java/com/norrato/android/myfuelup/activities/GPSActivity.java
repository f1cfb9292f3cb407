/*
 * Shows restaurants near the device's last known position and returns the tapped one's name to the
 * caller. setupView wires the buttons, takes the first cached location any provider has, and asks
 * the server for restaurants within the default radius. RestaurantHandler fills restaurants and
 * the list from the reply. A list click reads restaurants by position, which lines up because the
 * rows are built from that list in the same order. Cancel finishes without setting a result.
 */
package com.norrato.android.myfuelup.activities;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.norrato.android.myfuelup.R;
import com.norrato.android.myfuelup.constants.AppConstants;
import com.norrato.android.myfuelup.model.Restaurant;
import com.norrato.android.myfuelup.model.RestaurantList;
import com.norrato.android.myfuelup.services.RestClientService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Lists the restaurants near the device and returns the name of the one picked
 * (extra AppConstants.RESTAURANT_NAME).
 */
public class GPSActivity extends BaseActivity {

    /**
     * Tried in this order: GPS, then network, then passive. The first provider with a cached fix
     * wins.
     */
    private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER,
            LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER };

    private TextView lblMessage;
    private ListView listRestaurant;
    /**
     * This is set only by a reply. The item click indexes into it, which works because list rows
     * exist only after it has been filled.
     */
    private List<Restaurant> restaurants;

    @Override
    protected void setupView() {
        setContentView(R.layout.gps);

        lblMessage = (TextView) findViewById(R.id.lblMessage);
        listRestaurant = (ListView) findViewById(R.id.listRestaurant);

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listRestaurant.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra(AppConstants.RESTAURANT_NAME,
                        restaurants.get(position).getName()));
                finish();
            }
        });

        // Only the cached last fix is used and no new location request is made, so the message
        // shows when no provider has one.
        Location location = getLastLocation();
        if (location == null) {
            lblMessage.setText("Your location is not available.");
        } else {
            // Latitude, longitude and radius are all sent as strings, and the reply goes to
            // RestaurantHandler.
            RestClientService.findRestaurants(this, String.valueOf(location.getLatitude()),
                    String.valueOf(location.getLongitude()), String.valueOf(AppConstants.DEFAULT_RADIUS),
                    new RestaurantHandler());
        }
    }

    private Location getLastLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        for (String provider : PROVIDERS) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                return location;
            }
        }
        return null;
    }

    private class RestaurantHandler extends JsonHttpResponseHandler {

        @Override
        public void onFinish() {
            super.onFinish();
            // onFinish runs after both success and failure, so the dialog closes either way. It is
            // dismissed only while it is showing.
            if (progDlg != null && progDlg.isShowing()) {
                progDlg.dismiss();
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            progDlg.show();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            // A failed request shows the same message as an empty reply.
            lblMessage.setText("No restaurants found nearby.");
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            // Gson maps the reply onto RestaurantList. A null or empty data list leaves the list
            // unset and shows the message.
            restaurants = new Gson().fromJson(response.toString(), RestaurantList.class).getData();
            if (restaurants == null || restaurants.isEmpty()) {
                lblMessage.setText("No restaurants found nearby.");
                return;
            }
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            for (Restaurant restaurant : restaurants) {
                Map<String, String> row = new HashMap<String, String>();
                // The distance is multiplied by DISTANCE_FACTOR_MET_TO_MI and shown to one decimal
                // with US formatting, so the decimal mark is a dot whatever the device locale. For
                // example, a product of 1.26 shows as "Name (1.3 mi)".
                row.put("name", String.format(Locale.US, "%s (%.1f mi)", restaurant.getName(),
                        restaurant.getDistance() * AppConstants.DISTANCE_FACTOR_MET_TO_MI));
                row.put("address", restaurant.getAddress());
                rows.add(row);
            }
            // simple_list_item_2 puts the "name" value on the first line and the "address" value
            // on the second.
            listRestaurant.setAdapter(new SimpleAdapter(GPSActivity.this, rows,
                    android.R.layout.simple_list_item_2, new String[] { "name", "address" },
                    new int[] { android.R.id.text1, android.R.id.text2 }));
        }
    }
}
