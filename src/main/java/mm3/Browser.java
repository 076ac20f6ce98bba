package mm3;

/**
 * Starts a browser on the all operating systems.
 */
public final class Browser {

  /**
   * Instance of an {@link BrowserLauncher} depending on the operating system
   */
  private final static BrowserLauncher launcher =
          OperatingSystem.isWindows
          ? new WindowsBrowserLauncher() // Windows
          : (OperatingSystem.isMacOs
             ? new MacBrowserLauncher() // Mac OS
             : new LinuxBrowserLauncher()); // others

  /**
   * The common command to open an file or an internet link.
   * <p>There are following distinctions:
   * <ul><li>Windows</li>
   *     <li>Mac OS</li>
   *     <li>Linux/Unix</li>
   * </ul>
   * </p>
   *
   * @param url URL of the filename to open
   */
  public static void openUrl(String url) {
    // The launcher is picked once at class load: Windows, then Mac OS, and anything else gets the
    // Linux launcher.
    launcher.openUrl(url);
  }
}
