/*
 * Collects one tracking entry: note, choices, weight and weight element, body fat, mood, username,
 * a deleteImage value and the selected date. With no Gson key annotations, any Gson mapping uses
 * the field names themselves. The class is Serializable, and so is Date, so the whole entry can be
 * serialized as one object.
 */
package com.norrato.android.myfuelup.model;

import java.io.Serializable;
import java.util.Date;

public class TrackingData implements Serializable {

	private static final long serialVersionUID = 192110486568172452L;
	private String note;
	private String choices;
	private String weight;
	private String weightElement;
	private String bodyFat;
	/**
	 * An int that defaults to 0, so an unset mood reads as 0.
	 */
	private int mood;
    private String username;
    private String deleteImage;
    /**
     * Null until set. The getter returns the stored Date itself, so changing that Date changes
     * this entry.
     */
    private Date selectedDate;
    
    public void setDeleteImage(String deleteImage) {
		this.deleteImage = deleteImage;
	}
    public String getDeleteImage() {
		return deleteImage;
	}
	public Date getSelectedDate() {
		return selectedDate;
	}
	public void setSelectedDate(Date selectedDate) {
		this.selectedDate = selectedDate;
	}
	public String getChoices() {
		return choices;
	}
	public void setChoices(String choices) {
		this.choices = choices;
	}
	public String getWeight() {
		return weight;
	}
	public void setWeight(String weight) {
		this.weight = weight;
	}
	public String getWeightElement() {
		return weightElement;
	}
	public void setWeightElement(String weightElement) {
		this.weightElement = weightElement;
	}
	public String getBodyFat() {
		return bodyFat;
	}
	public void setBodyFat(String bodyFat) {
		this.bodyFat = bodyFat;
	}
	public int getMood() {
		return mood;
	}
	public void setMood(int mood) {
		this.mood = mood;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	
}
