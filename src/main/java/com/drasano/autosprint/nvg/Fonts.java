package com.drasano.autosprint.nvg;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import org.lwjgl.nanovg.NanoVG;

/** Loads the bundled fonts and (for languages with their own scripts) borrows coverage from the OS. */
public final class Fonts {
    public static final String UI = "inter-medium";
    public static final String UI_BOLD = "inter-semibold";
    public static final String MONO = "jetbrains_mono_bold";

    // System font substitutes, borrowed from the OS (see BORROWED below). They fall back to the bundled
    // UI font when the OS has no matching font.
    public static final String SYSTEM_SANS = "sys-sans";
    public static final String SYSTEM_SANS_BOLD = "sys-sans-bold";
    public static final String SYSTEM_SERIF = "sys-serif";
    public static final String SYSTEM_SERIF_BOLD = "sys-serif-bold";
    public static final String SYSTEM_MONO = "sys-mono";
    public static final String SYSTEM_CONDENSED = "sys-condensed";
    public static final String SYSTEM_DISPLAY = "sys-display";
    public static final String SYSTEM_CASUAL = "sys-casual";
    public static final String SYSTEM_ROUND = "sys-round";

    /** System font logical names and the OS font files each one borrows from, in priority order. */
    private static final Map<String, String[]> BORROWED = new LinkedHashMap<>();
    static {
        BORROWED.put(SYSTEM_SANS, new String[] { "segoeui.ttf", "SFNS.ttf", "Helvetica.ttc", "AdwaitaSans-Regular.ttf", "NotoSans-Regular.ttf", "OpenSans-Regular.ttf", "DejaVuSans.ttf", "LiberationSans-Regular.ttf", "arial.ttf", "Cantarell-Regular.ttf" });
        BORROWED.put(SYSTEM_SANS_BOLD, new String[] { "segoeuib.ttf", "SFNS.ttf", "HelveticaNeue.ttc", "NotoSans-Bold.ttf", "OpenSans-Bold.ttf", "DejaVuSans-Bold.ttf", "LiberationSans-Bold.ttf", "arialbd.ttf", "Cantarell-Bold.ttf" });
        BORROWED.put(SYSTEM_SERIF, new String[] { "times.ttf", "Times New Roman.ttf", "Georgia.ttf", "georgia.ttf", "NotoSerif-Regular.ttf", "DejaVuSerif.ttf", "LiberationSerif-Regular.ttf" });
        BORROWED.put(SYSTEM_SERIF_BOLD, new String[] { "timesbd.ttf", "Georgia Bold.ttf", "georgiab.ttf", "NotoSerif-Bold.ttf", "DejaVuSerif-Bold.ttf", "LiberationSerif-Bold.ttf" });
        BORROWED.put(SYSTEM_MONO, new String[] { "consola.ttf", "Menlo.ttc", "Monaco.ttf", "AdwaitaMono-Regular.ttf", "NotoSansMono-Regular.ttf", "DejaVuSansMono.ttf", "LiberationMono-Regular.ttf", "cour.ttf", "VeraMono.ttf" });
        BORROWED.put(SYSTEM_CONDENSED, new String[] { "arialn.ttf", "HelveticaNeue.ttc", "OpenSans-CondensedRegular.ttf", "NotoSans-Condensed.ttf", "DejaVuSansCondensed.ttf", "LiberationSansNarrow-Regular.ttf" });
        BORROWED.put(SYSTEM_DISPLAY, new String[] { "impact.ttf", "Impact.ttf", "OpenSans-ExtraBold.ttf", "NotoSans-Black.ttf", "DejaVuSans-Bold.ttf", "VeraBd.ttf" });
        BORROWED.put(SYSTEM_CASUAL, new String[] { "comic.ttf", "Comic Sans MS.ttf", "comicbd.ttf", "ComicNeue-Bold.ttf", "Chalkboard.ttc", "NotoSans-Regular.ttf" });
        BORROWED.put(SYSTEM_ROUND, new String[] { "segoeuisl.ttf", "SFNSRounded.ttf", "Quicksand-Bold.ttf", "Nunito-Bold.ttf", "Comfortaa-Bold.ttf", "Cantarell-Regular.ttf" });
    }

    /** Resolved OS font file per borrowed system font; null entry = not installed. */
    private static final Map<String, Path> BORROWED_FILES = new LinkedHashMap<>();

    private static final String DEFAULT = UI;
    private static final Map<String, NVGFont> LOADED = new LinkedHashMap<>();
    // Loaded faces that receive the script fallbacks.
    private static final List<String> BASE_FACES = new ArrayList<>();
    // System script fonts attached as fallback faces, by NanoVG handle name.
    private static final List<String> FALLBACK_FACES = new ArrayList<>();

