package com.drasano.autosprint.nvg;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.FileSystemException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Locale;

import org.lwjgl.Version;
import org.lwjgl.system.Configuration;
import org.tukaani.xz.LZMAInputStream;

/**
 * Makes sure LWJGL's NanoVG binding has a native library it can load.
 *
 * The platform's library ships LZMA-compressed as a resource. It is unpacked
 * under the temp directory, keyed by LWJGL version and platform, under its
 * standard LWJGL file name, and that directory is put in front of
 * org.lwjgl.librarypath so LWJGL loads it by its usual name.
 */
public final class NativeLoader {
    private static final String RESOURCE_ROOT = "/assets/autosprint/natives/";

    /**
     * Once set, later calls return the first outcome, so a failed unpack is never retried in this
     * process.
     */
    private static boolean attempted;
    private static boolean loaded;

    private NativeLoader() {
    }

    /** Idempotent: only the first call does any work. */
    public static synchronized boolean ensure() {
        // Synchronized together with this flag, so concurrent first calls unpack only once.
        if (attempted) return loaded;
        attempted = true;

        try {
            Path library = unpack();
            // The library path has to be set before LWJGL first loads NanoVG, or LWJGL won't look
            // here.
            prependLibraryPath(library.getParent());
            loaded = true;
        } catch (Throwable failure) {
            // Catches Throwable so any failure, including an Error, returns false instead of
            // propagating.
            System.err.println("[autosprint] could not unpack the NanoVG native library; the mod's overlay and settings screen will not draw. " + failure);
        }
        return loaded;
    }

    private static Path unpack() throws IOException {
        String platform = platform();
        String library = libraryName();
        String resource = RESOURCE_ROOT + platform + "/" + library + ".lzma";

        // Keyed by the first space-separated token of LWJGL's version string, so different LWJGL
        // versions never share one library file.
        Path directory = Paths.get(System.getProperty("java.io.tmpdir"))
                .resolve("autosprint-nanovg")
                .resolve(Version.getVersion().split(" ")[0])
                .resolve(platform);
        Path target = directory.resolve(library);
        // Read from the header without decompressing; it is the check for the existing file and
        // for the fresh one.
        long expected = uncompressedSize(resource);

        // Already unpacked; the size check catches a half-written library, the content check any other file.
        if (Files.isRegularFile(target) && Files.size(target) == expected && holdsPacked(target, resource)) return target;

        Files.createDirectories(directory);

        // Decompress into a file of our own, then rename it into place, so a
        // crash mid-write never leaves a truncated library at the target name.
        Path scratch = Files.createTempFile(directory, library, ".part");
        try {
            try (InputStream packed = open(resource);
                 LZMAInputStream lzma = new LZMAInputStream(packed);
                 OutputStream out = Files.newOutputStream(scratch)) {
                lzma.transferTo(out);
            }
            if (Files.size(scratch) != expected) {
                throw new IOException("unpacked " + library + " is " + Files.size(scratch)
                        + " bytes, expected " + expected);
            }

            move(scratch, target);
        } finally {
            // After a successful move the scratch file is gone, so this only cleans up after a
            // failure.
            Files.deleteIfExists(scratch);
        }
        return target;
    }

    /**
     * Publish the finished library as {@code target}, best effort.
     *
     * If the rename fails but a {@code target} with the same bytes is already in
     * place, another copy published it first and that file is used as is.
     */
    private static void move(Path from, Path to) throws IOException {
        try {
            // REPLACE_EXISTING lets a stale or corrupt library at the target name be overwritten.
            Files.move(from, to, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        } catch (FileSystemException losingTheRace) {
            // Files.mismatch returns -1 only for identical contents, so any other target still
            // fails the unpack.
            if (!Files.isRegularFile(to) || Files.mismatch(from, to) != -1) throw losingTheRace;
        }
    }

    /**
     * Reads the uncompressed size out of the LZMA header's 8-byte little-endian field,
     * instead of decompressing the whole library just to count it.
     */
    private static long uncompressedSize(String resource) throws IOException {
        // The .lzma header is 1 properties byte, 4 dictionary-size bytes, then the 8-byte size at
        // offsets 5 to 12.
        byte[] header = new byte[13];
        try (InputStream packed = open(resource)) {
            // A single read may return fewer bytes than asked, so loop until all 13 are in.
            for (int read = 0; read < header.length; ) {
                int step = packed.read(header, read, header.length - read);
                if (step < 0) throw new IOException("truncated " + resource);
                read += step;
            }
        }
        long size = 0;
        // Little-endian, so the loop starts at the most significant byte. For example, bytes 5..12
        // of 00 10 00 00 00 00 00 00 give 0x1000 = 4096.
        for (int i = 12; i >= 5; i--) size = (size << 8) | (header[i] & 0xFFL);
        return size;
    }

    /** Whether {@code file} holds exactly the library packed in {@code resource}. */
    private static boolean holdsPacked(Path file, String resource) throws IOException {
        try (InputStream packed = open(resource);
             LZMAInputStream lzma = new LZMAInputStream(packed)) {
            // Holds the whole library in memory twice; callers only reach this once the sizes
            // already match.
            return Arrays.equals(lzma.readAllBytes(), Files.readAllBytes(file));
        }
    }

    private static InputStream open(String resource) throws IOException {
        InputStream stream = NativeLoader.class.getResourceAsStream(resource);
        if (stream == null) {
            throw new IOException("this build carries no NanoVG library for " + resource
                    + "; it was built for a different platform");
        }
        return stream;
    }

    /** The directory key under natives/, such as "windows-x64" or "macos-arm64". */
    private static String platform() {
        // A missing property reads as empty and falls through to the linux and x64 defaults.
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        String arch = System.getProperty("os.arch", "").toLowerCase(Locale.ROOT);

        // Any 64-bit ARM name maps to arm64; everything else is treated as x64.
        String cpu = arch.startsWith("aarch64") || arch.startsWith("armv8") || arch.equals("arm64")
                ? "arm64"
                : "x64";

        // These OS tests must stay the same as in libraryName(), or the resource path names a
        // directory that lacks that file name.
        if (os.startsWith("win")) return "windows-" + cpu;
        if (os.contains("mac") || os.contains("darwin")) return "macos-" + cpu;
        return "linux-" + cpu;
    }

    /** LWJGL's own file name for the NanoVG library on the running OS. */
    private static String libraryName() {
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        if (os.startsWith("win")) return "lwjgl_nanovg.dll";
        if (os.contains("mac") || os.contains("darwin")) return "liblwjgl_nanovg.dylib";
        return "liblwjgl_nanovg.so";
    }

    /** Put our directory in front of any the user already set, never replace it. */
    private static void prependLibraryPath(Path directory) {
        // LWJGL searches these entries in order, so this directory is searched before the user's.
        String existing = Configuration.LIBRARY_PATH.get();
        String ours = directory.toAbsolutePath().toString();
        Configuration.LIBRARY_PATH.set(existing == null || existing.isEmpty()
                ? ours
                : ours + File.pathSeparator + existing);
    }
}
