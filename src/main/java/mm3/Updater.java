/*
 * Checks at startup for an update jar and, when its manifest Version date is newer than a built-in
 * threshold and newer than the installed library jar, unpacks its entries. The constructor does
 * all the work. findAppDirectory locates the base folder, and readManifestVersion turns each jar's
 * Version: line into epoch milliseconds. Each zip entry is routed by its name prefix to the
 * application or documentation folder, once isWithinDirectory accepts its resolved path. Entry
 * failures are recorded instead of stopping the loop, and one of them is rethrown through rethrow
 * after deletion of the update file is attempted.
 */
package mm3;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Applies lib/MM3-WebAssistantUpdate.jar over the application directory when its manifest version
 * is newer than a fixed built-in threshold and newer than lib/MM3-WebAssistantLib.jar. The update
 * file is then deleted in every case, also after an entry could not be written.
 */
public final class Updater {

  /**
   * Shared by readManifestVersion for parsing and by the success message for printing; a manifest
   * Version: value that does not parse with this pattern gives -1.
   */
  private final static SimpleDateFormat dateFormat =
          new SimpleDateFormat("yyyy.MM.dd", Locale.ENGLISH);

  /**
   * Runs the whole update on construction; any Throwable, checked or not, leaves through rethrow,
   * so callers must catch Throwable.
   */
  public Updater() {
    try {
      final File applicationDirectory = findAppDirectory();

      // check for update
      File updateFile = new File(applicationDirectory,
              "lib" + "/" + "MM3-WebAssistantUpdate.jar");

      // Without the update file nothing happens; with it, the file is deleted further down even
      // when its version is too old or unreadable, so the next start does not examine it again.
      if (updateFile.isFile()) {
        long updateVersion;
        long programVersion;
        // Holds the most recent entry failure; a later failure overwrites an earlier one.
        Throwable updateError = null;

        // get the version of the update file
        updateVersion = readManifestVersion(updateFile);

        // check if there is a newer version
        if (updateVersion > 1713045600063L) {

          // get the version of the program file
          final File MM3WebAssistantLib = new File(applicationDirectory,
                  "lib" + "/" + "MM3-WebAssistantLib.jar");

          // A missing library jar counts as -1, as does one whose manifest version cannot be read,
          // so any update above the threshold is then applied.
          programVersion = MM3WebAssistantLib.isFile() ? readManifestVersion(
                  MM3WebAssistantLib) : -1;

          // check if there is a newer version
          if (updateVersion > programVersion) {
            // copy the content of the update
            // initialize
            OutputStream outputStream;
            // Every entry is read from this one ZipFile, which is closed after the loop.
            ZipFile updateZipFile = new ZipFile(updateFile);
            // A 32768-byte buffer reused for every plain file entry.
            byte[] byteBuffer = new byte[0x08000];
            ZipEntry zipEntry;
            String name;
            boolean onlyNew;
            int index;
            File destinationFile;
            File rootDirectory;
            InputStream inputStream;

            File documentationDirectory = new File(applicationDirectory,
                    "documentation" + "/");
            // Created up front so documentation/ entries have a root even when the update holds no
            // directory entry for it.
            documentationDirectory.mkdirs();

            ZipInputStream zipInputStream;
            ZipOutputStream zipOutputStream;
            byte[] buffer;
            ZipEntry programJarEntry;
            int bufferLength;

            // initialize step 2
            File programJarFile;

            // run for each entry
            for (Enumeration zipEnumeration =
                    updateZipFile.entries(); zipEnumeration.
                    hasMoreElements(); ) {
              // Names are matched with '/' separators, as stored in the zip, and only converted
              // for the file system where toNativePath is applied.
              zipEntry = (ZipEntry) zipEnumeration.nextElement();
              name = zipEntry.getName();
              onlyNew = false;

              // onlyNew/ is stripped first so the rest can still carry a root prefix:
              // onlyNew/program/config/a.txt becomes config/a.txt under the application folder,
              // written only if absent.
              if (name.startsWith("onlyNew" + "/")) {
                onlyNew = true;
                name = name.substring("onlyNew".length() + 1);
              }

              // Reset for each entry; it stays null for names without a program/ or documentation/
              // prefix, and those entries are skipped.
              rootDirectory = null;

              if (name.startsWith("program" + "/")) {
                rootDirectory = applicationDirectory;
                name = name.substring("program".length() + 1);
              }
              else
              if (name.startsWith("documentation" + "/")) {
                rootDirectory = documentationDirectory;
                name = name.substring("documentation".length() + 1);
              }

              if (rootDirectory == null) {
                continue;
              }

              // Resolves the entry against its root by canonical path; a name that climbs out with
              // .. segments, or whose path cannot be resolved, is skipped.
              if (!isWithinDirectory(rootDirectory,
                      new File(rootDirectory, toNativePath(name)))) {
                continue;
              }

              // Directory entries only create folders; no file is written for them.
              if (zipEntry.isDirectory()) {
                new File(rootDirectory, toNativePath(name)).mkdirs();
                continue;
              }

              /**
               * Jar-Datei offline entpacken
               */
              if (name.equals("MM3-WebAssistant.jar")) {

                // The name is compared after prefix stripping, so program/MM3-WebAssistant.jar and
                // documentation/MM3-WebAssistant.jar both land here. The target is always in the
                // application folder, and onlyNew is not consulted.
                try {
                  inputStream = updateZipFile.getInputStream(zipEntry);

                  programJarFile = new File(applicationDirectory, name);
                  // The nested jar is copied entry by entry from a ZipInputStream into a new
                  // ZipOutputStream over the target file, each output entry reusing the entry
                  // object read from the input.
                  zipInputStream = new ZipInputStream(inputStream);
                  zipOutputStream = new ZipOutputStream(
                          new FileOutputStream(programJarFile));

                  try {
                    // initialize step 2
                    buffer = new byte[0x08000];

                    // run for each entry
                    while ((programJarEntry = zipInputStream.getNextEntry()) != null) {
                      zipOutputStream.putNextEntry(programJarEntry);

                      try {
                        // A read or write failure is recorded, and the entry is still closed
                        // before the next one is read.
                        while ((bufferLength = zipInputStream.read(buffer, 0,
                                buffer.length))
                                != -1) {
                          zipOutputStream.write(buffer, 0, bufferLength);
                        }
                      }
                      catch (Exception e) {
                        updateError = e;
                      }

                      try {
                        zipOutputStream.flush();
                        zipOutputStream.closeEntry();
                      }
                      catch (Exception e) {
                        updateError = e;
                      }

                      zipInputStream.closeEntry();
                    }
                  }
                  finally {
                    // Both streams are closed even when getNextEntry or putNextEntry throws; that
                    // exception then reaches the catch below.
                    zipInputStream.close();
                    zipOutputStream.close();
                  }
                }
                catch (Throwable e) {
                  // Any failure in this branch, including creating the target file, is recorded,
                  // and the loop goes on with the next entry.
                  updateError = e;
                }
              }
              else {
                // Creates the parent folders from the part up to the last slash. For
                // docs/a/b.html, index is 6 and docs/a/ is created.
                index = name.lastIndexOf('/');

                if (index != -1) {
                  new File(rootDirectory,
                          toNativePath(name.substring(0, index + 1))).
                          mkdirs();
                }

                // True whenever a file name follows the last slash. With no slash, index is -1, so
                // any non-empty name passes.
                if (name.length() > index + 1) {
                  try {
                    destinationFile = new File(rootDirectory, name);

                    // Same as !onlyNew || !destinationFile.isFile(): onlyNew entries never
                    // overwrite an existing file. Any exception in this block skips the rest of
                    // this file and is remembered like a program-jar error.
                    if ((onlyNew && !destinationFile.isFile()) || !onlyNew) {
                      inputStream = updateZipFile.getInputStream(zipEntry);
                      outputStream = new FileOutputStream(destinationFile);

                      // A failure mid-copy is recorded, and the streams are still flushed and
                      // closed below.
                      try {

                        while ((bufferLength =
                                        inputStream.read(byteBuffer, 0,
                                        byteBuffer.length))
                                != -1) {
                          outputStream.write(byteBuffer, 0, bufferLength);
                        }
                      }
                      catch (Exception e) {
                        updateError = e;
                      }

                      outputStream.flush();
                      outputStream.close();
                      inputStream.close();
                    }
                  }
                  catch (Exception e) {
                    updateError = e;
                  }
                }
              }
            }

            // Closed here, before the deletion below, so the jar is not held open while it is
            // deleted.
            updateZipFile.close();

            // An entry's error is thrown after the zip is closed, every other entry is written
            // and the update file is deleted.
            if (updateError == null) {
              // Printed only when no entry recorded a failure; the date is the update version
              // formatted back through dateFormat.
              System.out.println(
                    new StringBuffer("update ")
                            .append(dateFormat.format(new
                                    Date(updateVersion)))
                            .
                            toString());
            }
          }
        }

        // delete the update file
        if (!updateFile.delete()) {
          // When immediate deletion fails, the JVM is asked to delete the file at exit.
          updateFile.deleteOnExit();
        }
        if (updateError != null) {
          // The catch below passes this on through rethrow, unchanged and undeclared.
          throw updateError;
        }
      }
    }
    catch (Throwable t) {
      // rethrow always throws, so the RuntimeException it is declared to return never exists; the
      // throw only satisfies the compiler.
      throw rethrow(t);
    }
  }

