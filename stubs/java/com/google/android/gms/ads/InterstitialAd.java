// Stand-in for the Google Mobile Ads SDK's full-screen ad. With no ad network nothing is
// ever loaded, so isLoaded stays false and show does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd
{
    private AdListener adListener;

    public InterstitialAd (Context context)
    {
    }

    public void setAdUnitId (String adUnitId)
    {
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

    public boolean isLoaded ()
    {
        return false;
    }

    public void show ()
    {
    }
}
