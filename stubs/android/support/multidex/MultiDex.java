// Stand-in for android.support.multidex.MultiDex: the JVM host loads every class itself, so install does nothing.
package android.support.multidex;

import android.content.Context;

public class MultiDex {
    public static void install(Context context) {
    }
}
