// Stand-in written for this project: the real library is not served by Maven Central.
// Only the member the app calls.
package com.google.devtools.build.android.desugar.runtime;

public class ThrowableExtension {

    public static void printStackTrace(Throwable t) {
        t.printStackTrace();
    }
}
