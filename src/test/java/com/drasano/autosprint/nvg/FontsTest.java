/*
 * Checks how Fonts resolves face names after Game.fresh: the bundled UI, bold and mono faces load
 * under their own names and measure with their own glyphs, while an unknown or uninstalled name
 * yields the very same UI font instance without printing to standard error. It also checks that
 * the Face cycle visits exactly the faces that are available, and that a script fallback font is
 * registered with NanoVG when the host has DejaVu Sans. The installed helper looks for font files
 * in the usual Linux font folders, so the checks on system faces only apply there.
 */
package com.drasano.autosprint.nvg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.drasano.autosprint.AutoSprintSettings.Face;
import com.drasano.autosprint.Game;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.lwjgl.nanovg.NanoVG;

/** Job 10: the bundled faces, the OS's faces where installed, the quiet fallback, and script fallbacks. */
class FontsTest {
    @Test
    void bundledFacesLoadAndUnknownNamesFallBackQuietly() {
        Game.fresh();
        NVGFont ui = Fonts.get(Fonts.UI);
        NVGFont mono = Fonts.get(Fonts.MONO);
        // Each handle reports the name it was asked for, so none of the three fell back.
        assertEquals(List.of(Fonts.UI, Fonts.UI_BOLD, Fonts.MONO), List.of(ui.name(), Fonts.get(Fonts.UI_BOLD).name(), mono.name()));
        assertTrue(ui.width("Sprint", 10) > 0);
        // In a monospaced face four narrow letters take as much room as any other four, so the two
        // widths differ.
        assertNotEquals(ui.width("iiii", 10), mono.width("iiii", 10), "each face measures with its own glyphs");

        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Standard error is captured for the lookup alone and restored in finally even if an
        // assertion fails, so the empty capture proves the fallback was silent.
        System.setErr(new PrintStream(captured, true));
        try {
            assertSame(ui, Fonts.get("no-such-font"));
        } finally {
            System.setErr(err);
        }
        assertEquals("", captured.toString());
    }

    @Test
    void systemFacesOnlyWhereInstalledAndTheCycleSkipsTheRest() {
        Game.fresh();
        Set<Face> available = EnumSet.noneOf(Face.class);
        for (Face face : Face.values()) {
            NVGFont font = Fonts.get(face.font());
            if (Fonts.isAvailable(face.font())) {
                available.add(face);
                assertEquals(face.font(), font.name());
            } else {
                // An unavailable face gives back the shared UI instance itself, not a copy.
                assertSame(Fonts.ui(), font, face + " falls back to the UI face");
            }
        }
        // The three bundled faces must be available whatever the host has installed.
        assertTrue(available.containsAll(EnumSet.of(Face.UI, Face.UI_BOLD, Face.MONO)));
        Set<Face> cycle = EnumSet.noneOf(Face.class);
        Face face = Face.UI;
        do {
            cycle.add(face);
            // previous must undo next at every step of the walk.
            assertEquals(face, face.next().previous());
            face = face.next();
        } while (face != Face.UI && cycle.size() < Face.values().length);
        assertEquals(available, cycle);

        // What the OS has installed where Fonts looks: a font folder's top level or one folder below.
        if (installed("DejaVuSansMono.ttf")) {
            assertTrue(available.contains(Face.SYSTEM_MONO), "DejaVu Sans Mono is installed");
        }
        if (installed("DejaVuSerif.ttf")) {
            assertTrue(available.contains(Face.SYSTEM_SERIF), "DejaVu Serif is installed");
        }
    }

    @Test
    void scriptFallbackAttachedWhereTheOsHasOne() {
        Game.fresh();
        // Measuring Greek, Han, Hangul and a check mark must still give a width above 0 when no
        // fallback font is present.
        assertTrue(Fonts.ui().width("Ωμέγα 漢字 한국어 ✓", 10) > 0); // a quiet no-op for scripts the OS lacks
        // assumeTrue skips the rest rather than failing when the host has no DejaVu Sans.
        assumeTrue(installed("DejaVuSans.ttf"), "no script font installed here: nothing to attach");
        // nvgFindFont returns -1 for an unknown name, so 0 or more means a font was registered
        // under the fallback- prefix plus the file name.
        assertTrue(NanoVG.nvgFindFont(NVG.context(), "fallback-DejaVuSans.ttf") >= 0);
    }

    /** Whether a font file of that name is at the top level of a Linux font folder or one folder below. */
    private static boolean installed(String file) {
        for (String dir : new String[]{"/usr/share/fonts", "/usr/local/share/fonts", System.getProperty("user.home") + "/.local/share/fonts"}) {
            if (Files.isDirectory(Path.of(dir))) {
                // A depth of 2 covers the folder's own files and the files of its direct
                // subfolders, nothing deeper.
                try (Stream<Path> all = Files.walk(Path.of(dir), 2)) {
                    if (all.anyMatch(p -> p.getFileName().toString().equals(file))) {
                        return true;
                    }
                } catch (IOException e) {
                    // unreadable: counts as not installed
                }
            }
        }
        return false;
    }
}
