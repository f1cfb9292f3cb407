/*
 * Keeps six maps from string to string, one for each profile field such as gender, body type or
 * fitness goal. Each map starts empty, so a getter returns a non-null map until its setter
 * replaces it.
 */
package com.norrato.android.myfuelup.model;

import java.util.HashMap;
import java.util.Map;

public class FieldMapping {

	/**
	 * Getters return the map itself, not a copy, so entries added through getGender and the other
	 * getters change this object's state directly.
	 */
	private Map<String, String> gender = new HashMap<String, String>();
	private Map<String, String> bodyType = new HashMap<String, String>();
	private Map<String, String> trainingTime = new HashMap<String, String>();
	private Map<String, String> fitnessGoal = new HashMap<String, String>();
	private Map<String, String> allergies = new HashMap<String, String>();
	private Map<String, String> lifeStyle = new HashMap<String, String>();
	
	public Map<String, String> getGender() {
		return gender;
	}
	/**
	 * Setters store the given reference as it is, so passing null makes the matching getter return
	 * null from then on.
	 */
	public void setGender(Map<String, String> gender) {
		this.gender = gender;
	}
	public Map<String, String> getBodyType() {
		return bodyType;
	}
	public void setBodyType(Map<String, String> bodyType) {
		this.bodyType = bodyType;
	}
	public Map<String, String> getTrainingTime() {
		return trainingTime;
	}
	public void setTrainingTime(Map<String, String> trainingTime) {
		this.trainingTime = trainingTime;
	}
	public Map<String, String> getFitnessGoal() {
		return fitnessGoal;
	}
	public void setFitnessGoal(Map<String, String> fitnessGoal) {
		this.fitnessGoal = fitnessGoal;
	}
	public Map<String, String> getAllergies() {
		return allergies;
	}
	public void setAllergies(Map<String, String> allergies) {
		this.allergies = allergies;
	}
	public Map<String, String> getLifeStyle() {
		return lifeStyle;
	}
	public void setLifeStyle(Map<String, String> lifeStyle) {
		this.lifeStyle = lifeStyle;
	}
	
	
}
