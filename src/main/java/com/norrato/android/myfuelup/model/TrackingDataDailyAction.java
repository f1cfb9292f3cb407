/*
 * Holds one day's tracked action (an action code, a meal type, a note and a Base64 image) and
 * turns it into a note string. formatDataNote decodes the image and writes it as a JPEG file under
 * external storage through getLocalImagePath and persistImage. It then joins the file path and the
 * note with the NoteData markers. Each call made while an image is set writes a new file.
 */
package com.norrato.android.myfuelup.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.norrato.android.myfuelup.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class TrackingDataDailyAction {
	private int action;
	private String mealType;
	private String note;
	private String image;
	private String deleteImage;

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public String getMealType() {
		return mealType;
	}

	public void setMealType(String mealType) {
		this.mealType = mealType;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setDeleteImage(String deleteImage) {
		this.deleteImage = deleteImage;
	}

	public String getDeleteImage() {
		return deleteImage;
	}

	public String formatDataNote() {
		StringBuilder myNoteText = new StringBuilder();
		String localImagePath = getLocalImagePath(image);
		if (StringUtils.isNotEmpty(localImagePath)) {
			myNoteText.append(NoteData.IMAGE_PATH);
			myNoteText.append(NoteData.SEPARATOR_2);
			myNoteText.append(localImagePath);
		}

		// A non-empty builder means the image part was written, so SEPARATOR_1 goes only between
		// two parts. With both an image and a note the result is IMAGE_PATH, SEPARATOR_2, path,
		// SEPARATOR_1, NOTE, SEPARATOR_2, note; with neither it is the empty string.
		if (StringUtils.isNotEmpty(myNoteText.toString())) {
			if (StringUtils.isNotEmpty(note)) {
				myNoteText.append(NoteData.SEPARATOR_1);
				myNoteText.append(NoteData.NOTE);
				myNoteText.append(NoteData.SEPARATOR_2);
				myNoteText.append(note);
			}
		} else {
			if (StringUtils.isNotEmpty(note)) {
				myNoteText.append(NoteData.NOTE);
				myNoteText.append(NoteData.SEPARATOR_2);
				myNoteText.append(note);
			}
		}
		return myNoteText.toString();
	}

	private String getLocalImagePath(String img) {
		String imgPath;
		if (StringUtils.isEmpty(img)) {
			imgPath = "";
		} else {
			byte[] imageBytes = Base64.decode(img, Base64.DEFAULT);
			Bitmap bm = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
			// If the bytes are not a decodable image, bm is null, so compress throws inside
			// persistImage's try and the returned path is empty. A null mealType makes the file
			// name start with "null".
			File file = persistImage(bm, mealType + "_image" + StringUtils.generateId());
			imgPath = (file == null) ? "" : file.getAbsolutePath();
		}
		return imgPath;
	}

	private File persistImage(Bitmap bitmap, String name) {
		OutputStream outputStream;
		String saveImagePath = Environment.getExternalStorageDirectory() + "/savedImage/";

		File sdIconStorageDir = new File(saveImagePath);

		// create storage directories, if they don't exist
		sdIconStorageDir.mkdirs();
		// The result of mkdirs is not checked; if the directory is still missing, opening the
		// stream throws and the catch returns null.
		File imageFile = new File(saveImagePath, name + ".jpg");
		try {
			outputStream = new FileOutputStream(imageFile);
			try {
				// compress bitmap, better quality will result in better look with
				// edges but bigger file size
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
				outputStream.flush();
			} finally {
				outputStream.close();
			}
		} catch (Exception e) {
			Log.e("saving image", "Error writing bitmap", e);
			imageFile = null;
		}
		return imageFile;
	}

}
