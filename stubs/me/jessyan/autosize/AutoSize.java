// Stand-in for the AndroidAutoSize library (me.jessyan.autosize), which is not served here.
// Screen-density adaptation is left out: layouts keep the system density.
package me.jessyan.autosize;

import android.app.Application;

public final class AutoSize {
    private AutoSize() {
    }

    /** Real library: sets up density adaptation once. Here nothing is adapted. */
    public static void checkAndInit(Application application) {
    }
}
