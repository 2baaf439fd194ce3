package com.drasano.autosprint.ui;

import com.drasano.autosprint.nvg.Fonts;
import com.drasano.autosprint.nvg.NVG;

/**
 * A button as a control trailing its row's label.
 *
 * A plain button fires on press. A confirming button's first press ARMS it:
 * the caption switches to the confirm text and the button breathes in the
 * state-off colour for five seconds, and only a second press in that window
 * fires, answered by a flash.
 */
public final class ButtonRow extends Row {
    private static final float PAD_X = 9f;

    /**
     * An armed button not pressed again within this window quietly disarms.
     */
    private static final long ARM_MILLIS = 5000L;
    /** The armed-to-fired flash tinting the row. */
    private static final long FLASH_MILLIS = 760L;
    private static final float FLASH_FILL = 0.34f;
    private static final float FLASH_EDGE = 0.85f;

    /** The confirmed press casts a glow around the button. */
    private static final float FLASH_BURST = 16f;
    private static final float FLASH_BURST_ALPHA = 0.75f;
    /** The arming press has a beat too, slighter. */
    private static final long ARM_FLASH_MILLIS = 380L;
    private static final float ARM_FLASH_FILL = 0.20f;
    /** Arming pops the button briefly larger. */
    private static final float ARM_SWELL = 1.5f;
    /** Small mouse down shrink. */
    private static final float PRESS_SHRINK = 1.0f;

    /** Resting breath of an armed button. */
    private static final float ARM_FILL_LOW = 0.16f;
    private static final float ARM_FILL_HIGH = 0.34f;

    private final String action;
    private final Runnable onPress;
    private final boolean primary;
    /** Null for a single step button (arms nothing). */
    private final String confirmAction;
    private final Anim buttonHover = new Anim(0f, 140f);
    /**
     * 0 means not armed. Arming expires by clock, so this is not cleared when the window ends.
     */
    private long armedAt;
    /**
     * 0 means no flash is pending. Plain buttons set it too but never flash.
     */
    private long firedAt;
    private final Anim arm = new Anim(0f, 140f);
    private boolean pressing;
    private final Anim held = new Anim(0f, 90f);

    public ButtonRow(String label, String action, boolean primary, Runnable onPress) {
        this(label, action, primary, null, onPress);
    }

    /** A two-step button: first press arms into {@code confirmAction}, then fires. */
    public static ButtonRow confirming(String label, String action, String confirmAction, Runnable onPress) {
        return new ButtonRow(label, action, false, confirmAction, onPress);
    }

    private ButtonRow(String label, String action, boolean primary, String confirmAction, Runnable onPress) {
        super(label);
        this.action = action;
        this.primary = primary;
        this.confirmAction = confirmAction;
        this.onPress = onPress;
    }

    private boolean isArmed() {
        // The 5000 ms window is measured from the arming press, not from the last frame.
        return armedAt != 0L && System.currentTimeMillis() - armedAt < ARM_MILLIS;
    }

    private String currentLabel() {
        return isArmed() ? confirmAction : action;
    }

    /** The armed-to-fired flash: 1 at firing, easing out to 0. */
    private float flash() {
        // Only confirming buttons flash when they fire.
        if (firedAt == 0L || confirmAction == null) return 0f;
        long elapsed = System.currentTimeMillis() - firedAt;
        if (elapsed >= FLASH_MILLIS) {
            // Cleared so later frames return 0 without reading the clock.
            firedAt = 0L;
            return 0f;
        }
        // Squared ease-out: halfway through, at 380 of 760 ms, t is 0.5 and the flash is 0.25.
        float t = 1f - elapsed / (float) FLASH_MILLIS;
        return t * t;
    }

    /** The arming press's beat: 1 at the moment of arming, easing out. */
    private float armFlash() {
        if (armedAt == 0L) return 0f;
        long elapsed = System.currentTimeMillis() - armedAt;
        // armedAt is left alone here because isArmed() still needs it for the full 5 s.
        if (elapsed >= ARM_FLASH_MILLIS) return 0f;
        float t = 1f - elapsed / (float) ARM_FLASH_MILLIS;
        return t * t;
    }

    @Override
    protected void renderBackground(float lift) {
        super.renderBackground(lift);
        // The fired flash tints the whole row, not just the button.
        float flash = flash();
        if (flash <= 0f) return;
        int sand = Theme.stateOff();
        NVG.roundedRectOutlined(x, y, width, height, 7f,
                NVG.withAlpha(sand, FLASH_FILL * flash),
                NVG.withAlpha(sand, FLASH_EDGE * flash));
    }

    /** Button width hugs its longest caption; measuring is a layout concern done once per scaling. */
    private float widthCache = -1f;
    private float widthScale;

