package mm3;

/**
 * Determines the used operating system of the computer.
 * Translates the "os.name"-value to a defined value
 */
public final class OperatingSystem {

  /**
   * Bit values: both Windows codes, 10 and 6, contain bit 2, and all Mac codes contain bit 32. 16
   * marks other systems. WindowsBrowserLauncher tests for 6.
   */
  public static int osCode;

  public final static boolean isWindows;

  public final static boolean isMacOs;

  static {
    final String OS;

    if ((OS = System.getProperty("os.name", "")
            .toLowerCase()).startsWith("windows")) {
      // "windows 95", "windows 98" and "windows me" give 6; all other Windows names, such as
      // "windows server 2019", give 10.
      osCode = !OS.startsWith("windows 9") && !OS.equals("windows me") ?
               10 :                    // Windows NT
               6;                     // Windows 95 - ME
    }
    else if (OS.startsWith("mac os")) {
      int macCode = 32 | 512;            // Mac OS default
      try {
        String mrjVersionString;
        /**
         * Check the MRJ version
         */
        if ((mrjVersionString = System.getProperty("mrj.version")) != null) {
          // Takes the first three characters, so "2.2.5" gives 2.2. A shorter or non-numeric value
          // lands in the catch and keeps the default.
          final double mrjVersion =
                  Double.parseDouble(mrjVersionString.substring(0, 3));
          if (mrjVersion >= 3.1d) {    // MRJ 3
            macCode = 32 | 512;
          }
          else if (mrjVersion == 2.0d) {  // MRJ 2.0
            macCode = 32 | 64;
          }
          else if (mrjVersion >= 2.1d && mrjVersion < 3.0d) {  // MRJ 2
            macCode = 32 | 128;
          }
        }
      }
      catch (Exception e) {
        // MRJ version not readable
      }
      osCode = macCode;
    }
    else {
      osCode = 16;                // Other operating system
    }

    isWindows = (osCode & 2) == 2;
    isMacOs = (osCode & 32) == 32;
  }

}