  /**
   * Compares canonical paths, so .. segments and symbolic links are resolved first.
   */
  private static boolean isWithinDirectory(File directory, File file) {
    try {
      final String base = directory.getCanonicalPath();
      final String target = file.getCanonicalPath();
      // The separator is appended before the prefix test so that a sibling such as /opt/app2 is
      // not accepted for the base /opt/app; the root itself matches by equality.
      return target.equals(base)
             || target.startsWith(base.endsWith(File.separator)
                                  ? base : base + File.separator);
    }
    catch (IOException e) {
      // A path that cannot be resolved counts as outside, so the caller skips the entry.
      return false;
    }
  }

  /**
   * Turns zip-style forward slashes into the platform separator; where the separator is already
   * '/', the name is returned unchanged.
   */
  private static String toNativePath(String path) {
    if (File.separatorChar == '/') {
      return path;
    }
    return path.replace('/', File.separatorChar);
  }

  /**
   * Gets the program directory
   *
   * @return Directory of the application
   */
  private File findAppDirectory() {
    String path;

    // Starts from the working directory, which is kept when the class resource cannot be found.
    File applicationDirectory = new File("");
    path = applicationDirectory.getAbsolutePath();
    try {
      path = applicationDirectory.getCanonicalPath();
    }
    catch (Exception e) {
      // do nothing
    }

    // check for a jar
    URL url = getClass().getResource("/mm3/WebAssistant.class");

    if (url != null) {
      if ("jar".equals(url.getProtocol())) {
        // get the jar path
        int start;
        path = url.getFile();
        if (path.endsWith("!/mm3/WebAssistant.class")) {
          // The file part looks like file:/opt/app/x.jar!/mm3/WebAssistant.class. The suffix is 24
          // characters, so start lands on the '!', and lastIndexOf finds the slash before the jar
          // name, leaving file:/opt/app/.
          start = path.length() - 24;
          if (start > 0) {
            start = path.lastIndexOf('/', start);
            if (start > 0) {
              path = path.substring(0, start + 1);
            }
          }
        }

        try {
          // Rebuilds a file URL from that folder string so the file branch below can decode it; if
          // this throws, url keeps the jar protocol and that branch is skipped.
          url = new URL(path);
        }
        catch (Exception e) {
          // do nothing
        }
      }

      if ("file".equals(url.getProtocol())) {
        path = url.getFile();
        try {
          // Decodes escapes such as %20 for a space in a folder name.
          path = url.toURI().getPath();
        }
        catch (Exception e) {
          // do nothing
        }
        // For classes loaded from a folder, the 23-character suffix is cut, leaving the class
        // root, for example /opt/app/classes.
        if (path.endsWith("/mm3/WebAssistant.class")) {
          path = path.substring(0, path.length() - 23);
        }
      }

    }

    try {
      // Falls back to the absolute path when canonicalization throws.
      path = new File(path).getCanonicalPath();
    }
    catch (IOException e) {
      path = new File(path).getAbsolutePath();
    }
    // Appends the platform separator when the path does not already end in a slash or backslash.
    final int length = path.length();
    final char lastChar = path.charAt(length - 1);
    if (lastChar != '/' &&
        lastChar != '\\' &&
        lastChar != File.separatorChar) {
      path = new StringBuffer(length + 1)
              .append(path).append(File.separatorChar).toString();
    }
    applicationDirectory = new File(path);
    return applicationDirectory;
  }