    private float buttonWidth() {
        float scale = NVG.deviceScale();
        // Cached per device scale: text widths change with scale, and widthCache starts at -1 to
        // mean unmeasured.
        if (widthCache >= 0f && widthScale == scale) return widthCache;
        float widest = Fonts.ui().width(action, 7.6f);
        if (confirmAction != null) {
            widest = Math.max(widest, Fonts.ui().width(confirmAction, 7.6f));
        }
        widthScale = scale;
        widthCache = widest + PAD_X * 2f;
        return widthCache;
    }

    private float buttonX() {
        return controlRight() - buttonWidth();
    }

    private boolean overButton(double mouseX, double mouseY) {
        // The hit box is the unswollen button, 13 high, so swell and shrink never move the target.
        return mouseX >= buttonX() && mouseX < controlRight()
                && mouseY >= controlTop() && mouseY < controlTop() + 13f;
    }

    @Override
    protected void renderControl(float mouseX, float mouseY, float lift) {
        boolean over = overButton(mouseX, mouseY);
        buttonHover.set(over ? 1f : 0f);
        float glow = buttonHover.update();
        boolean armed = isArmed();
        float flash = flash();
        arm.set(armed ? 1f : 0f);
        float armed01 = arm.update();
        float armFlash = armFlash();
        held.set(pressing ? 1f : 0f);
        float down = held.update();

        // Arming swells the button briefly; holding the mouse down shrinks it.
        float swell = ARM_SWELL * armFlash - PRESS_SHRINK * down;
        float bx = buttonX() - swell;
        float by = controlTop() - swell * 0.5f;
        float bw = buttonWidth() + swell * 2f;
        float bh = 13f + swell;

        int textColor;
        if (armed01 > 0f) {
            // Armed: the border pulses and the fill breathes in the state-off colour.
            int sand = Theme.stateOff();
            float breathe = Theme.pulse() * armed01;
            int rest = NVG.mix(Theme.surfaceSunken(), Theme.surfaceHover(), glow);
            NVG.roundedRectOutlined(bx, by, bw, bh, 5f, rest, NVG.withAlpha(sand, 0.95f * breathe));
            NVG.roundedRectCrisp(bx, by, bw, bh, 5f, NVG.withAlpha(sand,
                    (ARM_FILL_LOW + (ARM_FILL_HIGH - ARM_FILL_LOW) * Theme.pulse() + glow * 0.10f + ARM_FLASH_FILL * armFlash) * armed01));
            textColor = NVG.mix(NVG.mix(Theme.textDim(), Theme.text(), glow),
                    NVG.mix(sand, Theme.textPlain(), 0.25f * breathe), armed01);
        } else if (primary) {
            int fill = NVG.mix(Theme.accentSoft(), Theme.accent(), glow);
            NVG.roundedRectCrisp(bx, by, bw, bh, 5f, fill);
            textColor = Theme.textOnAccent();
        } else {
            int fill = NVG.mix(Theme.surfaceSunken(), Theme.surfaceHover(), glow);
            NVG.roundedRectOutlined(bx, by, bw, bh, 5f, fill, Theme.edge(0.26f + glow * 0.2f));
            textColor = NVG.mix(Theme.textDim(), Theme.text(), glow);
        }
        if (flash > 0f) {
            // Confirmed: a glow casts around the button, its radius growing as it fades,
            // and the label steps toward the plain text colour.
            int sand = Theme.stateOff();
            NVG.glowAround(bx, by, bw, bh, 5f,
                    1f + FLASH_BURST * (1f - flash), sand, FLASH_BURST_ALPHA * flash * flash);
            NVG.roundedRectCrisp(bx, by, bw, bh, 5f, NVG.withAlpha(sand, 0.55f * flash));
            textColor = NVG.mix(textColor, Theme.textPlain(), flash);
        }

        String text = currentLabel();
        float textWidth = Fonts.ui().width(text, 7.6f);
        Fonts.ui().drawCentredIn(text, bx + (bw - textWidth) * 0.5f,
                by, bh, 7.6f, textColor, false);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0 && overButton(mouseX, mouseY)) {
            // Set for both arming and firing, and cleared only on release or unfocus.
            pressing = true;
            if (confirmAction != null && !isArmed()) {
                // First press only arms; a second press while armed fires.
                armedAt = System.currentTimeMillis();
                // Restarts the armed fade from zero so the arming is visible even if a previous
                // fade-out was still running.
                arm.snapTo(0f);
            } else {
                armedAt = 0L;
                firedAt = System.currentTimeMillis();
                onPress.run();
            }
            return true;
        }
        // Any click that misses the button, or uses another mouse button, disarms it.
        armedAt = 0L;
        return false;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // A release is consumed only when the press started on this button.
        if (!pressing) return false;
        pressing = false;
        return true;
    }

    @Override
    public void unfocus() {
        armedAt = 0L;
        pressing = false;
    }
}
