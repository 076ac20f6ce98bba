/*
 * Writes lib/MM3-WebAssistantUpdate.jar into a copied program folder, runs the program, and checks
 * where each entry lands. It also checks that the update jar is deleted in every case and that a
 * failed update is reported while the program still starts. Entries under "program/" and
 * "documentation/" are expected to be written, and "onlyNew/program/" entries only where no file
 * exists yet. Paths that climb out of the folder, and other prefixes, are expected to be skipped.
 * Program.update builds the jar with a Version manifest attribute, and each test then runs the
 * launcher through Program.start or Program.child.
 */
package mm3;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class UpdaterTest {

  @Test
  public void newerUpdateLandsInProgramAndDocumentation() throws Exception {
    final Program program = new Program();
    // A zip holding only marker.txt becomes the new program jar, so the test can see whether the
    // jar was replaced.
    final ByteArrayOutputStream programJar = new ByteArrayOutputStream();
    try (ZipOutputStream zip = new ZipOutputStream(programJar)) {
      zip.putNextEntry(new ZipEntry("marker.txt"));
    }
    program.file("config").mkdir();
    // An existing file, so the onlyNew entry for it must leave "old" in place.
    Files.write(program.file("config/kept.txt").toPath(), "old".getBytes());
    // The far-future Version is newer than any threshold. Program.update encodes with ISO-8859-1,
    // which maps each char below 256 to one byte, so the zip bytes arrive unchanged.
    final File update = program.update("2099.01.01",
            "program/config/new.txt", "new",
            "documentation/readme.txt", "doc",
            "onlyNew/program/config/kept.txt", "new",
            "onlyNew/program/config/fresh.txt", "fresh",
            "program/../escaped.txt", "x",
            "other/skipped.txt", "x",
            "program/MM3-WebAssistant.jar", programJar.toString("ISO-8859-1"));
    program.start("a");

    assertTrue(program.out, program.out.contains("update 2099.01.01"));
    assertTrue(program.out, program.out.contains("started with [a]"));
    // An update that was applied must not be applied again on the next start.
    assertFalse(update.exists());
    assertEquals("new", read(program.file("config/new.txt")));
    assertEquals("doc", read(program.file("documentation/readme.txt")));
    assertEquals("old", read(program.file("config/kept.txt")));
    assertEquals("fresh", read(program.file("config/fresh.txt")));
    // The parent of dir is the temp folder, where "program/../escaped.txt" would land if ".." were
    // followed.
    assertFalse(new File(program.dir.getParentFile(), "escaped.txt").exists());
    assertFalse(program.file("other").exists() || program.file("skipped.txt").exists());
    // marker.txt is only in the replacement jar, so its presence proves the program jar was
    // overwritten.
    try (ZipFile jar = new ZipFile(program.file("MM3-WebAssistant.jar"))) {
      assertNotNull(jar.getEntry("marker.txt"));
    }
  }

  @Test
  public void updateNotPastThresholdAndLibOrUnreadableIsOnlyDeleted() throws Exception {
    final Program program = new Program();
    // equal to the lib jar's Version, and older than the threshold with no lib jar to compare
    for (String version : new String[] {"2024.06.01", "2024.04.01", null}) {
      final File update = program.update(version, "program/config/new.txt", "new");
      // The launcher runs from its own jar with no arguments and the default PATH.
      program.child(null, "MM3-WebAssistant.jar");
      assertFalse(version, update.exists());
      assertFalse(program.out, program.file("config/new.txt").exists());
      // An applied update prints "update " followed by its Version, so its absence means nothing
      // was applied.
      assertFalse(program.out, program.out.contains("update "));
      program.file("lib/MM3-WebAssistantLib.jar").delete();
    }
    // Bytes that are no zip at all must still be removed.
    Files.write(program.file("lib/MM3-WebAssistantUpdate.jar").toPath(), "no zip".getBytes());
    program.child(null, "MM3-WebAssistant.jar");
    assertFalse(program.file("lib/MM3-WebAssistantUpdate.jar").exists());
  }

  @Test
  public void failedUpdateIsReportedAndTheProgramStillStarts() throws Exception {
    final Program program = new Program();
    // the launcher runs from another jar, and MM3-WebAssistant.jar can't be written
    Files.move(program.file("MM3-WebAssistant.jar").toPath(), program.file("launcher.jar").toPath());
    program.file("MM3-WebAssistant.jar").mkdir();
    // The jar entry comes first and fails because a folder has its name. config/new.txt is still
    // expected afterwards.
    final File update = program.update("2099.01.01", "program/MM3-WebAssistant.jar", "x",
            "program/config/new.txt", "new");
    assertReported(program, update);
    assertEquals("new", read(program.file("config/new.txt")));

    // a folder where a file goes, and an entry whose first data byte is no deflate block
    program.file("config/folder.txt").mkdir();
    assertReported(program, program.update("2099.01.01", "program/config/folder.txt", "x"));
    final File broken = program.update("2099.01.01", "program/config/broken.txt", "x");
    final byte[] bytes = Files.readAllBytes(broken.toPath());
    // The name first appears in the entry's local header, and 17 is its length. The write
    // therefore sets the byte just after the name to 0xFF.
    bytes[new String(bytes, "ISO-8859-1").indexOf("config/broken.txt") + 17] = -1;
    Files.write(broken.toPath(), bytes);
    assertReported(program, broken);
  }

  /**
   * Every failure is expected to give exit code 130 and the "couldn't be updated." message. The
   * program must still start with argument b, and the update jar must be gone.
   */
  private static void assertReported(Program program, File update) throws Exception {
    program.child(null, "launcher.jar", "b");
    assertEquals(program.out, 130, program.exit);
    assertTrue(program.out, program.out.contains("| MM3-WebAssistant - couldn't be updated."));
    assertTrue(program.out, program.out.contains("started with [b]"));
    assertFalse(update.exists());
  }

  private static String read(File file) throws Exception {
    return new String(Files.readAllBytes(file.toPath()), "UTF-8");
  }
}
