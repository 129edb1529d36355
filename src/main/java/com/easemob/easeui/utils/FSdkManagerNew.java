/*
 * Static wrapper that passes a type string to the native getnickname method and returns its
 * result.
 */
package com.easemob.easeui.utils;

public class FSdkManagerNew {

    public static String _getnickname(String type) {
        return getnickname(type);
    }

    public static native String getnickname(String type);

}
