/*
 * Holds a user's profile, which Gson reads and writes as JSON and which Java serialization can
 * also store, mostly through plain getters and setters. The SerializedName annotations fix the
 * JSON keys, so the Java fields can be renamed freely, but the annotation strings must match the
 * JSON. The one piece of logic, isPremiumUser, checks the appVersion string.
 */
package com.norrato.android.myfuelup.model;

import com.google.gson.annotations.SerializedName;
import com.norrato.android.myfuelup.util.StringUtils;

import java.io.Serializable;
import java.util.List;

public class UserProfile implements Serializable {
	/**
	 * Keeping this value fixed lets older serialized copies still load after compatible field
	 * changes; changing it makes them fail to deserialize.
	 */
	private static final long serialVersionUID = 5561306155398690683L;
	@SerializedName("gender")
	private String gender;
	/**
	 * The int fields stay 0 when their JSON key is missing, because Gson leaves unmatched fields
	 * at their initial values.
	 */
	@SerializedName("age")
	private int age;
	@SerializedName("bodyType")
	private String bodyType;
	/**
	 * The JSON key differs from the field name here, as it also does for fitnessGoal, lifeStyle
	 * and mealsPerDay, so searching the code for the JSON key will not find these fields.
	 */
	@SerializedName("resistanceTraining")
	private String resistance;
	@SerializedName("jobType")
	private String jobType;
	@SerializedName("trainingTime")
	private String trainingTime;
	@SerializedName("fitnessGoal")
	private String primeryGoal;
	@SerializedName("lifeStyle")
	private String lifestyle;
	@SerializedName("height")
	private int height;
	@SerializedName("weight")
	private int weight;
	@SerializedName("mealsPerDay")
	private int mealsDay;
	@SerializedName("octane")
	private String octane;

	/**
	 * Dates and times are kept as the raw strings from the JSON; nothing here parses them or
	 * checks their format.
	 */
	@SerializedName("signupDate")
	private String signupDate;
	@SerializedName("lastActivityDate")
	private String lastActivityDate;
	@SerializedName("lastActivityTime")
	private String lastActivityTime;
	@SerializedName("serverTimeZone")
	private String serverTimeZone;
	@SerializedName("appVersion")
	private String appVersion;
	@SerializedName("expirationDate")
	private String expirationDate;
	@SerializedName("discoveryMethod")
	private String discoveryMethod;
	/**
	 * Null when the key is absent, since the field has no initial value.
	 */
	@SerializedName("allergies")
	private List<String> allergies;

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getBodyType() {
		return bodyType;
	}

	public void setBodyType(String bodyType) {
		this.bodyType = bodyType;
	}

	public String getResistance() {
		return resistance;
	}

	public void setResistance(String resistance) {
		this.resistance = resistance;
	}

	public String getJobType() {
		return jobType;
	}

	public void setJobType(String jobType) {
		this.jobType = jobType;
	}

	public String getTrainingTime() {
		return trainingTime;
	}

	public void setTrainingTime(String trainingTime) {
		this.trainingTime = trainingTime;
	}

	public String getPrimeryGoal() {
		return primeryGoal;
	}

	public void setPrimeryGoal(String primeryGoal) {
		this.primeryGoal = primeryGoal;
	}

	public String getLifestyle() {
		return lifestyle;
	}

	public void setLifestyle(String lifestyle) {
		this.lifestyle = lifestyle;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public int getMealsDay() {
		return mealsDay;
	}

	public void setMealsDay(int mealsDay) {
		this.mealsDay = mealsDay;
	}

	public String getOctane() {
		return octane;
	}

	public void setOctane(String octane) {
		this.octane = octane;
	}

	public String getSignupDate() {
		return signupDate;
	}

	public void setSignupDate(String signupDate) {
		this.signupDate = signupDate;
	}

	public String getLastActivityDate() {
		return lastActivityDate;
	}

	public void setLastActivityDate(String lastActivityDate) {
		this.lastActivityDate = lastActivityDate;
	}

	public String getLastActivityTime() {
		return lastActivityTime;
	}

	public void setLastActivityTime(String lastActivityTime) {
		this.lastActivityTime = lastActivityTime;
	}

	public String getServerTimeZone() {
		return serverTimeZone;
	}

	public void setServerTimeZone(String serverTimeZone) {
		this.serverTimeZone = serverTimeZone;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}

	public String getDiscoveryMethod() {
		return discoveryMethod;
	}

	public void setDiscoveryMethod(String discoveryMethod) {
		this.discoveryMethod = discoveryMethod;
	}

	public List<String> getAllergies() {
		return allergies;
	}

	public void setAllergies(List<String> allergies) {
		this.allergies = allergies;
	}

	/**
	 * A null or empty appVersion gives false. Otherwise the match is exact and case-sensitive, so
	 * "premium" or "Premium " gives false.
	 */
	public boolean isPremiumUser() {
		if(StringUtils.isEmpty(appVersion)) {
			return false;
		}
		return "Premium".equals(appVersion);
	}
	
}
