package com.apple.mrj;

/**
 * Test helper: comes before Mac OS's API on a child JVM's class path and prints the URL it is
 * asked to open.
 */
public final class MRJFileUtils {

  public static void openURL(String url) {
    System.out.println("openURL " + url);
  }
}
