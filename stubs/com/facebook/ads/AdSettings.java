/*
 * Stand-in for the Audience Network SDK's settings; the stand-in processes no data.
 */
package com.facebook.ads;

public class AdSettings {
    public static void setDataProcessingOptions(String[] options) {
    }
}
