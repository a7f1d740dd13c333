// Stand-in for the Facebook SDK's SharePhotoContent.
package com.facebook.share.model;

import android.content.Intent;
import android.graphics.Bitmap;

import java.util.ArrayList;

public class SharePhotoContent extends ShareContent {

    private final ArrayList<Bitmap> bitmaps;

    private SharePhotoContent(ArrayList<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
    }

    @Override
    public void putInto(Intent intent) {
        intent.putParcelableArrayListExtra("photos", bitmaps);
    }

    public static class Builder {
        private final ArrayList<Bitmap> bitmaps = new ArrayList<>();

        public Builder addPhoto(SharePhoto photo) {
            // Only the bitmap is kept, unlike the SDK, which keeps each whole SharePhoto.
            bitmaps.add(photo.bitmap);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(bitmaps);
        }
    }
}
