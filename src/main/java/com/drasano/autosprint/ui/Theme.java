package com.drasano.autosprint.ui;

import com.drasano.autosprint.AutoSprintSettings;
import com.drasano.autosprint.nvg.NVG;

/**
 * The panel's colours, as ARGB ints: a dark, slightly accent-tinted panel with
 * light text, and the accent from the chosen {@link Accent} (or the custom
 * colour). {@link #refresh()} recomputes them from the settings once a frame;
 * the panel's surfaces take the configured panel opacity.
 */
public final class Theme {

    /** The preset accents, each a primary and a secondary colour (RGB), plus CUSTOM from the custom colour. */
    public enum Accent {
        OCEAN("Ocean", 0x4F8CFF, 0x38D2F2),
        MINT("Mint", 0x2BD4A0, 0x8BE36B),
        VIOLET("Violet", 0x9A6BFF, 0xE06BFF),
        ROSE("Rose", 0xFF5C8A, 0xFF9C6B),
        AMBER("Amber", 0xFFB53D, 0xFF7440),
        CUSTOM("Custom", 0, 0);

        private static final Accent[] ALL = values();

        private final String label;
        private final int primary, secondary;

        Accent(String label, int primary, int secondary) {
            this.label = label;
            this.primary = primary;
            this.secondary = secondary;
        }

        public static Accent[] all() { return ALL; }

        public String label() { return label; }

        /** The opaque primary colour; CUSTOM's is {@code customRgb}. */
        public int primary(int customRgb) {
            return 0xFF000000 | (this == CUSTOM ? customRgb : primary);
        }

        /** The opaque secondary colour; CUSTOM's is {@code customRgb} lifted toward white. */
        public int secondary(int customRgb) {
            return this == CUSTOM ? NVG.mix(primary(customRgb), 0xFFFFFFFF, 0.35f) : 0xFF000000 | secondary;
        }
    }

    private static final int BASE = 0xFF14161C, CHROME = 0xFF0E1014, SUNKEN = 0xFF22252E,
            HOVER = 0xFF2E323D, RAISED = 0xFF1B1E25, EDGE = 0xFFD6DBE6;

    private static int accent, accentDeep, accentSoft, textOnAccent;
    private static int surface, surfaceOpaque, surfaceChrome, surfaceHover, surfaceSunken, surfaceRaised;
    private static int rowHighlight, scrim;

    private Theme() {}

    /** The Accent that the settings name, OCEAN for an unknown name. */
    public static Accent accentTheme() {
        String name = AutoSprintSettings.get().themePreset;
        for (Accent a : Accent.ALL) if (a.name().equals(name)) return a;
        return Accent.OCEAN;
    }

    /** Recomputes every colour from the settings. */
    public static void refresh() {
        AutoSprintSettings config = AutoSprintSettings.get();
        accent = accentTheme().primary(config.accentColor);
        accentDeep = NVG.mix(accent, 0xFF000000, 0.28f);
        accentSoft = NVG.mix(accent, BASE, 0.2f);
        int r = accent >> 16 & 0xFF, g = accent >> 8 & 0xFF, b = accent & 0xFF;
        textOnAccent = 0.299f * r + 0.587f * g + 0.114f * b > 170f ? 0xFF111318 : 0xFFFFFFFF;

        float opacity = Math.max(25, Math.min(100, config.guiOpacity)) / 100f;
        float inner = 0.5f + 0.5f * opacity; // controls stay readable on a see-through panel
        surfaceOpaque = NVG.mix(BASE, accent, 0.04f);
        surface = NVG.withAlpha(surfaceOpaque, opacity);
        surfaceChrome = NVG.withAlpha(NVG.mix(CHROME, accent, 0.04f), opacity);
        surfaceSunken = NVG.withAlpha(SUNKEN, inner);
        surfaceHover = NVG.withAlpha(NVG.mix(HOVER, accent, 0.06f), inner);
        surfaceRaised = NVG.withAlpha(RAISED, inner);
        rowHighlight = NVG.withAlpha(NVG.mix(0xFFFFFFFF, accent, 0.3f), 0.06f);
        scrim = NVG.withAlpha(0, 0.45f * opacity);
    }

    public static int accent() { return accent; }
    public static int accentDeep() { return accentDeep; }
    public static int accentSoft() { return accentSoft; }
    public static int textOnAccent() { return textOnAccent; }

    public static int text() { return 0xFFECEEF3; }
    public static int textDim() { return 0xFFAEB3BF; }
    public static int textFaint() { return 0xFF767C8A; }
    public static int textPlain() { return 0xFFFFFFFF; }

    public static int surface() { return surface; }
    public static int surfaceOpaque() { return surfaceOpaque; }
    public static int surfaceChrome() { return surfaceChrome; }
    public static int surfaceHover() { return surfaceHover; }
    public static int surfaceSunken() { return surfaceSunken; }
    public static int surfaceRaised() { return surfaceRaised; }
    public static int rowHighlight() { return rowHighlight; }
    public static int scrim() { return scrim; }

    /** The light edge tone at {@code alpha}. */
    public static int edge(float alpha) { return NVG.withAlpha(EDGE, alpha); }

    public static int rule() { return edge(0.16f); }
    public static int ruleBreak() { return edge(0.07f); }
    public static int ruleClear() { return edge(0f); }

    /** The warm "off"/armed colour. */
    public static int stateOff() { return 0xFFE3B27A; }
    /** A switched-off bar. */
    public static int toggleOff() { return 0xFF464C59; }

    public static int notificationText() { return text(); }
    /** The toast's backdrop colour; the caller sets its alpha. */
    public static int notificationBackdrop() { return surfaceOpaque; }
    public static int notificationBorder() { return NVG.withAlpha(accent, 0.8f); }

    /** 0.4..1, breathing over 1.6 seconds. */
    public static float pulse() {
        double t = System.currentTimeMillis() % 1600L / 1600.0;
        return 0.7f + 0.3f * (float) Math.sin(t * 2.0 * Math.PI);
    }
}
