// Stand-in for the support library's ContextCompat, which support-v4 r7 lacks: on the API
// levels this app targets the framework call does the same work.
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class ContextCompat
{
    private ContextCompat ()
    {
    }

    public static Drawable getDrawable (Context context, int id)
    {
        return context.getDrawable (id);
    }
}
