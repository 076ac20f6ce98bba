/*
 * Opens a URL through the shell start command, with command.com when osCode is 6.
 */
package mm3;

final class WindowsBrowserLauncher extends BrowserLauncher {

  /**
   * Opens an URL in Windows
   */
  public final void openUrl(String url) {
    url = new StringBuffer(100)
            .append('"')
            .append(url)
            .append('"')
            .toString();

    // The empty "" fills start's title slot, so the quoted URL isn't taken as the title.
    runCommand(
            OperatingSystem.osCode == 6
            ? // win9x
            new String[] {"command.com", "/c", "start", url} :
            new String[] {"cmd.exe", "/c", "start", "\"\"", url}
            // winnt
            );
  }
}
