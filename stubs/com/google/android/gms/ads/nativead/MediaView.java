// Stand-in for com.google.android.gms.ads.nativead.MediaView of the Google Mobile Ads SDK (AdMob): the view
// that shows a native ad's image or video (an empty frame here).
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
