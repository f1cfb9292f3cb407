// Stand-in for the Simple Facebook library's post privacy; nothing is posted, so nothing is kept.
package com.sromku.simple.fb.entities;

public class Privacy {
    public enum PrivacySettings {
        ALL_FRIENDS
    }

    public static class Builder {
        public Builder setPrivacySettings(PrivacySettings privacySettings) {
            return this;
        }

        public Privacy build() {
            return new Privacy();
        }
    }
}
