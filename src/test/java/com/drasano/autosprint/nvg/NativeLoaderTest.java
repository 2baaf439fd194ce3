/*
 * Checks the NanoVG native library that NativeLoader unpacks under the temp folder. The first test
 * looks at the copy made when the game starts and at its place first on LWJGL's library path. The
 * second test points java.io.tmpdir at a scratch folder, calls the private unpack method by
 * reflection, damages the result in several ways and compares each new copy byte for byte with the
 * one under the real temp folder.
 */
package com.drasano.autosprint.nvg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drasano.autosprint.Game;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

import org.junit.jupiter.api.Test;
import org.lwjgl.Version;
import org.lwjgl.system.Configuration;

/** Job 11: the NanoVG native unpacked to the temp folder, first on LWJGL's path; a short or other file is replaced. */
class NativeLoaderTest {
    /**
     * aarch64 maps to linux-arm64 and any other architecture to linux-x64, so only Linux names are
     * built.
     */
    private static final String PLATFORM = System.getProperty("os.arch").startsWith("aarch64") ? "linux-arm64" : "linux-x64";

    private static Path libraryUnder(String tmp) {
        // The version folder is the first space-separated word of LWJGL's version string.
        return Path.of(tmp, "autosprint-nanovg", Version.getVersion().split(" ")[0], PLATFORM, "liblwjgl_nanovg.so");
    }

    @Test
    void unpackedFirstOnLibraryPath() throws Exception {
        Game.fresh();
        Path library = libraryUnder(System.getProperty("java.io.tmpdir"));
        assertTrue(Files.size(library) > 100_000);
        // The unpacked library's folder must be the first entry of LIBRARY_PATH.
        assertEquals(library.getParent().toAbsolutePath().toString(), Configuration.LIBRARY_PATH.get().split(File.pathSeparator)[0]);
    }

    @Test
    void truncatedOrOtherLibraryIsReplacedAndWholeOneKept() throws Exception {
        Method unpack = NativeLoader.class.getDeclaredMethod("unpack");
        unpack.setAccessible(true);
        String tmp = System.getProperty("java.io.tmpdir");
        Path scratch = Files.createDirectories(Path.of("target", "native-tmp")).toAbsolutePath();
        Path library = libraryUnder(scratch.toString());
        try {
            // Another temp folder, so the library this JVM has loaded is never touched.
            System.setProperty("java.io.tmpdir", scratch.toString());
            unpack.invoke(null);
            // Files.mismatch returns -1 when both files hold the same bytes.
            assertEquals(-1, Files.mismatch(library, libraryUnder(tmp)));
            Files.write(library, new byte[1000]);
            // A 1000-byte file of zeros is too short, so unpack writes the library again and
            // returns its path.
            assertEquals(library, unpack.invoke(null));
            assertEquals(-1, Files.mismatch(library, libraryUnder(tmp)));
            byte[] other = Files.readAllBytes(library);
            // One bit flipped in the middle keeps the size but changes the bytes, and unpack must
            // still replace the file.
            other[other.length / 2] ^= 1;
            Files.write(library, other); // the same size, other bytes
            unpack.invoke(null);
            assertEquals(-1, Files.mismatch(library, libraryUnder(tmp)));
            Files.setLastModifiedTime(library, FileTime.fromMillis(0));
            unpack.invoke(null);
            // A whole, correct file is left as it is: its modification time stays at 0 after
            // unpack.
            assertEquals(0, Files.getLastModifiedTime(library).toMillis());
        } finally {
            // Restored in finally so later code in this JVM sees the real temp folder again.
            System.setProperty("java.io.tmpdir", tmp);
        }
    }
}
