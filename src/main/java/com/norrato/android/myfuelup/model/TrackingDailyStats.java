/*
 * A mutable holder of one day's stats: weight, score and body fat as floats, the weight's unit as
 * text, and mood as an int. Fields stay 0 or null until set.
 */
package com.norrato.android.myfuelup.model;

/**
 * The day's weight, score, body fat and mood.
 */
public class TrackingDailyStats {

	private String unit;
	private float weight;
	private float score;
	private float bodyFat;
	private int mood;

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public float getBodyFat() {
		return bodyFat;
	}

	public void setBodyFat(float bodyFat) {
		this.bodyFat = bodyFat;
	}

	public int getMood() {
		return mood;
	}

	public void setMood(int mood) {
		this.mood = mood;
	}
}
