// Part of the stand-in server (see StandInServer): a pack folder served as a zip, with its hash.
package standin;

import com.google.common.hash.Hashing;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A folder such as packs/lang/en-2 (order.txt, images/, sounds/, html/ ...) zipped as one top-level
 * folder of the same name, as the app unpacks it. The bytes do not change between calls, so the
 * hash in a list matches the file served.
 */
public class Pack {
    private final File folder;

    private Pack(File folder) {
        this.folder = folder;
    }

    /** The pack for a folder or for "FOLDER.zip"; null when there is no such folder. */
    public static Pack of(File file) {
        String path = file.getPath();
        File folder = new File(path.endsWith(".zip") ? path.substring(0, path.length() - 4) : path);
        return folder.isDirectory() ? new Pack(folder) : null;
    }

    public String name() {
        return folder.getName();
    }

    public String filename() {
        return folder.getName() + ".zip";
    }

    public byte[] zip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            add(zip, folder, folder.getName() + "/");
        }
        return bytes.toByteArray();
    }

    private static void add(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                add(zip, f, prefix + f.getName() + "/");
            } else {
                ZipEntry entry = new ZipEntry(prefix + f.getName());
                entry.setTime(0);
                zip.putNextEntry(entry);
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
    }

    /** Lowercase hex SHA-512 of the zip, the hash the app checks a download against. */
    public String hash() throws IOException {
        return Hashing.sha512().hashBytes(zip()).toString();
    }
}
