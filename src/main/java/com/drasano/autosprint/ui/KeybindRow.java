/*
 * A keybind control for one key slot, read and written through Keys. A left click on the badge
 * sets listening; while it is set, every click is swallowed and one outside the badge cancels, and
 * the next key press binds that slot and ends listening. The listening flag also drives the
 * drawing (glow, pulsing border, dots) and is what isCapturingKeys reports, and unfocus clears it.
 */
package com.drasano.autosprint.ui;

import com.drasano.autosprint.Keys;
import com.drasano.autosprint.nvg.Fonts;
import com.drasano.autosprint.nvg.NVG;

/**
 * The keybind as a control trailing its row's label. At rest it is a sunken
 * badge with an outline that warms toward the accent on hover. While listening
 * for a key the badge glows and its border pulses, showing animated dots.
 */
public final class KeybindRow extends Row {
    /** Width floor for short bindings. */
    private static final float MIN_BADGE_WIDTH = 48f;
    private static final float BADGE_PAD_X = 9f;
    private static final float BADGE_HEIGHT = 16f;

    /** Glow cast around the badge while listening. */
    private static final float LISTEN_GLOW = 4.5f;
    private static final float LISTEN_GLOW_ALPHA = 0.55f;

    /** Mirror GLFW's key codes. */
    private static final int GLFW_KEY_UNKNOWN = -1;
    private static final int GLFW_KEY_ESCAPE = 256;
    /** "." -> ".." -> "..." and back while listening. */
    private static final String[] LISTENING_DOTS = {".", "..", "..."};
    private static final long DOT_PERIOD_MILLIS = 260L;

    private final int slot;
    private boolean listening;
    private final Anim glow = new Anim(0f, 140f);

    public KeybindRow(String label, int slot) {
        super(label);
        this.slot = slot;
    }

    private String badgeText() {
        if (listening) {
            // The clock is divided into 260 ms steps and the step count is taken modulo 3, so the
            // dots cycle every 780 ms; a step count of 7 gives index 1, "..".
            return LISTENING_DOTS[(int) (System.currentTimeMillis() / DOT_PERIOD_MILLIS % LISTENING_DOTS.length)];
        }
        return restingText();
    }

    private String restingText() {
        return Keys.isUnbound(slot) ? "None" : Keys.label(slot);
    }

    private float badgeWidth() {
        // Width is measured from the resting text, not the dots, so the badge keeps its size while
        // listening; a 20-unit caption gives 20 + 18 = 38, raised to the 48 floor.
        return Math.max(MIN_BADGE_WIDTH, Fonts.ui().width(restingText(), 7.6f) + BADGE_PAD_X * 2f);
    }

    private float badgeX() {
        return controlRight() - badgeWidth();
    }

    private float badgeTop() {
        return y + 3f;
    }

    private boolean overBadge(double mouseX, double mouseY) {
        return mouseX >= badgeX() && mouseX < controlRight()
                && mouseY >= badgeTop() && mouseY < badgeTop() + BADGE_HEIGHT;
    }

    @Override
    protected void renderControl(float mouseX, float mouseY, float lift) {
        boolean over = overBadge(mouseX, mouseY);
        // Target 1 while listening, 0.45 under the mouse, 0 at rest; the eased value tints the
        // resting border toward the accent.
        glow.set(listening ? 1f : over ? 0.45f : 0f);
        float active = glow.update();

        float bx = badgeX();
        float by = badgeTop();
        float bw = badgeWidth();
        if (listening) {
            NVG.glowAround(bx, by, bw, BADGE_HEIGHT, 4.5f,
                    LISTEN_GLOW, Theme.accent(), LISTEN_GLOW_ALPHA * Theme.pulse());
        }
        int border = listening
                ? NVG.withAlpha(Theme.accent(), Theme.pulse())
                : NVG.mix(Theme.edge(0.26f), Theme.accent(), active);
        NVG.roundedRectOutlined(bx, by, bw, BADGE_HEIGHT, 4.5f,
                NVG.mix(Theme.surfaceSunken(), Theme.surfaceHover(), lift), border);

        String text = badgeText();
        int color = listening ? Theme.accent()
                : Keys.isUnbound(slot) ? Theme.textFaint()
                : NVG.mix(Theme.textDim(), Theme.text(), lift);
        float textWidth = Fonts.ui().width(text, 7.6f);
        Fonts.ui().drawCentredIn(text, bx + (bw - textWidth) * 0.5f,
                by, BADGE_HEIGHT, 7.6f, color, false);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Any button's click is consumed while listening, so no other handler sees it; a click on
        // the badge itself leaves listening on.
        if (listening) {
            // Clicking elsewhere cancels listening.
            if (!overBadge(mouseX, mouseY)) listening = false;
            return true;
        }
        if (button == 0 && overBadge(mouseX, mouseY)) {
            listening = true;
            return true;
        }
        return false;
    }

    @Override
    public boolean keyPressed(int key, int scancode, int modifiers) {
        if (!listening) return false;
        listening = false;
        // Escape binds the unknown key code, leaving the slot unbound.
        Keys.bind(slot, key == GLFW_KEY_ESCAPE ? GLFW_KEY_UNKNOWN : key);
        // Any key other than Escape, modifier keys included, is bound as is, and the press is
        // consumed.
        return true;
    }

    @Override
    public void unfocus() {
        listening = false;
    }

    @Override
    public boolean isCapturingKeys() {
        return listening;
    }
}
