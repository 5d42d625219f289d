// Stand-in for the Google Mobile Ads SDK (play-services-ads), which no reachable registry serves.
// There is no ad network here: a request carries nothing and every load fails through its listener.
package com.google.android.gms.ads;

public final class AdRequest
{
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    private AdRequest ()
    {
    }

    public static final class Builder
    {
        public Builder addTestDevice (String deviceId)
        {
            return this;
        }

        public AdRequest build ()
        {
            return new AdRequest ();
        }
    }
}
