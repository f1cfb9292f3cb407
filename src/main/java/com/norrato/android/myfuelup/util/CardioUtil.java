package com.norrato.android.myfuelup.util;

/**
 * The fuel a cardio session needs.
 */
public final class CardioUtil {

	private CardioUtil() {
	}

	/**
	 * The calories burnt by the activities above those the body burns at rest in the same time.
	 *
	 * @param sumActivities gross calories of the activities
	 * @param weight in pounds
	 * @param height in inches
	 * @param age in years
	 * @param sumDuration minutes
	 * @param gender "male" or "female"
	 */
	public static int calculateFuelRequired(double sumActivities, int weight, int height, int age,
			float sumDuration, String gender) {
		// Converts pounds to kilograms and inches to centimetres.
		double kg = weight / 2.2;
		double cm = height * 2.54;
		// Mifflin-St Jeor resting energy per day.
		double bmr = 10 * kg + 6.25 * cm - 5 * age + ("female".equalsIgnoreCase(gender) ? -161 : 5);
		// Scales the per-day rest to the session: 1,700 kcal a day over 30 minutes is about 35
		// kcal. Any gender but "female", null included, gets the male constant.
		double resting = bmr / (24 * 60) * sumDuration;
		// Rounded and floored at zero, so a session that burns less than rest needs no fuel.
		return (int) Math.max(0, Math.round(sumActivities - resting));
	}
}
