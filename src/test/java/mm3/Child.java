package mm3;

import java.awt.Button;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

/**
 * Test helper, the main class of a child JVM. -Dspec and -Dos set java.specification.version and
 * os.name. "--open URL" prints the operating system codes and opens the URL through Browser once
 * the Linux browser detection has ended. Any other command line goes to WebAssistant.main; a
 * message window that opened is then printed, with -Dclick=true its language and homepage buttons
 * are clicked, and it is closed as a user closes it.
 */
public final class Child {

  public static void main(String[] args) throws Exception {
    if (System.getProperty("spec") != null) {
      System.setProperty("java.specification.version", System.getProperty("spec"));
    }
    if (System.getProperty("os") != null) {
      // processes are still started as this machine starts them
      Class.forName("java.lang.ProcessImpl");
      System.setProperty("os.name", System.getProperty("os"));
    }
    if (args.length == 2 && args[0].equals("--open")) {
      System.out.println("os " + OperatingSystem.osCode + " " + OperatingSystem.isWindows
              + " " + OperatingSystem.isMacOs);
      Class.forName("mm3.Browser");
      while (!OperatingSystem.isWindows && !OperatingSystem.isMacOs
              && LinuxBrowserLauncher.browserKind == -1) {
        Thread.sleep(10);
      }
      Browser.openUrl(args[1]);
      return;
    }
    WebAssistant.main(args);
    System.out.println("about " + System.getProperty("com.apple.mrj.application.apple.menu.about.name"));
    if (Frame.getFrames().length == 0) {
      return;
    }
    final Frame frame = Frame.getFrames()[0];
    print(frame);
    if (Boolean.getBoolean("click")) {
      click((Button) frame.getComponent(2));
      print(frame);
      click((Button) frame.getComponent(0));
      // the browser runs on threads named ""
      for (Thread thread : Thread.getAllStackTraces().keySet()) {
        if (thread.getName().isEmpty()) {
          thread.join();
        }
      }
    }
    frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
  }

  private static void print(Frame frame) {
    System.out.println("window " + ((Button) frame.getComponent(0)).getLabel() + " | "
            + ((Button) frame.getComponent(2)).getLabel() + " | "
            + ((TextArea) frame.getComponent(1)).getText().trim().split("\r\n")[0]);
  }

  private static void click(Button button) {
    button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, ""));
  }
}
