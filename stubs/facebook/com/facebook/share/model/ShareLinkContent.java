// Stand-in for the Facebook SDK's ShareLinkContent.
package com.facebook.share.model;

import android.content.Intent;
import android.net.Uri;

public class ShareLinkContent extends ShareContent {

    private final Uri contentUrl;

    private ShareLinkContent(Uri contentUrl) {
        this.contentUrl = contentUrl;
    }

    @Override
    public void putInto(Intent intent) {
        intent.putExtra("link", contentUrl);
    }

    /**
     * Unlike the SDK's builder, takes only the URL: no hashtag or quote.
     */
    public static class Builder {
        private Uri contentUrl;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(contentUrl);
        }
    }
}
