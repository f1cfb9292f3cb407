/*
 * Lists each meal type with its default alarm time text and a sort position from 0 to 7, and maps
 * a meal name back to its entry.
 */
package com.norrato.android.myfuelup.constants;

public enum DefaultAlarmTime {
    breakfast("breakfast", "7:00 AM", 0),
    brunch("brunch", "10:00 AM", 1),
    lunch("lunch", "12:30 PM", 2),
    snack("snack", "03:00 PM", 3),
    dinner("dinner", "06:00 PM", 4),
    prebed("prebed", "09:00 PM", 5),
    /**
     * The pre-workout and post-workout entries have an empty time string, so they carry no fixed
     * default alarm.
     */
    preworkout("preworkout", "", 6),
    postworkout("postworkout", "", 7);

    private String name;
    private String time;
    private Integer order;

    DefaultAlarmTime(String name, String time, Integer order) {
        this.name = name;
        this.time = time;
        this.order = order;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public Integer getOrder() {
        return order;
    }

    public static DefaultAlarmTime fromName(String name) {
        for (DefaultAlarmTime item : values()) {
            if (item.getName().equals(name)) {
                return item;
            }
        }
        // Any name that matches no entry, null included, falls back to breakfast instead of
        // failing.
        return breakfast;
    }
}