    // Scripts borrowed from the OS (see ensureCoverage): Latin extended plus Cyrillic/Greek, CJK
    // (ideographs plus kana), Korean, and symbols/emoji.
    private static final int SCRIPT_LATIN_EXTENDED = 1;
    private static final int SCRIPT_CJK = 2;
    private static final int SCRIPT_HANGUL = 4;
    private static final int SCRIPT_SYMBOL = 8;
    private static final String[][] SCRIPT_FILES = {
        { "segoeui.ttf", "leelawui.ttf", "arial.ttf", "DejaVuSans.ttf", "Helvetica.ttc" },
        { "msyh.ttc", "simsun.ttc", "YuGothM.ttc", "meiryo.ttc", "PingFang.ttc", "NotoSansCJK-Regular.ttc" },
        { "malgun.ttf", "gulim.ttc", "AppleSDGothicNeo.ttc", "NotoSansKR-Regular.otf" },
        { "seguisym.ttf", "seguiemj.ttf", "AppleColorEmoji.ttc", "NotoColorEmoji.ttf" },
    };
    private static final int[] SCRIPT_LIMITS = { 2, 1, 1, 2 };
    private static int loadedScripts;

    /**
     * True when the font is usable: bundled fonts always are ({@link #get} falls back gracefully), borrowed
     * system fonts only when the OS has them installed.
     */
    public static boolean isAvailable(String name) {
        return !BORROWED.containsKey(name) || borrowedFile(name) != null;
    }

    private static Path borrowedFile(String name) {
        if (BORROWED_FILES.containsKey(name)) {
            return BORROWED_FILES.get(name);
        }
        Path found = null;
        List<Path> dirs = systemFontDirectories();
        for (String candidate : BORROWED.get(name)) {
            found = locate(candidate, dirs);
            if (found != null) break;
        }
        BORROWED_FILES.put(name, found);
        return found;
    }

    private Fonts() {}

    /**
     * Returns the named font, loading it on first use; unknown or unavailable fonts fall back to the
     * bundled UI font.
     */
    public static NVGFont get(String name) {
        NVGFont cached = LOADED.get(name);
        if (cached != null) {
            return cached;
        }
        // Borrowed OS font: load from its installed file; degrade to the bundled UI font when the OS
        // cannot provide it.
        if (BORROWED.containsKey(name)) {
            Path file = borrowedFile(name);
            if (file == null) {
                return get(DEFAULT);
            }
            NVGFont borrowed = load(name, file);
            return borrowed == null ? get(DEFAULT) : borrowed;
        }
        InputStream in = Fonts.class.getClassLoader()
            .getResourceAsStream("assets/autosprint/fonts/" + name + ".ttf");
        if (in == null) {
            if (name.equals(DEFAULT)) {
                throw new IllegalStateException("Bundled font missing from the jar: " + DEFAULT);
            }
            // A known bundled font absent from the resources is reported; other names fall back quietly.
            if (isBundled(name)) {
                System.err.println(
                    "[autosprint] bundled font not found in the jar: " + name + ", falling back to " + DEFAULT);
            }
            return get(DEFAULT);
        }
        NVGFont font = new NVGFont(name, in);
        LOADED.put(name, font);
        // A face loaded after script fallbacks were attached gets them too.
        if (!BASE_FACES.contains(name)) {
            BASE_FACES.add(name);
            for (String fallback : FALLBACK_FACES) {
                NanoVG.nvgAddFallbackFont(NVG.context(), name, fallback);
            }
        }
        return font;
    }

    /** Loads a borrowed system font from {@code file}, or null when the file cannot be read or parsed. */
    private static NVGFont load(String name, Path file) {
        try (InputStream in = Files.newInputStream(file)) {
            NVGFont font = new NVGFont(name, in);
            LOADED.put(name, font);
            if (!BASE_FACES.contains(name)) {
                BASE_FACES.add(name);
                for (String fallback : FALLBACK_FACES) {
                    NanoVG.nvgAddFallbackFont(NVG.context(), name, fallback);
                }
            }
            return font;
        } catch (Exception e) {
            BORROWED_FILES.put(name, null); // unreadable; do not retry
            return null;
        }
    }

    private static boolean isBundled(String name) {
        return UI.equals(name) || UI_BOLD.equals(name) || MONO.equals(name);
    }

    public static NVGFont ui() {
        return get(UI);
    }

    public static NVGFont uiBold() {
        return get(UI_BOLD);
    }

