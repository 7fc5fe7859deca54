/*
 * Copies the entries of each AAR's inner classes.jar into the classes folder, and its res/ files
 * into resDir/NAME/res. The inner jar is read whole into memory and walked as a stream, because
 * ZipFile cannot open a zip nested inside another. Files with the same path overwrite each other,
 * so when two AARs hold the same class, the one processed last wins.
 */
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Maven puts no AAR on a class path: this puts the classes of every AAR in a folder into the
 * build's classes and each AAR's res/ under resDir/NAME/res, for aapt.
 * Usage: java UnpackAars.java aarDir classesDir resDir
 */
public class UnpackAars {
    public static void main(String[] args) throws IOException {
        File[] aars = new File(args[0]).listFiles((dir, name) -> name.endsWith(".aar"));
        // listFiles gives null when the path is not a folder or cannot be read, and then nothing
        // is copied.
        if (aars == null) {
            return;
        }
        Path classes = Path.of(args[1]);
        for (File aar : aars) {
            // Drops every ".aar" in the name, so lib-1.0.aar gives the folder lib-1.0.
            String name = aar.getName().replace(".aar", "");
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                    if (entry.getName().equals("classes.jar")) {
                        byte[] jar = zip.getInputStream(entry).readAllBytes();
                        unzip(new ByteArrayInputStream(jar), classes);
                    } else if (entry.getName().startsWith("res/") && !entry.isDirectory()) {
                        copy(zip.getInputStream(entry), Path.of(args[2], name, entry.getName()));
                    }
                }
            }
        }
    }

    private static void unzip(InputStream in, Path dest) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Directory entries are skipped because copy creates parent folders itself, and
                // META-INF is kept out of the classes.
                if (!entry.isDirectory() && !entry.getName().startsWith("META-INF/")) {
                    copy(zip, dest.resolve(entry.getName()));
                }
            }
        }
    }

    private static void copy(InputStream in, Path file) throws IOException {
        Files.createDirectories(file.getParent());
        Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
    }
}
