/*
 * Static helpers the screens share, with no state of their own apart from what they write out:
 * string values kept in one preferences file, views drawn to bitmaps, the bundled cardio MET table
 * parsed into CardioData and also stored on the application object, shown meal names mapped to
 * fixed keys, and list heights sized for lists inside scroll views.
 */
package com.norrato.android.myfuelup.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.norrato.android.myfuelup.MyFuelUpApplication;
import com.norrato.android.myfuelup.R;
import com.norrato.android.myfuelup.model.CardioData;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers shared by the screens: preferences, links, images and bundled data.
 */
public final class FunctionUtils {

	private static final String PREFERENCE_NAME = "MyFuelUp";
	private static final String[] MEAL_TYPES = { "breakfast", "brunch", "lunch", "snack", "dinner", "prebed",
			"preworkout", "postworkout" };

	private FunctionUtils() {
	}

	public static String loadPrefValue(Context context, String key) {
		// A missing key gives "" rather than null, so callers test for emptiness.
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void savePrefValue(Context context, String key, String value) {
		// commit() writes to disk synchronously on the calling thread; its result is not checked.
		context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static void openUrl(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static Bitmap exportViewToBitmap(View view) {
		// The view must already be laid out: a width or height of 0 makes createBitmap throw
		// IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	public static String getSavedImageDirectory(Context context) {
		// Ends in a slash so a file name can be appended directly; the directory is not created
		// here.
		return Environment.getExternalStorageDirectory() + "/savedImage/";
	}

	public static boolean isImageExisted(String path) {
		return new File(path).exists();
	}

	/**
	 * Reads the bundled table of cardio activities (category, activity, MET per line).
	 */
	public static List<CardioData> loadListCardio(Context context) {
		List<CardioData> result = new ArrayList<CardioData>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources()
					.openRawResource(R.raw.cardio_met), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] fields = line.split(",");
				// Only lines that split into exactly three fields are kept, so a name containing a
				// comma gives four fields and that line is dropped; a third field that is not a
				// number throws NumberFormatException out of this method.
				if (fields.length == 3) {
					result.add(new CardioData(fields[0].trim(), fields[1].trim(), Float.parseFloat(fields[2].trim())));
				}
			}
			reader.close();
		} catch (IOException e) {
			Log.e("FunctionUtils", "Cannot read the cardio table", e);
		}
		// The list is stored even after a read error, so the cached list may be partial or empty,
		// and it replaces any earlier one.
		MyFuelUpApplication.listCardioDatas = result;
		return result;
	}

	/**
	 * The meal type key of a meal's shown name, e.g. "Pre-Workout" gives "preworkout". Other names
	 * are returned as they are.
	 */
	public static String convertToRealMealName(String mealName) {
		// Letters are kept and lower-cased, so "Pre-Workout" becomes "preworkout" and matches;
		// "Late Snack" becomes "latesnack", finds no match, and is returned unchanged. A null name
		// throws.
		String key = mealName.replaceAll("[^A-Za-z]", "").toLowerCase();
		for (String type : MEAL_TYPES) {
			if (type.equals(key)) {
				return type;
			}
		}
		return mealName;
	}

	/**
	 * Makes a list inside a scroll view as tall as all its rows.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		// Rows are measured against the list's current width, which is 0 before layout.
		int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Passing null as the convertView makes the adapter build a fresh view for every row.
			View item = adapter.getView(i, null, listView);
			item.measure(width, View.MeasureSpec.UNSPECIFIED);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers fall only between rows: three rows of 50 px with a 2 px divider give 150 + 2 ×
		// 2 = 154; an empty adapter gives 0.
		params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}
