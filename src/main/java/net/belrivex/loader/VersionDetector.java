package net.belrivex.loader;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;

/**
 * Reads the game version from the string constants of class v.
 */
public class VersionDetector {

    public static final List<String> SUPPORTED_VERSIONS =
            Collections.unmodifiableList(Arrays.asList("1.17"));

    private static final Pattern VERSION_PATTERN =
            Pattern.compile("[1-9]+\\.[0-9]+(\\.[0-9]+)?");

    private static final Pattern MINECRAFT_VERSION_PATTERN =
            Pattern.compile("Minecraft [1-9]+\\.[0-9]+(\\.[0-9]+)?");

    /**
     * Tries the system loader, this class's own lookup, then the context loader; returns "" if
     * none finds it. The Class lookup resolves "v.class" relative to this class's package.
     */
    public static String detectVersionFromClasspath() throws IOException {
        InputStream stream;
        if ((stream = ClassLoader.getSystemResourceAsStream("v.class")) == null &&
                (stream = VersionDetector.class.getResourceAsStream("v.class")) == null &&
                (stream = Thread.currentThread().getContextClassLoader().getResourceAsStream("v.class")) == null) {
            return "";
        }
        try (InputStream input = stream) {
            return readVersionFromStream(input);
        }
    }

    public static String detectVersionFromJar(File jar) throws IOException {
        try (JarFile jarFile = new JarFile(jar, false)) {
            JarEntry v;
            // Returns "" when the jar has no root v.class entry. Closing the JarFile also closes
            // the entry stream.
            if ((v = jarFile.getJarEntry("v.class")) == null) {
                return "";
            }
            InputStream stream = jarFile.getInputStream(v);

            return readVersionFromStream(stream);
        }
    }

    // scans the constant pool of a class file for the first version-like string
    private static String readVersionFromStream(InputStream stream) throws IOException {
        DataInputStream dataStream = new DataInputStream(stream);
        // The file must start with the class-file magic. Two shorts are skipped, then entries are
        // numbered from 1, so count - 1 entries follow.
        if (dataStream.readInt() != 0xCAFEBABE) {
            throw new IOException("invalid magic number in file header");
        }
        dataStream.readUnsignedShort();
        dataStream.readUnsignedShort();
        int constantPoolCount = dataStream.readUnsignedShort();

        for (int index = 1; index < constantPoolCount; ++index) {
            switch (dataStream.read()) {
                case 1: {
                    String utf = dataStream.readUTF();
                    // The first matching string wins. "1.17.1" is returned as is; "Minecraft 1.17"
                    // yields "1.17" after dropping the 10 characters of "Minecraft ". A leading
                    // "0" never matches.
                    if (VERSION_PATTERN.matcher(utf).matches()) {
                        return utf;
                    }
                    if (MINECRAFT_VERSION_PATTERN.matcher(utf).matches()) {
                        return utf.substring(10);
                    }
                    break;
                }
                case 3:
                case 4:
                case 9:
                case 10:
                case 11:
                case 12:
                case 18: {
                    // Non-string entries are skipped by a fixed byte count per tag.
                    dataStream.skip(4L);
                    break;
                }
                case 15: {
                    dataStream.skip(3L);
                    break;
                }
                case 5:
                case 6: {
                    // a long or double takes two entries
                    dataStream.skip(8L);
                    ++index;
                    break;
                }
                case 7:
                case 8:
                case 16: {
                    dataStream.skip(2L);
                    break;
                }
            }
        }

        throw new IOException("pattern not found");
    }

    /**
     * Example: "1.8.7" gives "1.8.4". Unlisted versions such as "1.17" come back unchanged; a null
     * argument throws from the string switch.
     */
    public static String mapToKnownVersion(String version) {
        switch (version) {
            case "1.8.3": return "1.8.2";
            case "1.8.5":
            case "1.8.6":
            case "1.8.7":
            case "1.8.8":
            case "1.8.9": return "1.8.4";
            case "1.9.2": return "1.9.1";
            case "1.9.3": return "1.9.4";
            case "1.10.1":
            case "1.10.2": return "1.10";
            case "1.11.1": return "1.11.2";
        }

        return version;
    }
}
