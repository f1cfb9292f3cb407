/*
 * Packs an optional image path and a note into one string and parses that string back. The format
 * is "imagepath#<path>" and "note#<text>", joined by "@" when both are present. formatData writes
 * this format and the string constructor reads it; deleteImage is not part of it.
 */
package com.norrato.android.myfuelup.model;

import com.norrato.android.myfuelup.util.StringUtils;

import java.io.Serializable;

public class NoteData implements Serializable {

	private static final long serialVersionUID = -6989419870453565558L;
	public static final String SEPARATOR_1 = "@";
	public static final String SEPARATOR_2 = "#";
	
	public static final String IMAGE_PATH = "imagepath";
	public static final String NOTE = "note";
	
	private String imagePath;
	private String note;
	private String deleteImage;
	
	public NoteData(){}
	
	/**
	 * Splitting "imagepath#/a.jpg@note#hi" on "@" gives two parts, which set imagePath to "/a.jpg"
	 * and note to "hi". Keys are matched ignoring case, unknown keys are skipped, and a repeated
	 * key keeps its last value.
	 */
	public NoteData(String noteData){
		if (noteData.contains(SEPARATOR_1)){
			String[] noteDatas = noteData.split(SEPARATOR_1);
			for (String s:noteDatas){
				String[] noteItemDatas = s.split(SEPARATOR_2);
				if (IMAGE_PATH.equalsIgnoreCase(noteItemDatas[0])){
					this.imagePath = noteItemDatas[1];
				} else if (NOTE.equalsIgnoreCase(noteItemDatas[0])){
					this.note = noteItemDatas[1];
				}
			}
		} else {
			// Without "@", the whole string is one key#value pair, such as "note#hi".
			String[] noteItemDatas = noteData.split(SEPARATOR_2);
			if (IMAGE_PATH.equalsIgnoreCase(noteItemDatas[0])){
				this.imagePath = noteItemDatas[1];
			} else if (NOTE.equalsIgnoreCase(noteItemDatas[0])){
				this.note = noteItemDatas[1];
			}
		}
		
	}
	
	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}

	public void setDeleteImage(String deleteImage) {
		this.deleteImage = deleteImage;
	}

	public String getDeleteImage() {
		return deleteImage;
	}
	
	/**
	 * Values are not escaped, so a path or note that contains "@" or "#" is split at that point
	 * when it is read back.
	 */
	public String formatData(){
		StringBuilder sb = new StringBuilder();
		if (StringUtils.isNotEmpty(imagePath)){
			sb.append(IMAGE_PATH);
			sb.append(SEPARATOR_2);
			sb.append(imagePath);
		}
		// A non-empty builder means the image part was written, so the note needs "@" before it.
		// With neither value set, the result is an empty string.
		if (StringUtils.isNotEmpty(sb.toString())){
			if (StringUtils.isNotEmpty(note)){
				sb.append(SEPARATOR_1);
				sb.append(NOTE);
				sb.append(SEPARATOR_2);
				sb.append(note);
			}
		} else {
			if (StringUtils.isNotEmpty(note)){
				sb.append(NOTE);
				sb.append(SEPARATOR_2);
				sb.append(note);
			}
		}
		
		return sb.toString();
	}
}
