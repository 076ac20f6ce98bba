package mm3;

import com.apple.mrj.MRJFileUtils;

import java.io.IOException;

/**
 * Starts a browser on the Mac OS operating system
 */
final class MacBrowserLauncher extends BrowserLauncher {

  /**
   * Open an URL in Mac OS
   */
  public final void openUrl(String url) {
    try {
      if (url.startsWith("file://") && url.indexOf(' ') != -1) {
        final int l = url.length();
        StringBuffer sb = new StringBuffer(l + 3);
        for (int i = 0; i < l; i++) {
          final char c = url.charAt(i);
          if (c == ' ') {
            sb.append("%20");
          }
          else {
            sb.append(c);
          }
        }
        url = sb.toString();
      }
      MRJFileUtils.openURL(url);
    }
    catch (IOException e) {
    }
  }

  /**
   * Executes a system command in MacOS.
   * If the &quot;file://&quot; prefix is set, the prefix will be removed.
   *
   * @param command Command to run
   */
  final void runCommand(String[] command) {
    String parameter = command[1];
    if (parameter.startsWith("file://")) {
      parameter = parameter.substring(7);
    }

    new ProcessRunner(new String[] {
            "open", "-a", command[0], parameter
    }).
            start();
  }
}
