// Stand-in for the Google Mobile Ads SDK's loading: with no ad network, every load fails
// asynchronously on the main thread through the listener set at that time.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

final class NoAdNetwork
{
    private NoAdNetwork ()
    {
    }

    interface ListenerSource
    {
        AdListener listener ();
    }

    static void failLater (final ListenerSource source)
    {
        new Handler (Looper.getMainLooper ()).post (new Runnable ()
        {
            public void run ()
            {
                AdListener listener = source.listener ();
                if (listener != null)
                    listener.onAdFailedToLoad (AdRequest.ERROR_CODE_NETWORK_ERROR);
            }
        });
    }
}
