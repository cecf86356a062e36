/*
 * Reads Build fields to tell whether the device is a Samsung, by case-insensitive manufacturer
 * match, or a Galaxy S3, by device-code prefix, and fixes a 640 by 480 preview size.
 */
package com.elvovik.peoplbrain.player.libraries.utils;

import android.os.Build;

import java.util.Locale;

public class ManufacturerUtil {
  public static final Integer SAMSUNG_S3_PREVIEW_WIDTH = 640;
  public static final Integer SAMSUNG_S3_PREVIEW_HEIGHT = 480;

  public static boolean isSamsungDevice() {
    return android.os.Build.MANUFACTURER.toLowerCase(Locale.getDefault()).equals("samsung");
  }

  public static boolean isSamsungGalaxyS3() {
    return Build.DEVICE.startsWith("d2");
  }
}
