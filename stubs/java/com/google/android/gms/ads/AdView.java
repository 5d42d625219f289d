// Stand-in for the Google Mobile Ads SDK's banner view: an empty view that layouts can hold.
// With no ad network its loads fail through the listener and it never shows an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout
{
    private AdListener adListener;

    public AdView (Context context, AttributeSet attrs)
    {
        super (context, attrs);
    }

    public void setAdListener (AdListener listener)
    {
        adListener = listener;
    }

    public void loadAd (AdRequest request)
    {
        NoAdNetwork.failLater (new NoAdNetwork.ListenerSource ()
        {
            public AdListener listener ()
            {
                return adListener;
            }
        });
    }
}
