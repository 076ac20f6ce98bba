/*
 * Entry point. It picks the Mac about-menu name from the arguments and sets Mac look-and-feel
 * properties. On Java 8 or newer it runs Updater, then starts mm3.ProxyOfflineBrowser by
 * reflection with the same arguments. An update failure shows a bilingual message frame, but
 * startup still continues; a start failure shows another frame, and both frames exit with 130 when
 * closed. When the specification version is missing, too old or unparsable, control falls through
 * to a frame with exit code 1 listing the running VM's vendor, name and version.
 */
package mm3;

import java.util.Arrays;
import java.util.Properties;

public final class WebAssistant {

  /**
   * Private constructor
   */
  private WebAssistant() {

  }

  /**
   * Starts the WebAssistant
   *
   * @param commandArgs Command line arguments
   */
  public static void main(String[] commandArgs) {
    try {
      /**
       * Set the application name for "MM3-WebAssistant Mac OS" or
       * "MM3-Utility Mac OS"
       */
      String applicationName = "MM3-WebAssistant";
      // Null arguments keep the default name.
      if (commandArgs != null) {
        // sorted for the binary search
        final String[] commands = new String[] {"convert", "indexer",
                "mirror", "update", "utility" };

        // Scans the arguments from last to first. binarySearch relies on the sorted array above
        // and returns a non-negative index only for an exact match, so the arguments -x mirror
        // give MM3-Utility while Mirror would not.
        for (int i = commandArgs.length; i-- > 0; ) {
          if (Arrays.binarySearch(commands, commandArgs[i]) >= 0) {
            applicationName = "MM3-Utility";
            break;
          }
        }
      }
      // Names the entry shown in the Mac application menu.
      System.setProperty("com.apple.mrj.application.apple.menu.about.name",
              applicationName);

      /**
       * Use the system menu instead of the inner menu
       */
      System.setProperty("apple.laf.useScreenMenuBar", "true");

      /**
       * Use the brushed metal look
       */
      System.setProperty("apple.awt.brushMetalLook", "true");

      new WebAssistant();

      /**
       * Check for Java 8 or higher
       */
      final String javaVersion;
      if ((javaVersion = System.getProperty("java.specification.version"))
              != null) {
        int minor;
        int major;

        // Worked cases: 1.8 gives major 1 and minor 8, and passes; 17 has no point, so major is 17
        // and minor 0, and it passes; 1.7 fails. A value such as 1.8.0 makes parseInt throw on
        // 8.0, which lands in the outer catch and leads to the version message.
        int point = javaVersion.indexOf('.');
        if (point == -1) {
          minor = 0;
          major = Integer.parseInt(javaVersion);
        }
        else {
          major = Integer.parseInt(javaVersion.substring(0, point));
          minor = Integer.parseInt(javaVersion.substring(point + 1));
        }

        if (major == 1 && minor >= 8
              || major > 1) {

          try {
            // Runs before the main class is loaded, so replaced files are written first; its
            // errors arrive undeclared through rethrow, hence the catch of Throwable.
            new Updater();
          }
          catch (Throwable t) {
            // The frame is shown and startup goes on to the main class anyway; closing the frame
            // exits with 130.
            new MessageFrame(130, new String[] {
                    "\r\nMM3-WebAssistant - couldn't be updated."
                    + "\r\n"
                    + "\r\n\r\nPlease download the MM3-WebAssistant newly."
                    + "\r\n\r\nSave the folder config before!"
                    + "\r\n\r\nCopy this folder back after the installation."
                    + "\r\nThe previous settings are then used.",
                    "\r\nMM3-WebAssistant konnte nicht aktualisiert werden."
                    + "\r\n"
                    + "\r\n\r\nBitte laden Sie den MM3-WebAssistant neu."
                    + "\r\n\r\nSichern Sie zuvor den Ordner config!"
                    + "\r\n\r\nNach der Installation kopieren Sie diesen "
                    + "Ordner wieder zurück."
                    + "\r\nDie bisherigen Einstellungen werden dann genutzt."
                    });
          }

          try {
            final Class clazz =
                      Class.forName("mm3.ProxyOfflineBrowser");

            // The arguments are wrapped in an Object array so the String array reaches the
            // constructor as its one parameter instead of being spread as varargs.
            clazz.getConstructor(String[].class)
                    .newInstance(new Object[] {commandArgs});
          }
          catch (Throwable t) {
            new MessageFrame(130, new String[] {
                    "\r\nMM3-WebAssistant - couldn't be started."
                    + "\r\n"
                    + "\r\n\r\nYou most likely have changed the presupposed "
                    + "structure."
                    + "\r\n\r\nPlease download the MM3-WebAssistant newly."
                    + "\r\n\r\nSave the folder config before!"
                    + "\r\n\r\nCopy this folder back after the installation."
                    + "\r\nThe previous settings are then used.",
                    "\r\nMM3-WebAssistant konnte nicht gestartet werden."
                    + "\r\n"
                    + "\r\n\r\nVoraussichtlich haben Sie die vorausgesetzte "
                    + "Struktur verändert."
                    + "\r\n\r\nBitte laden Sie den MM3-WebAssistant neu."
                    + "\r\n\r\nSichern Sie zuvor den Ordner config!"
                    + "\r\n\r\nNach der Installation kopieren Sie diesen "
                    + "Ordner wieder zurück."
                    + "\r\nDie bisherigen Einstellungen werden dann genutzt."
                    });
          }
          // Reached on every supported version, whether or not startup succeeded, so the version
          // message below is skipped.
          return;
        }
      }
    }
    catch (Throwable t) {
      // Prints the failure and continues to the version message, whatever the failure was.
      t.printStackTrace();
    }

    /**
     * Collect the VM information
     */
    final Properties properties;
    final StringBuffer vmInfosStringBuffer = new StringBuffer(100);
    if ((properties = System.getProperties()) != null) {
      String content;
      // Falls back to java.vendor when java.vm.vendor is missing or blank.
      if ((content = properties.getProperty("java.vm.vendor")) == null
              || (content.trim()).length() == 0) {
        content = properties.getProperty("java.vendor");
      }
      if (content != null) {
        vmInfosStringBuffer.append(content.trim()).append("\r\n");
      }

      if ((content = properties.getProperty("java.vm.name")) != null) {
        vmInfosStringBuffer.append(content.trim()).append("\r\n");
      }

      if ((content = properties.getProperty("java.version")) != null) {
        // The version is the last line of the block, so it gets no trailing line break.
        vmInfosStringBuffer.append("Version: ").append(content.trim());
      }
    }

    /**
     * Java doesn't fit
     */
    new MessageFrame(1, new String[] {
            new StringBuffer(1000)
            .append("\r\nMM3-WebAssistant - Proxy Offline Browser needs the"
                    + "\r\nJava of the version 8 or higher."
                    + "\r\n\r\nHowever, the following version was used:\r\n")
            .append(vmInfosStringBuffer.toString())
            .append("\r\n\r\nThis can have the following reason:"
                    + "\r\n- The needed version isn't available.\r\n"
                    + "   Please, install these.\r\n\r\n"
                    + "   You can download a free version with the link:\r\n"
                    + "   https://homepage.example/com/professional/DownloadJava.html\r\n\r\n"
                    + "- The needed version isn't defined as default.\r\n"
                    + "   Please define the environment variable in "
                    + "the batch-file\r\n"
                    + "   MM3-WebAssistant.bat or MM3-WebAssistant.sh\r\n"
                    + "   and use the batch file."
                                                          ).toString(),
            new StringBuffer(1000)
            .append("\r\nMM3-WebAssistant - Proxy Offline Browser benötigt\r\nJava der Version 8 oder höher.\r\n"
                    + "\r\nEs wurde aber folgende Version verwendet:\r\n")
            .append(vmInfosStringBuffer.toString())
            .append("\r\n\r\nDies kann folgenden Grund haben:\r\n"
                    + "- Die benötigte Version ist nicht vorhanden: \r\n"
                    + "   Bitte installieren Sie diese.\r\n\r\n"
                    + "   Kostenlose Bezugsmöglichkeiten finden Sie unter:\r\n"
                    + "   https://homepage.example/de/professional/DownloadJava.html\r\n\r\n"
                    + "- Die benötigte Version ist nicht als Standard "
                    + "definiert.\r\n"
                    + "   Bitte passen Sie die Skript-Datei\r\n"
                    + "   MM3-WebAssistant.bat oder MM3-WebAssistant.sh\r\n"
                    + "   an und benutzen diese.").toString()});
  }

}
