package mm3;

/**
 * Starts a browser on an operating system
 */
abstract class BrowserLauncher {
  /**
   * Opens the given URL in a browser.
   *
   * @param url URL of the filename to open
   */
  abstract void openUrl(String url);

  /**
   * Executes a system command - of an operating system.
   *
   * @param command Command to run
   */
  void runCommand(String[] command) {
    // Starts the command asynchronously. The call returns at once, and failures are not reported.
    new ProcessRunner(command).start();
  }
}