    private static List<Path> systemFontDirectories() {
        List<Path> dirs = new ArrayList<>();
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        String home = System.getProperty("user.home", "");
        if (os.contains("win")) {
            String windir = System.getenv("windir");
            if (windir != null) {
                dirs.add(Path.of(windir, "Fonts"));
            }
            if (!home.isEmpty()) {
                dirs.add(Path.of(home, "AppData", "Local", "Microsoft", "Windows", "Fonts"));
            }
        } else if (os.contains("mac")) {
            dirs.add(Path.of("/System/Library/Fonts"));
            dirs.add(Path.of("/Library/Fonts"));
            if (!home.isEmpty()) {
                dirs.add(Path.of(home, "Library", "Fonts"));
            }
        } else {
            dirs.add(Path.of("/usr/share/fonts"));
            dirs.add(Path.of("/usr/local/share/fonts"));
            if (!home.isEmpty()) {
                dirs.add(Path.of(home, ".local", "share", "fonts"));
            }
        }
        return dirs;
    }

    /**
     * Makes sure the OS supplies any script the given text needs, by attaching matching system fonts as
     * NanoVG fallbacks. Each script is handled only once; a no-op when the host has no matching script font.
     */
    public static void ensureCoverage(CharSequence text) {
        if (text == null || text.length() == 0) {
            return;
        }
        int required = scriptsIn(text) & ~loadedScripts;
        if (required == 0) {
            return;
        }
        // Mark handled (even a script the host can not fill) so each is scanned only once.
        for (int i = 0; i < SCRIPT_FILES.length; i++) {
            int bit = 1 << i;
            if ((required & bit) != 0) {
                loadedScripts |= bit;
                attach(SCRIPT_FILES[i], SCRIPT_LIMITS[i]);
            }
        }
    }

    /** Attaches up to {@code limit} of the listed OS fonts as fallbacks for every loaded base face. */
    private static void attach(String[] candidates, int limit) {
        long vg = NVG.context();
        List<Path> dirs = systemFontDirectories();
        int attached = 0;
        for (String candidate : candidates) {
            if (attached >= limit) {
                return;
            }
            Path file = locate(candidate, dirs);
            if (file == null) {
                continue;
            }
            String faceName = "fallback-" + candidate;
            if (!FALLBACK_FACES.contains(faceName)) {
                if (NanoVG.nvgCreateFont(vg, faceName, file.toAbsolutePath().toString()) < 0) {
                    continue;
                }
                FALLBACK_FACES.add(faceName);
            }
            for (String base : BASE_FACES) {
                NanoVG.nvgAddFallbackFont(vg, base, faceName);
            }
            attached++;
        }
    }

    /** Finds {@code fileName} at the top level of one of the dirs, or one folder below. */
    private static Path locate(String fileName, List<Path> dirs) {
        for (Path dir : dirs) {
            Path direct = dir.resolve(fileName);
            if (Files.isRegularFile(direct)) {
                return direct;
            }
        }
        for (Path dir : dirs) {
            if (!Files.isDirectory(dir)) {
                continue;
            }
            try (Stream<Path> children = Files.list(dir)) {
                for (Path child : children.filter(Files::isDirectory).toList()) {
                    Path nested = child.resolve(fileName);
                    if (Files.isRegularFile(nested)) {
                        return nested;
                    }
                }
            } catch (Exception ignored) {
                // unreadable directory, keep scanning
            }
        }
        return null;
    }

    /** Bitmask of the borrowed scripts the text's non-ASCII code points belong to; ASCII is free. */
    private static int scriptsIn(CharSequence text) {
        int mask = 0;
        for (int i = 0, n = text.length(); i < n;) {
            int cp = Character.codePointAt(text, i);
            i += Character.charCount(cp);
            if (cp < 0x80) {
                continue; // ASCII
            }
            if ((cp >= 0xAC00 && cp <= 0xD7AF) || (cp >= 0x1100 && cp <= 0x11FF)) {
                mask |= SCRIPT_HANGUL;
            } else if ((cp >= 0x2E80 && cp <= 0x9FFF) || (cp >= 0x3400 && cp <= 0x4DBF)
                || (cp >= 0xF900 && cp <= 0xFAFF) || (cp >= 0x20000 && cp <= 0x2FA1F)) {
                mask |= SCRIPT_CJK;
            } else if (cp >= 0x1F000 || (cp >= 0x2600 && cp <= 0x27BF)) {
                mask |= SCRIPT_SYMBOL;
            } else {
                mask |= SCRIPT_LATIN_EXTENDED; // Cyrillic, Greek and the like
            }
        }
        return mask;
    }
}
