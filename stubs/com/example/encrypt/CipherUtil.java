// Stand-in for a native library that hid the app's data files and cannot be had here. The data
// files of this project are plain JSON, so decrypt returns the text as it was given.
package com.example.encrypt;

public class CipherUtil {
    public static String decrypt(String key, String text) {
        return text;
    }
}
