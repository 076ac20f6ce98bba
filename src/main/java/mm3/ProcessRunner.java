package mm3;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Runs a process (a command line aplication).
 * An instance {@link ProcessRunner} runs
 * on an extra thread to run parallely
 */
final class ProcessRunner extends Thread {

  /**
   * Command to run as array of Strings
   */
  private final String[] command;

  /**
   * Constructor
   *
   * @param command Command as array of Strings
   */
  ProcessRunner(String[] command) {
    // Runs on its own thread so the caller never waits for the command.
    super("");
    this.command = command;
  }

  /**
   * Runs a process (a command line aplication).
   */
  public final void run() {
    try {
      OutputStream outputStream;
      InputStream inputStream;

      /**
       * start the process
       */
      final Process process = Runtime.getRuntime().exec(command);

      try {
        /**
         * Close the output stream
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
         * Run a thread for the input stream
         */
        if ((inputStream = process.getInputStream()) != null) {
          // stdout and stderr are drained on separate threads. Otherwise a child that fills either
          // pipe could block, and waitFor below would never return.
          new StreamDrainer(inputStream).start();
        }
      }
      catch (Throwable t) {
      }

      try {
        /**
         * Run a thread for the error stream
         */
        if ((inputStream = process.getErrorStream()) != null) {
          new StreamDrainer(inputStream).start();
        }
      }
      catch (Throwable t) {
      }

      try {
        // Blocks only this thread. The exit value is ignored, and every failure is swallowed.
        process.waitFor();
        process.exitValue();
      }
      catch (Throwable t) {
      }
    }
    catch (Throwable t) {
    }
  }
}
