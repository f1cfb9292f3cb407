/*
 * Shows the photo and note for one meal on one day, lets the user take or pick a photo, remove it,
 * share it to Facebook or Twitter, and save. setupView reads the intent extras, builds the image
 * file name from the date string and meal title, and shows the stored picture when that file
 * exists; initAction wires every button. Camera and gallery results come back through
 * onActivityResult, which sets selectedBitmap and swaps the camera placeholder for the selected
 * view. Save writes or deletes the image file, then buildTrackingToSubmit turns the intent data
 * and the static imagePath, note, title and deleteImage into a request, sent as a new submit or an
 * update.
 */
package com.norrato.android.myfuelup.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.norrato.android.myfuelup.R;
import com.norrato.android.myfuelup.model.TrackingDailyStats;
import com.norrato.android.myfuelup.model.TrackingData;
import com.norrato.android.myfuelup.model.TrackingDataContent;
import com.norrato.android.myfuelup.model.TrackingDataDailyAction;
import com.norrato.android.myfuelup.model.TrackingDataSubmit;
import com.norrato.android.myfuelup.services.RestClientService;
import com.norrato.android.myfuelup.util.AlertHelper;
import com.norrato.android.myfuelup.util.DateUtils;
import com.norrato.android.myfuelup.util.FunctionUtils;
import com.norrato.android.myfuelup.util.StringUtils;
import com.norrato.android.myfuelup.util.TrackingDataSubmitHandler;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Photo;
import com.sromku.simple.fb.entities.Privacy;
import com.sromku.simple.fb.listeners.OnPublishListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CaptureActivity extends BaseActivity {

	/**
	 * Intent extra keys read in setupView; a caller must put its extras under these exact strings.
	 */
	public static final String IMAGE_PATH = "imagePath";
	public static final String NOTE = "note";
	public static final String MEAL_NAME = "mealName";
	public static final String LIST_MEAL_NAME = "listMeanName";
	public static final String TRACKING_DATA = "selectedTrackingData";
	public static final String IS_NEW_DATA = "isNewData";
	public static final String SELECTED_DATE = "selectedDate";

	/**
	 * Static, so these values outlive the instance; buildTrackingToSubmit attaches note and
	 * imagePath only to the meal whose name matches title, and onBackPressed and onDestroy reset
	 * them.
	 */
	public static String imagePath = "";
	public static String note = "";
	public static String title = "";
	/**
	 * Set by a save without a photo and cleared by a save with one, so only a save that removes
	 * the photo carries the delete flag.
	 */
	public static String deleteImage = "";
	/**
	 * The date string, then the title, then a fixed suffix, so each day and meal pair has its own
	 * image file.
	 */
	private String imageName = "";
	private String sDate = "";
	private Date selectedDate;
	private TextView lblTitle, lblNumberRemain;
	private EditText txtComment;
	private View camera, selectedView, btnShare, btnDelete, btnBack, btnCancelSave,
			btnSave, actionPhotoBar, btnTakePhoto, btnChoosePhoto, btnCancel,
			actionShareBar, btnFacebook, btnTwitter, btnShareCancel;

	private ImageView selectedImage;

	/**
	 * The bitmap that save and share use; after a large camera or gallery photo it is a resized
	 * copy of what selectedImage shows.
	 */
	private Bitmap selectedBitmap;

	/**
	 * Request codes that onActivityResult uses to tell a camera result from a gallery result.
	 */
	private static final int REQUEST_CAMERA = 0;
	private static final int CHOOSE_FROM_GALLERY = 1;

	private SimpleFacebook mSimpleFacebook;
	private UiLifecycleHelper uiHelper;

	/**
	 * Tracking data passed in as an extra; may be null, in which case buildTrackingToSubmit uses
	 * an empty one.
	 */
	private TrackingData data;
	private List<String> listMealName;
	/**
	 * Chooses submit over update; a missing extra defaults to false, so it means update.
	 */
	private boolean isNewData = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The helper tracks Facebook share dialog calls and is forwarded each lifecycle callback
		// below.
		uiHelper = new UiLifecycleHelper(this, null);
		uiHelper.onCreate(savedInstanceState);
	}

	@Override
	protected void setupView() {
		setContentView(R.layout.tracking_photo);
		mSimpleFacebook = SimpleFacebook.getInstance(this);

		lblTitle = (TextView) findViewById(R.id.lblTitle);
		lblNumberRemain = (TextView) findViewById(R.id.lblNumberRemain);

		txtComment = (EditText) findViewById(R.id.txtComment);

		selectedImage = (ImageView) findViewById(R.id.selectedImage);

		camera = findViewById(R.id.camera);
		selectedView = findViewById(R.id.selectedView);

		btnShare = findViewById(R.id.btnShare);
		btnDelete = findViewById(R.id.btnDelete);

		btnBack = findViewById(R.id.btnBack);
		btnCancelSave = findViewById(R.id.btnCancelSave);
		btnSave = findViewById(R.id.btnSave);

		actionPhotoBar = findViewById(R.id.actionPhotoBar);
		btnTakePhoto = findViewById(R.id.btnTakePhoto);
		btnChoosePhoto = findViewById(R.id.btnChoosePhoto);
		btnCancel = findViewById(R.id.btnCancel);

		actionShareBar = findViewById(R.id.actionShareBar);
		btnFacebook = findViewById(R.id.btnFacebook);
		btnTwitter = findViewById(R.id.btnTwitter);
		btnShareCancel = findViewById(R.id.btnShareCancel);

		title = getIntent().getStringExtra(MEAL_NAME);
		sDate = getIntent().getStringExtra(SELECTED_DATE);
		if (StringUtils.isNotEmpty(sDate)) {
			// The date extra is parsed with the same pattern that buildTrackingToSubmit uses to
			// format it back; with no extra, today's date is used.
			selectedDate = DateUtils.parseDate(sDate, "dd.MM.yyyy");
		} else {
			selectedDate = new Date();
		}
		listMealName = getIntent().getStringArrayListExtra(LIST_MEAL_NAME);
		note = getIntent().getStringExtra(NOTE);
		data = (TrackingData) getIntent().getSerializableExtra(TRACKING_DATA);
		isNewData = getIntent().getBooleanExtra(IS_NEW_DATA, false);

		lblTitle.setText(title);

		imageName = sDate + title + "dailyNoteImgMyfuelUp.jpg";
		imagePath = FunctionUtils.getSavedImageDirectory(this) + imageName;
		// show the saved image if it exists
		if (FunctionUtils.isImageExisted(imagePath)) {
			// Decodes at full colour; selectedBitmap is then read back from the view so save and
			// share work on the picture that was loaded.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
			// set bitmap to image
			selectedImage.setImageBitmap(bitmap);
			selectedBitmap = ((BitmapDrawable) selectedImage.getDrawable())
					.getBitmap();
			selectedView.setVisibility(View.VISIBLE);
			camera.setVisibility(View.GONE);
		} else {
			selectedView.setVisibility(View.GONE);
			camera.setVisibility(View.VISIBLE);
		}
		// Add note to note text edit
		if (StringUtils.isNotEmpty(note)) {
			txtComment.setText(note);
		}

		initAction();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both action bars start hidden each time the screen comes back, including on return from
		// the camera or gallery.
		actionPhotoBar.setVisibility(View.GONE);
		actionShareBar.setVisibility(View.GONE);
		uiHelper.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		// Clears the static title so it does not keep this meal's name after the screen is gone.
		title = "";
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onBackPressed() {
		// Leaving without saving clears the statics, so nothing from this visit reaches a later
		// submit.
		note = "";
		imagePath = "";
		title = "";
		// this will make camera view screen visible again next time we come to
		// this screen
		selectedView.setVisibility(View.GONE);
		camera.setVisibility(View.VISIBLE);
		// reset the comment
		txtComment.setText("");
		super.onBackPressed();
	}

	private void initAction() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whether the selected view is showing decides between keeping and removing the
				// photo.
				if (selectedView.getVisibility() == View.VISIBLE) {
					// persistImage returns null on a write failure: the screen stays open with
					// the photo and note, and nothing is submitted.
					File saved = persistImage(selectedBitmap, imageName);
					if (saved == null) {
						Toast.makeText(CaptureActivity.this, "Cannot save this image", Toast.LENGTH_SHORT).show();
						return;
					}
					// The path actually written replaces the one built in setupView.
					imagePath = saved.getAbsolutePath();
					deleteImage = "";
				} else {
					// Removal: the file at imagePath is deleted and the path blanked, so no image
					// goes with the meal, while deleteImage tells the submit to drop it.
					deleteImage = "deleteImage";
					// if user decided to remove the image
					File delImg = new File(imagePath);
					if (delImg.exists()) {
						// delete image file
						delImg.delete();
					}
					imagePath = "";
				}
				// The note must be copied into the static before submitting, because
				// buildTrackingToSubmit reads the static, not the text field.
				note = txtComment.getText().toString();
				submitTrackingDataToServer();
				finish();

			}
		});

		btnCancelSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		txtComment.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				// Shows how many of 350 characters are left, e.g. 12 typed characters show 338.
				lblNumberRemain.setText(""
						+ (350 - txtComment.getText().toString().length()));
			}
		});

		camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionPhotoBar.setVisibility(View.VISIBLE);
			}
		});

		selectedImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionPhotoBar.setVisibility(View.VISIBLE);
			}
		});

		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionShareBar.setVisibility(View.VISIBLE);
			}
		});

		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only swaps the views; the image file itself is removed when Save is pressed.
				camera.setVisibility(View.VISIBLE);
				selectedView.setVisibility(View.GONE);
			}
		});

		btnTakePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without an output file, the camera app returns a small bitmap in the "data"
				// extra, which onActivityResult reads.
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, REQUEST_CAMERA);
			}
		});

		btnChoosePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks for any image content through a chooser; the picked URI comes back in
				// onActivityResult.
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(Intent.createChooser(intent,
						"Select Picture"), CHOOSE_FROM_GALLERY);
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionPhotoBar.setVisibility(View.GONE);
			}
		});

		btnFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a photo picked in this visit, falls back to whatever bitmap the view
				// shows; the cast expects a BitmapDrawable.
				if (selectedBitmap == null) {
					selectedBitmap = ((BitmapDrawable) selectedImage
							.getDrawable()).getBitmap();
				}
				shareFacebook(selectedBitmap);
			}
		});

		btnTwitter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedBitmap == null) {
					selectedBitmap = ((BitmapDrawable) selectedImage
							.getDrawable()).getBitmap();
				}
				shareTwitter(selectedBitmap);
			}
		});
		btnShareCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionShareBar.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Publishes the bitmap through SimpleFacebook with the comment as its name and friends-only
	 * privacy; the listener shows progDlg while working and dismisses it on completion, failure or
	 * exception.
	 */
	private void doShareFacebook() {
		OnPublishListener onPublishListener = new OnPublishListener() {

			@Override
			public void onComplete(String response) {
				super.onComplete(response);
				if (progDlg != null && progDlg.isShowing()) {
					progDlg.dismiss();
				}
			}

			@Override
			public void onException(Throwable throwable) {
				super.onException(throwable);
				if (progDlg != null && progDlg.isShowing()) {
					progDlg.dismiss();
				}
			}

			@Override
			public void onFail(String reason) {
				super.onFail(reason);
				if (progDlg != null && progDlg.isShowing()) {
					progDlg.dismiss();
				}
			}

			@Override
			public void onThinking() {
				super.onThinking();
				progDlg.setText("sharing...");
				progDlg.show();
			}
		};

		Privacy privacy = new Privacy.Builder().setPrivacySettings(
				Privacy.PrivacySettings.ALL_FRIENDS).build();

		Photo photo = new Photo.Builder().setImage(selectedBitmap)
				.setName(txtComment.getText().toString()).setPrivacy(privacy)
				.build();

		mSimpleFacebook.publish(photo, onPublishListener);
	}

	/**
	 * Opens the native Facebook photo share dialog with one bitmap; its pending call goes to
	 * uiHelper, so the result routed through onActivityResult is matched to it. Any exception
	 * shows the not-installed warning.
	 */
	private void shareFacebook(Bitmap bitmapToShare) {
		try {
			List<Bitmap> bitmaps = new ArrayList<Bitmap>();
			bitmaps.add(bitmapToShare);
			FacebookDialog shareDialog = new FacebookDialog.PhotoShareDialogBuilder(
					this).addPhotos(bitmaps).build();
			uiHelper.trackPendingDialogCall(shareDialog.present());
		} catch (Exception ex) {
			AlertHelper
					.showWarningMessageAlert(
							this,
							"You don't seem to have facebook installed on this device");
		}
	}

	private void shareTwitter(Bitmap bitmapToShare) {
		try {
			// Writes the bitmap to a fixed file name in the saved-image directory, so each share
			// overwrites the last one.
			File file = persistImage(bitmapToShare, "selectedImage");
			if (file != null) {
				// ACTION_SEND intent aimed at the twitter app
				Intent sendIntent = getShareIntent("twitter");
				// When no app matches, getShareIntent returns null and this call throws, which the
				// catch below turns into the not-installed warning.
				sendIntent.setType("image/*");
				sendIntent.putExtra(Intent.EXTRA_TEXT, txtComment.getText()
						.toString());
				sendIntent.putExtra(Intent.EXTRA_TITLE, txtComment.getText()
						.toString());
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, txtComment.getText()
						.toString());
				// The comment goes in text, title and subject, and the image as a file URI stream.
				sendIntent.putExtra(Intent.EXTRA_STREAM,
						Uri.fromFile(file));
				startActivity(sendIntent);
			} else {
				Toast.makeText(this, "Cannot share this image", Toast.LENGTH_SHORT).show();
			}

		} catch (Exception ex) {
			AlertHelper
					.showWarningMessageAlert(
							this,
							"You don't seem to have twitter installed on this device");
		}
	}

	/**
	 * Lists the activities that accept ACTION_SEND for any type and aims the intent at the first
	 * whose package or class name, lowercased, contains type; returns null when none exist or none
	 * match. type is not lowercased, so it must be given in lower case.
	 */
	private Intent getShareIntent(String type) {
		boolean found = false;
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("*/*");

		// gets the list of intents that can be loaded.
		List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(
				share, 0);
		System.out.println("resinfo: " + resInfo);
		if (!resInfo.isEmpty()) {
			for (ResolveInfo info : resInfo) {
				if (info.activityInfo.packageName.toLowerCase().contains(type)
						|| info.activityInfo.name.toLowerCase().contains(type)) {

					share.setPackage(info.activityInfo.packageName);
					found = true;
					break;
				}
			}
			if (!found) {
				return null;
			}

			return share;
		}

		return null;
	}

	/**
	 * Writes the bitmap as JPEG at quality 100 into the saved-image directory and returns the
	 * file, or null on any error.
	 */
	private File persistImage(Bitmap bitmap, String name) {
		File file = null;
		OutputStream os;
		try {
			String iconsStoragePath = FunctionUtils
					.getSavedImageDirectory(this);
			File sdIconStorageDir = new File(iconsStoragePath);
			// create storage directories, if they don't exist
			sdIconStorageDir.mkdirs();

			file = new File(iconsStoragePath, name);
			os = new FileOutputStream(file);
			// The inner finally closes the stream even when compress or flush throws; the outer
			// catch then logs and returns null.
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
				os.flush();
			} finally {
				os.close();
			}
		} catch (Exception e) {
			Log.e("saving image", "Error writing bitmap", e);
			file = null;
		}
		return file;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results update the photo; cancelled ones skip straight to the Facebook
		// helper below.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case REQUEST_CAMERA:
				if (data != null) {
					// The thumbnail that the camera app places in the "data" extra.
					Bitmap photo = (Bitmap) data.getExtras().get("data");

					// Only images larger than 400 in both sides are rescaled so the longer side is 600; the view
					// still shows the unscaled photo.
					if (photo.getWidth() > 400 && photo.getHeight() > 400) {
						selectedBitmap = getResizedBitmap(photo, 600);
					} else {
						selectedBitmap = photo;
					}

					selectedImage.setImageBitmap(photo);
					selectedView.setVisibility(View.VISIBLE);
					camera.setVisibility(View.GONE);
				}
				break;
			case CHOOSE_FROM_GALLERY:
				if (data != null) {
					// this is a dirty trick to get bitmap from the URI
					selectedImage.setImageURI(data.getData());
					// a picture the view cannot decode leaves no drawable; the photo there was stays
					if (selectedImage.getDrawable() == null) {
						selectedImage.setImageBitmap(selectedBitmap);
						break;
					}
					// The cast expects setImageURI to have produced a BitmapDrawable.
					Bitmap photo = ((BitmapDrawable) selectedImage
							.getDrawable()).getBitmap();

					if (photo.getWidth() > 400 && photo.getHeight() > 400) {
						selectedBitmap = getResizedBitmap(photo, 600);
					} else {
						selectedBitmap = photo;
					}

					selectedView.setVisibility(View.VISIBLE);
					camera.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
		// Every result reaches the Facebook helper, so a cancelled or failed share dialog
		// call is cleared and reported too.
		uiHelper
				.onActivityResult(requestCode, resultCode, data,
						new FacebookDialog.Callback() {

							@Override
							public void onError(
									FacebookDialog.PendingCall pendingCall,
									Exception error, Bundle data) {
								// Errors and successes from the share dialog are only logged.
								Log.e("Activity",
										String.format("Error: %s",
												error.toString()));
							}

							@Override
							public void onComplete(
									FacebookDialog.PendingCall pendingCall, Bundle data) {
								Log.i("Activity", "Success!");
							}
						});
	}

	/**
	 * Scales so the longer side becomes maxSize and the other keeps the ratio, e.g. 1200x800 with
	 * 600 gives 600x400 and 800x1200 gives 400x600.
	 */
	public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
		int width = image.getWidth();
		int height = image.getHeight();

		float bitmapRatio = (float) width / (float) height;
		// A square image has ratio 1 and takes the else branch: 800x800 becomes 600x600. Smaller
		// images are scaled up, e.g. 500x450 (ratio about 1.11) becomes 600x540.
		if (bitmapRatio > 1) {
			width = maxSize;
			height = (int) (width / bitmapRatio);
		} else {
			height = maxSize;
			width = (int) (height * bitmapRatio);
		}
		return Bitmap.createScaledBitmap(image, width, height, true);
	}

	/**
	 * Looks up the file path stored in the media DATA column for the intent's URI and decodes the
	 * file at that path.
	 */
	private static Bitmap getBitmapFromCameraData(Intent data, Context context) {
		Uri selectedImage = data.getData();
		String[] filePathColumn = { MediaStore.Images.Media.DATA };

		Cursor cursor = context.getContentResolver().query(selectedImage,
				filePathColumn, null, null, null);
		cursor.moveToFirst();

		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		String picturePath = cursor.getString(columnIndex);
		cursor.close();

		return BitmapFactory.decodeFile(picturePath);
	}

	private void submitTrackingDataToServer() {
		// The handler gets this activity and progDlg, is marked as coming from this screen and
		// keeps the request it answers.
		TrackingDataSubmitHandler responseHandler = new TrackingDataSubmitHandler(
				this, progDlg);
		responseHandler.setFromCaptureActivity(true);

		TrackingDataSubmit trackingDataSubmit = buildTrackingToSubmit(data);
		responseHandler.setTrackingDataSubmit(trackingDataSubmit);
		// isNewData picks whether the request creates the entry or updates an existing one.
		if (isNewData) {
			RestClientService.submitTrackingData(this, trackingDataSubmit,
					responseHandler);
		} else {
			RestClientService.updateTrackingData(this, trackingDataSubmit,
					responseHandler);
		}
	}

	private TrackingDataSubmit buildTrackingToSubmit(TrackingData data) {
		TrackingDataSubmit result = new TrackingDataSubmit();
		// A null input is replaced by an empty TrackingData, so the daily stats are sent without
		// body fat or weight.
		if (data == null) {
			data = new TrackingData();
		}

		// The user id comes from the saved preference "userId".
		result.setUserid(FunctionUtils.loadPrefValue(this, "userId"));
		TrackingDataContent trackingData = new TrackingDataContent();
		trackingData.setDate(DateUtils.formatDate(selectedDate,
				"dd.MM.yyyy"));

		TrackingDailyStats dailyStats = new TrackingDailyStats();
		if (StringUtils.isNotEmpty(data.getBodyFat())) {
			// Body fat and weight are stored as strings and parsed only when non-empty; text that
			// is not a number makes parseFloat throw.
			dailyStats.setBodyFat(Float.parseFloat(data.getBodyFat()));
		}
		dailyStats.setMood(data.getMood());
		if (StringUtils.isNotEmpty(data.getWeight())) {
			dailyStats.setWeight(Float.parseFloat(data.getWeight()));
		}
		trackingData.setDailyStats(dailyStats);

		List<TrackingDataDailyAction> dailyActions = new ArrayList<TrackingDataDailyAction>();
		// Every meal in the list gets an item carrying its meal type, but only the one equal to
		// title, ignoring case, gets the note, image and delete flag; a null list sends no items.
		if (listMealName != null) {
			for (String mealName : listMealName) {
				TrackingDataDailyAction item = new TrackingDataDailyAction();
				if (mealName.equalsIgnoreCase(title)) {
					if (StringUtils.isNotEmpty(note)) {
						item.setNote(note);
					}
					if (StringUtils.isNotEmpty(imagePath)) {
						item.setImage(imagePath);
					}

					if (StringUtils.isNotEmpty(deleteImage)) {
						item.setDeleteImage("deleteImage");
					}
				}
				item.setMealType(FunctionUtils.convertToRealMealName(mealName));
				dailyActions.add(item);
			}
		}

		trackingData.setDailyActions(dailyActions);

		result.setTrackingData(trackingData);
		return result;
	}
}
