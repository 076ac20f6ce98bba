package mm3;

import java.io.InputStream;

/**
 * Enables the parallel reading of the three streams of a running process.
 * Without this trick, process' can't be executed eternal
 */
final class StreamDrainer extends Thread {
  /**
   * Thread name
   */
  private final String threadName;

  /**
   * Stream to read
   */
  private final InputStream stream;

  /**
   * Constructor of StreamDrainer
   *
   * @param stream Stream to read
   */
  StreamDrainer(InputStream stream) {
    this.stream = stream;
    threadName = null;
  }

  /**
   * Read from the stream until it is closed
   */
  public final void run() {
    // Reads and discards until end of stream so the process never blocks on a full pipe. A read
    // error ends the loop, and the stream is closed either way.
    final byte[] bytes = new byte[100];
    try {
      while (stream.read(bytes, 0, bytes.length) != -1) {
      }
    }
    catch (Throwable t) {
    }

    try {
      stream.close();
    }
    catch (Throwable e) {
    }
  }
}
