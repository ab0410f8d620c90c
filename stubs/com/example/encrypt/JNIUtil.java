// Stand-in for a native library that hid the app's data files and cannot be had here. The data
// files of this project are plain JSON, so there is no key: this returns an empty one.
package com.example.encrypt;

import android.content.Context;

public class JNIUtil {
    public static String a(Context context) {
        return "";
    }
}
