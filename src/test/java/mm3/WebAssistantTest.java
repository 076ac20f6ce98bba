/*
 * Runs the launcher end to end in copied program folders. It checks argument passing through the
 * start script, the about-menu name, the Java version check, the window shown when the program is
 * missing, and the message window's buttons. Child prints the about-menu property and, for the
 * first window, "window", the label of button 0, the label of button 2 and the first line of the
 * text area. With -Dclick=true, Child clicks the language button and then the homepage button. The
 * homepage goes to whichever browser script sits on PATH.
 */
package mm3;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class WebAssistantTest {

  private static final String JAR = "MM3-WebAssistant.jar";

  @Test
  public void startScriptHandsAllArgumentsToTheProgram() throws Exception {
    final Program program = new Program();
    // Every argument, the first one included, must reach the program unchanged and in order.
    assertTrue(program.start("mirror", "a", "b").out,
            program.out.contains("mm3.ProxyOfflineBrowser started with [mirror, a, b]"));
    assertEquals(0, program.exit);
  }

  @Test
  public void aboutMenuNameFollowsTheCommandArguments() throws Exception {
    final Program program = new Program();
    // The about name differs with the arguments: "x update" must give MM3-Utility and "mirrors x"
    // MM3-WebAssistant, and those arguments must still reach the program.
    assertTrue(program.child(null, JAR, "x", "update").out, program.out.contains("about MM3-Utility"));
    assertTrue(program.child(null, JAR, "mirrors", "x").out,
            program.out.contains("about MM3-WebAssistant"));
    assertTrue(program.out, program.out.contains("started with [mirrors, x]"));
  }

  @Test
  public void javaBelow8OrUnreadableShowsTheVersionWindowAndExits1() throws Exception {
    final Program program = new Program();
    // Child turns -Dspec into java.specification.version, so 1.8 passes the check and the program
    // starts with no arguments.
    assertTrue(program.child(null, JAR, "-Dspec=1.8").out, program.out.contains("started with []"));
    assertEquals(0, program.exit);
    // "x" is no version number and must be refused like 1.7: exit code 1, the message with this
    // JVM's name and version joined by \r\n, and no start.
    for (String spec : new String[] {"1.7", "x"}) {
      program.child(null, JAR, "-Dspec=" + spec);
      assertEquals(program.out, 1, program.exit);
      assertTrue(program.out, program.out.contains("needs the\r\nJava of the version 8 or higher."));
      assertTrue(program.out, program.out.contains(System.getProperty("java.vm.name") + "\r\nVersion: "
              + System.getProperty("java.version")));
      assertFalse(program.out, program.out.contains("started with"));
    }
  }

  @Test
  public void missingProgramShowsTheStartWindowAndExits130() throws Exception {
    final Program program = new Program();
    // Without the lib jar the program can't start, so the start window is expected with exit code
    // 130.
    assertTrue(program.file("lib/MM3-WebAssistantLib.jar").delete());
    program.child(null, JAR);
    assertEquals(program.out, 130, program.exit);
    assertTrue(program.out, program.out.contains("window Homepage https://homepage.example/com"
            + " | German (Deutsch) | MM3-WebAssistant - couldn't be started."));
  }

  @Test
  public void messageWindowSwitchesLanguageAndOpensTheHomepage() throws Exception {
    final Program program = new Program();
    final File fakes = Program.fakes("firefox", "netscape");
    // -Dspec=1.7 forces the version window. The first printed window is English, the second German
    // after the language click, and the homepage click opens the German homepage.
    program.child(fakes.getPath(), JAR, "-Dclick=true", "-Dspec=1.7");
    assertTrue(program.out, program.out.contains("window Homepage https://homepage.example/com"
            + " | German (Deutsch) | MM3-WebAssistant - Proxy Offline Browser needs the"));
    assertTrue(program.out, program.out.contains("window Homepage https://homepage.example/de"
            + " | Englisch (English) | MM3-WebAssistant - Proxy Offline Browser ben"));
    // The text area shows the homepage on a line of its own.
    assertTrue(program.out, program.out.contains("\r\nhttps://homepage.example/de\r\n"
            + "\r\nMM3-WebAssistant - Proxy Offline Browser ben"));
    assertTrue(Program.calls(fakes), Program.calls(fakes).contains("https://homepage.example/de"));

    // With German as the user language the window starts in German, the click switches to English,
    // and the .com homepage is opened.
    program.child(fakes.getPath(), JAR, "-Dclick=true", "-Dspec=1.7", "-Duser.language=de");
    assertTrue(program.out, program.out.contains("window Homepage https://homepage.example/de"
            + " | Englisch (English) | MM3-WebAssistant - Proxy Offline Browser ben"));
    assertTrue(program.out, program.out.contains("window Homepage https://homepage.example/com"
            + " | German (Deutsch) | MM3-WebAssistant - Proxy Offline Browser needs the"));
    assertTrue(Program.calls(fakes), Program.calls(fakes).contains("https://homepage.example/com"));
  }
}
