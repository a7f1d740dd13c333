// Stand-in for the Facebook SDK's ShareContent: what the share screen is given.
package com.facebook.share.model;

import android.content.Intent;

public abstract class ShareContent {

    public abstract void putInto(Intent intent);
}
