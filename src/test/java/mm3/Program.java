package mm3;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;

import static org.junit.Assert.assertTrue;

/**
 * Test helper: a copy of the built program folder, and the processes run in it.
 */
final class Program {

  final File dir;

  /** Output and exit code of the last run */
  String out;
  int exit;

  Program() throws IOException {
    // a folder name with a space, as in "Program Files"
    dir = new File(Files.createTempDirectory("mm3").toFile(), "the program");
    final Path from = Paths.get("target/MM3-WebAssistant");
    try (Stream<Path> paths = Files.walk(from)) {
      for (Path path : (Iterable<Path>) paths::iterator) {
        Files.copy(path, dir.toPath().resolve(from.relativize(path).toString()),
                StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
      }
    }
  }

  File file(String name) {
    return new File(dir, name);
  }

  /** Runs the command in the folder, with PATH set when path isn't null. */
  Program run(String path, String... command) throws Exception {
    final File log = File.createTempFile("out", ".txt");
    final ProcessBuilder builder = new ProcessBuilder(command).directory(dir)
            .redirectErrorStream(true).redirectOutput(log);
    builder.environment().put("JAVA_HOME", System.getProperty("java.home"));
    if (path != null) {
      builder.environment().put("PATH", path);
    }
    final Process process = builder.start();
    final boolean ended = process.waitFor(60, TimeUnit.SECONDS);
    process.destroyForcibly();
    out = new String(Files.readAllBytes(log.toPath()), "UTF-8");
    assertTrue(out, ended);
    exit = process.exitValue();
    return this;
  }

  /** Runs the start script with the arguments. */
  Program start(String... args) throws Exception {
    final List<String> command = new ArrayList<>(List.of("sh", "MM3-WebAssistant.sh"));
    command.addAll(List.of(args));
    return run(null, command.toArray(new String[0]));
  }

  /** Runs mm3.Child from the given jar of the folder: "-D" options first, then the arguments. */
  Program child(String path, String jar, String... optionsAndArgs) throws Exception {
    final List<String> command = new ArrayList<>(List.of(
            System.getProperty("java.home") + "/bin/java", "-cp",
            file(jar) + File.pathSeparator + new File("target/test-classes").getAbsolutePath()));
    for (String option : optionsAndArgs) {
      if (option.startsWith("-D")) {
        command.add(option);
      }
    }
    command.add("mm3.Child");
    for (String arg : optionsAndArgs) {
      if (!arg.startsWith("-D")) {
        command.add(arg);
      }
    }
    return run(path, command.toArray(new String[0]));
  }

  /** Writes lib/MM3-WebAssistantUpdate.jar with the Version (none if null) and name, content pairs (ISO-8859-1). */
  File update(String version, String... entries) throws IOException {
    final Manifest manifest = new Manifest();
    manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
    if (version != null) {
      manifest.getMainAttributes().putValue("Version", version);
    }
    final File update = file("lib/MM3-WebAssistantUpdate.jar");
    try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(update.toPath()), manifest)) {
      for (int i = 0; i < entries.length; i += 2) {
        jar.putNextEntry(new ZipEntry(entries[i]));
        jar.write(entries[i + 1].getBytes("ISO-8859-1"));
      }
    }
    return update;
  }

  /** A folder of scripts under the given names that record their calls in its file calls, and which. */
  static File fakes(String... names) throws IOException {
    final File folder = Files.createTempDirectory("path").toFile();
    final Path script = folder.toPath().resolve("record");
    Files.write(script, "#!/bin/sh\necho \"${0##*/} $*\" >> \"${0%/*}/calls\"\n".getBytes());
    script.toFile().setExecutable(true);
    Files.createSymbolicLink(folder.toPath().resolve("which"), Paths.get("/usr/bin/which"));
    for (String name : names) {
      Files.createSymbolicLink(folder.toPath().resolve(name), script);
    }
    return folder;
  }

  static String calls(File fakes) throws IOException {
    final File calls = new File(fakes, "calls");
    return calls.isFile() ? new String(Files.readAllBytes(calls.toPath()), "UTF-8") : "";
  }
}
