package mm3;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Exits the program when the window is closed
 */
final class ExitWindowAdapter extends WindowAdapter {

  /**
   * Code for exiting the programm
   */
  private final int exitCode;

  /**
   * Sets the exit code
   *
   * @param exitCode Code for exiting the programm
   */
  ExitWindowAdapter(int exitCode) {
    this.exitCode = exitCode;
  }

  /**
   * Exits the WebAssistant
   *
   * @param windowEvent WindowEvent
   */
  public final void windowClosing(WindowEvent windowEvent) {
    // Ends the whole JVM, not only this window, with the code given at construction.
    System.exit(exitCode);
  }
}
