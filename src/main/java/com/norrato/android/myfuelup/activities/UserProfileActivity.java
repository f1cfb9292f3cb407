/*
 * Shows the stored user profile, with its coded fields turned into display names fetched from the
 * server. setupView finds the labels and calls getMappingFields, which on its first call creates
 * an empty FieldMapping and starts the field-description request. When the response arrives,
 * FieldMappingHandler fills the mapping's categories and only then loads the saved profile and
 * writes every label. The label helpers all read that same cached FieldMapping; if the request
 * fails, no label is set and the layout text stays.
 */
package com.norrato.android.myfuelup.activities;

import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.norrato.android.myfuelup.R;
import com.norrato.android.myfuelup.model.FieldMapping;
import com.norrato.android.myfuelup.model.UserProfile;
import com.norrato.android.myfuelup.services.RestClientService;
import com.norrato.android.myfuelup.util.FunctionUtils;
import com.norrato.android.myfuelup.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileActivity extends BaseActivityWithMenu {

    private TextView lblGender;
    private TextView lblHeight;
    private TextView lblWeight;
    private TextView lblAge;
    private TextView lblBodyType;
    private TextView lblMealsDay;
    private TextView lblResistance;
    private TextView lblJobType;
    private TextView lblTrainingTime;
    private TextView lblPrimeryGoal;
    private TextView lblLifestyle;
    private TextView lblOctane;
    private TextView lblAppVersion;
    private TextView lblExpirationDate;
    private TextView lblLastActivityDate;
    private TextView lblSignupDate;
    private TextView lblMethodOfDiscovery;
    private ListView allergiesView;

    /**
     * Created once by getMappingFields; the response handler then fills it in place.
     */
    private FieldMapping mappingFields;


    @Override
    protected void setupView() {
        setContentView(R.layout.user_profile);
        lblGender = (TextView) findViewById(R.id.lblGender);
        lblHeight = (TextView) findViewById(R.id.lblHeight);
        lblWeight = (TextView) findViewById(R.id.lblWeight);
        lblAge = (TextView) findViewById(R.id.lblAge);
        lblBodyType = (TextView) findViewById(R.id.lblBodyType);
        lblMealsDay = (TextView) findViewById(R.id.lblMealsDay);
        lblResistance = (TextView) findViewById(R.id.lblResistance);
        lblJobType = (TextView) findViewById(R.id.lblJobType);
        lblTrainingTime = (TextView) findViewById(R.id.lblTrainingTime);
        lblPrimeryGoal = (TextView) findViewById(R.id.lblPrimeryGoal);
        lblLifestyle = (TextView) findViewById(R.id.lblLifestyle);
        lblOctane = (TextView) findViewById(R.id.lblOctane);
        lblAppVersion = (TextView) findViewById(R.id.lblAppVersion);
        lblExpirationDate = (TextView) findViewById(R.id.lblExpirationDate);
        lblLastActivityDate = (TextView) findViewById(R.id.lblLastActivityDate);
        lblSignupDate = (TextView) findViewById(R.id.lblSignupDate);
        lblMethodOfDiscovery = (TextView) findViewById(R.id.lblMethodOfDiscovery);
        allergiesView = (ListView) findViewById(R.id.allergiesView);

        // Called for its side effect: it starts the request whose success handler fills the
        // screen.
        getMappingFields();
    }

    /**
     * Builds a new map on every call, turning a stored discovery code into display text; a code
     * not listed yields null.
     */
    private Map<String, String> getDiscoveryMethodMap() {
        Map<String, String> discoveryMethodMap  = new HashMap<>();
        discoveryMethodMap.put("bytrainer", "Referred by a Trainer");
        discoveryMethodMap.put("insuranceprogram", "Insurance Program");
        discoveryMethodMap.put("corporatewellnessprogram", "Corporate Wellness Program");
        discoveryMethodMap.put("restaurant", "At a Restaurant");
        discoveryMethodMap.put("friendwordofmouth", "Friend/Word of Mouth");
        discoveryMethodMap.put("websearchengine", "Web Search Engine");
        discoveryMethodMap.put("appstoresearch", "App Store Search");
        discoveryMethodMap.put("webad", "Web Advertisement");
        discoveryMethodMap.put("printad", "Print Advertisement");
        discoveryMethodMap.put("magazine", "News/Magazine Article");
        discoveryMethodMap.put("blogoryoutube", "Blog Post/YouTube Video");
        discoveryMethodMap.put("tbradio", "TV/radio");
        discoveryMethodMap.put("socialmedia", "Social media");
        discoveryMethodMap.put("conventiontradeshow", "Convention/Tradeshow");
        discoveryMethodMap.put("other", "Other");
        return discoveryMethodMap;
    }

    /**
     * Profile labels for codes the mapping lacks come out null, which blanks the view; only empty
     * codes, and allergies the mapping lacks, show "N/A". An unknown discovery method also blanks its label.
     */
    private void buildUpUserProfileInfo(UserProfile userProfile) {
        if (userProfile != null) {
            lblGender.setText(getGender(userProfile.getGender()));
            // Height and weight get fixed inch and pound suffixes, while age and meals per day
            // become text by appending an empty string.
            lblHeight.setText(userProfile.getHeight() + " in.");
            lblWeight.setText(userProfile.getWeight() + " lbs.");
            lblAge.setText(userProfile.getAge() + "");
            lblBodyType.setText(getBodyType(userProfile.getBodyType()));
            lblMealsDay.setText(userProfile.getMealsDay() + "");
            // Resistance, job type, octane, app version and the expiration and signup dates are
            // shown as stored, without any mapping.
            lblResistance.setText(userProfile.getResistance());
            lblJobType.setText(userProfile.getJobType());
            lblTrainingTime.setText(getTrainingTime(userProfile.getTrainingTime()));
            lblPrimeryGoal.setText(getPrimaryFitnessGoal(userProfile.getPrimeryGoal()));
            lblLifestyle.setText(getLifeStyle(userProfile.getLifestyle()));
            lblOctane.setText(userProfile.getOctane());
            lblAppVersion.setText(userProfile.getAppVersion());
            lblExpirationDate.setText(userProfile.getExpirationDate());
            try {
                String originalTime = userProfile.getLastActivityDate();
                // A time, when present, is appended so the combined string matches "yyyy-MM-dd
                // hh:mm:ss a" in convertToCurrentTime. Without a time, parsing fails when a server zone
                // is set and the label keeps its layout text.
                if (userProfile.getLastActivityTime() != null && !userProfile.getLastActivityTime().equals("")) {
                    originalTime = originalTime + " " + userProfile.getLastActivityTime();
                }
                lblLastActivityDate.setText(convertToCurrentTime(originalTime, userProfile.getServerTimeZone()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            lblSignupDate.setText(userProfile.getSignupDate());
            // An empty or missing discovery code leaves this label untouched instead of setting it
            // to null.
            if (StringUtils.isNotEmpty(userProfile.getDiscoveryMethod())) {
                lblMethodOfDiscovery.setText(getDiscoveryMethodMap().get(userProfile.getDiscoveryMethod()));
            }

            // With no allergies the adapter is never set, so the list shows no rows.
            if (userProfile.getAllergies() != null && !userProfile.getAllergies().isEmpty()) {
                List<String> allergies = new ArrayList<>();
                for (String allergyCode: userProfile.getAllergies()) {
                    String allergyName = getAllergies(allergyCode);
                    allergies.add(allergyName != null ? allergyName : "N/A");
                }
                // Each row uses the user_profile_item layout. ArrayAdapter given only a layout id
                // expects that layout's root to be a TextView.
                ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.user_profile_item, allergies);
                allergiesView.setAdapter(adapter);
                FunctionUtils.setListViewHeightBasedOnChildren(allergiesView);
            }
        }
    }

    /**
     * Reinterprets a server-zone timestamp and returns only the date in the device zone. For
     * example, "2020-01-01 11:30:00 PM" in a zone two hours behind the device becomes
     * "2020-01-02". With no zone given, the input is returned unchanged. The pattern is 12-hour
     * with an English AM/PM marker, parsed in the US locale.
     */
    private String convertToCurrentTime(String originalTime, String originalTimeZone) throws ParseException {

        if (originalTimeZone != null) {
            // TimeZone.getTimeZone falls back to GMT for an ID it does not recognise, so an
            // unknown server zone is read as GMT rather than causing an error.
            SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.US);
            sourceFormat.setTimeZone(TimeZone.getTimeZone(originalTimeZone));
            Date parsed = sourceFormat.parse(originalTime);

            TimeZone tz = TimeZone.getDefault();
            // The output uses the device's default locale and keeps only the date, so the time of
            // day is dropped after the shift between zones.
            SimpleDateFormat destFormat = new SimpleDateFormat("yyyy-MM-dd");
            destFormat.setTimeZone(tz);

            originalTime = destFormat.format(parsed);
        }
        return originalTime;
    }

    private String getGender(String originalGender) {
        // Unlike the helpers below there is no empty check, so an empty or null gender code is
        // looked up directly instead of becoming N/A.
        return getMappingFields().getGender().get(originalGender);
    }

    private String getBodyType(String originalBodyType) {
        // An empty or null code gives N/A without touching the mapping; otherwise the lookup
        // result, possibly null, is returned. The next four helpers follow the same rule.
        return StringUtils.isNotEmpty(originalBodyType) ? getMappingFields().getBodyType().get(originalBodyType) : "N/A";
    }

    private String getPrimaryFitnessGoal(String originalValue) {
        return StringUtils.isNotEmpty(originalValue) ? getMappingFields().getFitnessGoal().get(originalValue) : "N/A";
    }

    private String getTrainingTime(String originalValue) {
        return StringUtils.isNotEmpty(originalValue) ? getMappingFields().getTrainingTime().get(originalValue) : "N/A";
    }

    private String getLifeStyle(String originalValue) {
        return StringUtils.isNotEmpty(originalValue) ? getMappingFields().getLifeStyle().get(originalValue) : "N/A";
    }

    private String getAllergies(String originalValue) {
        return StringUtils.isNotEmpty(originalValue) ? getMappingFields().getAllergies().get(originalValue) : "N/A";
    }


    /**
     * The first call creates an empty mapping and starts the request. Later calls return the same
     * object without a new request, so a failed load is not retried while this activity lives.
     */
    public FieldMapping getMappingFields() {
        if (mappingFields == null) {
            mappingFields = new FieldMapping();
            FieldMappingHandler responseHandler = new FieldMappingHandler();
            // Asynchronous: the mapping is still empty when this returns and is filled later in
            // FieldMappingHandler.onSuccess.
            RestClientService.getFieldDescription(responseHandler);
        }
        return mappingFields;
    }

    /**
     * Receives the field-description response; onStart shows progDlg and onFinish dismisses it,
     * around the whole request.
     */
    private class FieldMappingHandler extends JsonHttpResponseHandler {
        @Override
        public void onFinish() {
            super.onFinish();
            if (progDlg != null && progDlg.isShowing()) progDlg.dismiss();
        }

        @Override
        public void onStart() {
            super.onStart();
            progDlg.show();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            // A failure only delegates, so the profile labels are never filled; onFinish still
            // closes the progress dialog.
            super.onFailure(statusCode, headers, throwable, errorResponse);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            // Only known keys are copied; others are ignored. A key whose value is not an object
            // is logged and left unset, so that category keeps its empty map and its labels come out null.
            for (Iterator<String> iter = response.keys(); iter.hasNext(); ) {
                String key = iter.next();
                try {
                    // Keys are matched case-sensitively, and each recognised key replaces that
                    // category's map in mappingFields.
                    switch (key) {
                        case "gender":
                            mappingFields.setGender(convertToMap(response.getJSONObject(key)));
                            break;
                        case "bodyType":
                            mappingFields.setBodyType(convertToMap(response.getJSONObject(key)));
                            break;
                        case "trainingTime":
                            mappingFields.setTrainingTime(convertToMap(response.getJSONObject(key)));
                            break;
                        case "fitnessGoal":
                            mappingFields.setFitnessGoal(convertToMap(response.getJSONObject(key)));
                            break;
                        case "allergies":
                            mappingFields.setAllergies(convertToMap(response.getJSONObject(key)));
                            break;
                        case "lifeStyle":
                            mappingFields.setLifeStyle(convertToMap(response.getJSONObject(key)));
                            break;
                    }
                } catch (JSONException e) {
                    Log.e("Parse field mapping", "error with key " + key);
                    e.printStackTrace();
                }
            }

            // The profile is read only after every category in the response has been handled, so
            // the label helpers see the filled mapping.
            UserProfile userProfile = LoginWithEmailActivity.getUserProfile(UserProfileActivity.this);
            buildUpUserProfileInfo(userProfile);
        }

        /**
         * Copies each key of a category object as a code-to-name entry. getString turns non-string
         * values such as numbers into text, and a value that cannot be read is stored as an empty
         * string, so its label shows blank rather than null.
         */
        private Map<String, String> convertToMap(JSONObject jsonObject) {
            Map<String, String> result = new HashMap<String, String>();
            for (Iterator<String> iter = jsonObject.keys(); iter.hasNext(); ) {
                String key = iter.next();
                try {
                    result.put(key, jsonObject.getString(key));
                } catch (JSONException e) {
                    result.put(key, "");
                    e.printStackTrace();
                }
            }
            return result;
        }
    }
}
