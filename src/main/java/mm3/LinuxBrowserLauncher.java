package mm3;

/**
 * Detects which browser has been selected and starts it
 */
final class LinuxBrowserLauncher extends BrowserLauncher {

  /**
   * Written by the detector thread started at class load. It stays -1 until detection ends, which
   * selects the default branch.
   */
  static volatile int browserKind = -1;

  static {
    new LinuxBrowserDetector().
            start();
  }

  /**
   * Executes the browser on Linux.
   * <p>First the desktop browser is tried, then the detected one in the
   * following order:
   * {@code Firefox → Mozilla → Konqueror → Netscape}</p>
   *
   * @param url URL of the filename to open
   */
  public final void openUrl(String url) {
    try {
      final Object uri;
      final Object desktop;
      final Class uriClass;
      final Class desktopClass;
      // URI and Desktop are reached by reflection. A VM or desktop without them, or an invalid
      // URL, throws here and falls back to the detected command.
      uri = (uriClass = Class.forName("java.net.URI")).getConstructor(
            String.class).
              newInstance(url);
      desktop = (desktopClass = Class.forName("java.awt.Desktop")).getMethod(
              "getDesktop").
              invoke(null);
      desktopClass.getDeclaredMethod("browse", uriClass).
              invoke(desktop, uri);
    }
    catch (Throwable e) {
      switch (browserKind) {
      case 1:
        runCommand(new String[] {
                "firefox", url
        });
        return;
      case 2:
        runCommand(new String[] {
                "mozilla", url
        });
        return;
      case 3:
        runCommand(new String[] {
                "konqueror", url
        });
        return;
      // Covers both 4, nothing found, and -1, detection not finished.
      default:
        // The URL goes inside openURL(...) as a single argument. No shell runs the command, so it
        // takes no quotes.
        runCommand(new String[] {
                "netscape", "-remote",
                new StringBuffer(200).append("openURL(").append(url).
                append(")").toString()
        });
        return;
      }
    }
  }
}
