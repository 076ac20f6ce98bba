package mm3;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Checks the possible browsers of Linux and indicates the used browser
 * in the class variable <code>browserKind</code>.
 * <p>A command line program can be executed and the existing return value is
 * taken: If there is a return value, the program had to be installed.</p>
 * <p>The test result is saved in the class variable <code>browserKind</code>.
 * Then there is no need to execute always the test</p>
 */
final class LinuxBrowserDetector extends Thread {

  /**
   * Runs once from LinuxBrowserLauncher's static initializer and writes the result to browserKind
   * when it finishes. Until then readers see -1.
   */
  LinuxBrowserDetector() {
    super("");
  }

  /**
   * Checks if an program is available in Linux.
   * <p>If there is a return value, the program had to be installed</p>
   *
   * @param command Command to run
   *
   * @return True if the executable file exists
   */
  private static boolean commandExists(String command) {
    /**
     * Initialize
     */

    boolean commandExists = false;
    InputStream inputStream;
    OutputStream outputStream;

    // Runs "which <command>" and counts the command as present when stdout contains any byte above
    // 32. Empty or whitespace-only output, or a failure to start the process, gives false.
    try {
      /**
       * Start the command line process
       */
      final Process process = Runtime.getRuntime().exec(new String[] {
              "which", command
      });

      // stdin is closed because which reads nothing.
      try {
        /**
         * Close the output stream (not needed...)
         */
        if ((outputStream = process.getOutputStream()) != null) {
          outputStream.flush();
          outputStream.close();
        }
      }
      catch (Throwable t) {
      }

      try {
        /**
         * Open the input stream
         * The browser name has to be returned. Otherwise, the browser is not installed
         */
        if ((inputStream = process.getInputStream()) != null) {
          int c = 0;

          /**
           * Read all characters (that aren't white space)
           */
          while ((c = inputStream.read()) != -1) {
            // Stops at the first byte above space or control range. The rest of the output is left
            // unread, and the stream is closed.
            if (c > 32) {
              commandExists = true;
              break;
            }
          }
          inputStream.close();
        }
      }
      catch (Throwable t) {
      }

      try {
        /**
         * Close the error stream (not needed...)
         */
        if ((inputStream = process.getErrorStream()) != null) {
          inputStream.close();
        }
      }
      catch (Throwable t) {
      }

      // waitFor blocks only the detector thread.
      try {
        /**
         * Wait until the process ended and close it
         */
        process.waitFor();
        process.exitValue();
      }
      catch (Throwable t) {
      }
    }
    catch (Throwable t) {
    }

    // run() tests "firefox", "mozilla" and "konqueror" in that order and stops at the first true.
    // Each test waits for its own process, so detection time adds up.
    return commandExists;
  }

  /**
   * Checks of Linux installed browsers and saves the result to the variable
   * <b><code>
   * LinuxBrowserLauncher.browserKind
   * </code></b><br>
   * The following browsers are checked: <b><code>
   * Firefox → Mozilla → Konqueror
   * </code></b><br>
   * The values are:
   * <ul>
   * <li><b><code>Firefox = 1</code></b></li>
   * <li><b><code>Mozilla = 2</code></b></li>
   * <li><b><code>Konqueror = 3</code></b></li>
   * <li><b><code>Otherwise = 4</code></b></li>
   * </ul>
   * Otherwise: the browser Netscape is tried.
   */
  public final void run() {
    /**
     * Browser Firefox is selected
     */
    LinuxBrowserLauncher.browserKind = commandExists("firefox")  ?
                                1 :

            /**
             * Browser Mozilla is selected
             */
            commandExists("mozilla")          ?
                                2 :

                    /**
                     * Browser Konqueror is selected
                     */
                    commandExists("konqueror")        ?
                                        3 :

                            /**
                             * No prepared browser is selected
                             */
                            4;
  }

}