  /**
   * Reads the version of the MANIFEST.MF file of the given zip file
   *
   * @param jarFile File
   *
   * @return Version as long
   */
  private static long readManifestVersion(File jarFile) {
    // Any read or parse failure falls to the catch at the end and gives -1.
    try {
      final ZipFile zipFile = new ZipFile(jarFile);
      final ByteArrayOutputStream byteArrayOutputStream =
                new ByteArrayOutputStream(500);

      try {
        final ZipEntry manifestEntry = zipFile.getEntry("META-INF/MANIFEST.MF");
        final InputStream inputStream = zipFile.getInputStream(manifestEntry);
        final byte[] buffer = new byte[500];
        int count;
        while ((count = inputStream.read(buffer, 0, buffer.length)) != -1) {
          byteArrayOutputStream.write(buffer, 0, count);
        }
        inputStream.close();
        byteArrayOutputStream.flush();
        byteArrayOutputStream.close();
      }
      finally {
        // Closes the zip even when reading the manifest throws.
        zipFile.close();
      }

      // ISO-8859-1 maps each byte to one character, so the text splits on CR and LF without
      // decoding errors.
      String contentString = new
              String(byteArrayOutputStream.toByteArray(),
              "ISO-8859-1");
      final StringTokenizer stringTokenizer = new StringTokenizer(contentString,
              "\n\r");
      String line;
      while (stringTokenizer.hasMoreTokens()) {
        line = stringTokenizer.nextToken();
        // The first line starting with Version: wins; its 8-character key is dropped and the rest
        // is trimmed before parsing.
        if (line.startsWith("Version:")) {
          return dateFormat.parse(line.substring(8).
                  trim()).
                  getTime();
        }
      }
    }
    catch (Throwable t) {
      // timestamp was not found
    }
    // -1 is below the update threshold, so an update jar without a readable version is never
    // applied.
    return -1;
  }

  /**
   * Rethrows the given throwable without declaring it
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast to T is unchecked and erased, so the original throwable, checked or not, is thrown
    // as is without a throws clause at the call site.
    throw (T) thrown;
  }
}
