package mm3;

import java.util.Arrays;

/**
 * Stand-in for the main program, which ships apart from this launcher in
 * lib/MM3-WebAssistantLib.jar and is not part of these sources. It only shows what the launcher
 * hands on.
 */
public final class ProxyOfflineBrowser {

  /**
   * Prints the command line arguments it received
   *
   * @param commandArgs Command line arguments
   */
  public ProxyOfflineBrowser(String[] commandArgs) {
    System.out.println("mm3.ProxyOfflineBrowser started with "
            + Arrays.toString(commandArgs));
  }
}
