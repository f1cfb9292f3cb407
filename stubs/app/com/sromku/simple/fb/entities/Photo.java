// Stand-in for the Simple Facebook library's photo post; nothing is uploaded, so nothing is kept.
package com.sromku.simple.fb.entities;

import android.graphics.Bitmap;

public class Photo {
    public static class Builder {
        public Builder setImage(Bitmap image) {
            return this;
        }

        public Builder setName(String name) {
            return this;
        }

        public Builder setPrivacy(Privacy privacy) {
            return this;
        }

        public Photo build() {
            return new Photo();
        }
    }
}
