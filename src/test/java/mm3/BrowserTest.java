/*
 * Runs Child in a child JVM with "--open URL" and checks the operating system codes it prints and
 * the command each platform uses to open a URL. PATH points at a folder from Program.fakes, whose
 * scripts append their name and arguments to a calls file. open() puts the caller's options before
 * headless mode and "--open", and Program.child moves every "-D" option ahead of the main class.
 */
package mm3;

import org.junit.Test;

import java.io.File;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BrowserTest {

  /**
   * The space shows how each platform passes the URL on: quoted on Windows, escaped as %20 on Mac
   * OS.
   */
  private static final String URL = "file:///tmp/a b.html";

  private static String open(File fakes, String... options) throws Exception {
    final Program program = new Program().child(fakes.getPath(), "MM3-WebAssistant.jar",
            Stream.concat(Stream.of(options), Stream.of("-Djava.awt.headless=true", "--open", URL))
                    .toArray(String[]::new));
    assertEquals(program.out, 0, program.exit);
    // Child output followed by the recorded calls, so one assertion can check both.
    return program.out + Program.calls(fakes);
  }

  @Test
  public void linuxTakesTheFirstBrowserFoundElseNetscape() throws Exception {
    // All three browsers are on PATH, and only firefox must be called.
    assertEquals("os 16 false false\nfirefox " + URL + "\n",
            open(Program.fakes("firefox", "mozilla", "konqueror")));
    assertTrue(open(Program.fakes("mozilla", "konqueror")).endsWith("\nmozilla " + URL + "\n"));
    assertTrue(open(Program.fakes("konqueror")).endsWith("\nkonqueror " + URL + "\n"));
    assertTrue(open(Program.fakes("netscape")).endsWith("\nnetscape -remote openURL(" + URL + ")\n"));
  }

  @Test
  public void windowsStartsTheUrlThroughItsShell() throws Exception {
    // Both names map to the same recording script, so the host runs them like any other command.
    final File fakes = Program.fakes("cmd.exe", "command.com");
    assertEquals("os 10 true false\ncmd.exe /c start \"\" \"" + URL + "\"\n",
            open(fakes, "-Dos=Windows XP"));
    assertTrue(open(fakes, "-Dos=Windows ME").startsWith("os 6 true false\n"));
    // The calls file keeps growing across runs, so the Windows ME call is its last line.
    assertTrue(Program.calls(fakes).endsWith("\ncommand.com /c start \"" + URL + "\"\n"));
  }

  @Test
  public void macOsOpensTheUrlWithSpacesEscaped() throws Exception {
    // With no fake browsers, the URL reaches the MRJFileUtils helper on the class path, which
    // prints it.
    assertEquals("os 544 false true\nopenURL file:///tmp/a%20b.html\n",
            open(Program.fakes(), "-Dos=Mac OS X"));
    assertTrue(open(Program.fakes(), "-Dos=Mac OS X", "-Dmrj.version=2.2.5")
            .startsWith("os 160 false true\n"));
  }
}
