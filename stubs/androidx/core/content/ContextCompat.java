// Stand-in for androidx.core's ContextCompat (only getColorStateList, as called by BKNoticelDialog).
// androidx.core is an AAR, which Maven puts on no class path; on API 23+ the call is the
// Context method itself.
package androidx.core.content;

import android.content.Context;
import android.content.res.ColorStateList;

public class ContextCompat {
    protected ContextCompat() {
    }

    public static ColorStateList getColorStateList(Context context, int id) {
        return context.getColorStateList(id);
    }
}
