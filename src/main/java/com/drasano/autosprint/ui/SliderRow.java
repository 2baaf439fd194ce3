package com.drasano.autosprint.ui;

import com.drasano.autosprint.nvg.Fonts;
import com.drasano.autosprint.nvg.NVG;

import java.util.Locale;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;

/**
 * A labelled slider for continuous or stepped numeric config values. The track is
 * a NanoVG-drawn pill filled left-of-the-knob in the accent, the knob carries an
 * accent glow while hovered or dragged, and the live value is printed to the
 * right — all gradients and edges sourced from {@link Theme} so the slider tracks
 * the active accent.
 */
public final class SliderRow extends Row {

    /** Width of the draggable track, in GUI pixels. */
    private static final float TRACK_WIDTH = 88f;
    /** Slim track height, in GUI pixels. */
    private static final float TRACK_HEIGHT = 3.5f;
    /** Radius of the draggable knob, in GUI pixels. */
    private static final float KNOB_RADIUS = 4.4f;
    /** How far the accent halo flares past the knob, in GUI pixels. */
    private static final float KNOB_HALO = 3.2f;
    /** Blur of the knob's drop shadow, in GUI pixels. */
    private static final float KNOB_SHADOW = 2.4f;
    /** How far the knob's drop shadow is pushed downward, in GUI pixels. */
    private static final float KNOB_SHADOW_DROP = 0.6f;
    /** Bottom-edge darkening of the knob ({@code 0}–{@code 1}). */
    private static final float KNOB_SHADING = 0.13f;
    /** Width reserved at the right for the live value readout, in GUI pixels. */
    private static final float VALUE_WIDTH = 32f;

    private final double min;
    private final double max;
    private final double step;
    private final DoubleSupplier getter;
    private final DoubleConsumer setter;

    /** Unit suffix shown after the value, e.g. {@code "ms"} or {@code " %"}. */
    private final String suffix;
    /** Whether the value is a whole number (rendered without a decimal point). */
    private final boolean integral;

    private boolean dragging;

    /**
     * @param label    left-aligned setting name
     * @param min      inclusive minimum
     * @param max      inclusive maximum
     * @param step     snap increment, or {@code <= 0} for free-form
     * @param getter   reads the current value
     * @param setter   receives the clamped (and stepped) new value
     * @param suffix   unit appended to the readout, may be empty
     * @param integral {@code true} to print whole numbers, {@code false} for up to two decimals
     */
    public SliderRow(final String label, final double min, final double max, final double step,
            final DoubleSupplier getter, final DoubleConsumer setter, final String suffix, final boolean integral) {
        super(label);
        this.min = min;
        this.max = max;
        this.step = step;
        this.getter = getter;
        this.setter = setter;
        this.suffix = suffix == null ? "" : suffix;
        this.integral = integral;
    }

    /** The current value as a 0–1 fill fraction. */
    private float fraction() {
        final double span = this.max - this.min;
        return span <= 0 ? 0f : (float) clamp01((this.getter.getAsDouble() - this.min) / span);
    }

    /** Left edge of the track, derived from the row's right-hand control edge. */
    private float trackLeft() {
        return controlRight() - VALUE_WIDTH - TRACK_WIDTH;
    }

    @Override
    protected void renderControl(final float mouseX, final float mouseY, final float lift) {
        // ---- Track — pixel-snapped, its ends fully rounded (radius = half the snapped height).
        // The fill is clipped to the value fraction with a NanoVG scissor rather than drawn
        // at a variable width. ----
        final float trackX = NVG.snapX(trackLeft());
        final float centre = this.y + 11f;
        final float trackY = NVG.snapY(centre - TRACK_HEIGHT * 0.5f);
        final float trackY2 = NVG.snapY(centre + TRACK_HEIGHT * 0.5f);
        final float trackHeight = trackY2 - trackY;
        final float trackRadius = trackHeight * 0.5f;
        final float f = fraction();
        final float fillWidth = TRACK_WIDTH * f;
        final float trackRightX = NVG.snapX(trackX + TRACK_WIDTH);
        final float trackWidth = trackRightX - trackX;
        final float bleed = 1f;  // overdraw each scissor slightly past its boundary

        // Empty track: the full-width sunken pill, clipped to everything after the fill.
        NVG.scissor(trackX + fillWidth, trackY - bleed, TRACK_WIDTH - fillWidth + bleed, trackHeight + 2f * bleed,
                () -> NVG.roundedRect(trackX, trackY, trackWidth, trackHeight, trackRadius, Theme.surfaceSunken()));

        // Filled portion — accent gradient, clipped to the value fraction.
        if (fillWidth > 0f) {
            NVG.scissor(trackX - bleed, trackY - bleed, fillWidth + bleed, trackHeight + 2f * bleed,
                    () -> NVG.roundedRectGradient(trackX, trackY, trackWidth, trackHeight, trackRadius,
                            Theme.accentDeep(), Theme.accent(), 0f));
        }

        // ---- Knob — a solid dot with a top-to-bottom shading gradient, a soft drop shadow
        // beneath and an accent halo while hovered or dragged. Pixel-snapped. ----
        final float kx = trackX + fillWidth;
        final float kr = NVG.snapRadius(KNOB_RADIUS);
        final float ky = NVG.snapY(centre - kr) + kr;
        // Drop shadow — drawn first, just below the knob, so everything rides on top.
        NVG.circleGlow(kx, ky + KNOB_SHADOW_DROP, kr, kr + KNOB_SHADOW, 0, 0.32f);
        // Accent halo on hover or drag.
        final float glow = Math.max(lift, this.dragging ? 1f : 0f);
        if (glow > 0f) {
            NVG.circleGlow(kx, ky, kr, kr + KNOB_HALO * glow, Theme.accent(), glow * 0.50f);
        }
        // The knob itself: solid, shaded top to bottom.
        final int knobLight = Theme.text();
        NVG.circleGradient(kx, ky, kr, knobLight, NVG.mix(knobLight, 0xFF000000, KNOB_SHADING), 90f);

        // ---- Value readout — right-aligned, brightening with the row's hover lift. ----
        final String readout = format(this.getter.getAsDouble()) + this.suffix;
        final float readoutWidth = Fonts.ui().width(readout, 7.6f);
        Fonts.ui().drawCentredIn(readout, controlRight() - readoutWidth, this.y, 22f, 7.6f,
                NVG.mix(Theme.textDim(), Theme.text(), lift), false);
    }

    /** Formats the value to the configured precision, with no trailing zeros on fractional values. */
    private String format(final double value) {
        if (this.integral) {
            return Long.toString(Math.round(value));
        }
        final String s = String.format(Locale.ROOT, "%.2f", value);
        return s.indexOf('.') < 0 ? s
                : s.substring(0, trimZeros(s));
    }

    /** End index of a decimal string with its trailing zeros (and a dangling point) removed. */
    private static int trimZeros(final String s) {
        int end = s.length();
        while (end > 0 && s.charAt(end - 1) == '0') end--;
        if (end > 0 && s.charAt(end - 1) == '.') end--;
        return end;
    }

    @Override
    public boolean mouseClicked(final double mouseX, final double mouseY, final int button) {
        if (button != 0 || !isMouseOver(mouseX, mouseY)) return false;
        this.dragging = true;
        applyFromMouse(mouseX);
        return true;
    }

    @Override
    public boolean mouseDragged(final double mouseX, final double mouseY, final int button) {
        if (!this.dragging) return false;
        applyFromMouse(mouseX);
        return true;
    }

    @Override
    public boolean mouseReleased(final double mouseX, final double mouseY, final int button) {
        if (!this.dragging) return false;
        this.dragging = false;
        return true;
    }

    /** Maps the mouse x-position onto the value range, snapping to the configured step. */
    private void applyFromMouse(final double mouseX) {
        final float left = trackLeft();
        final double frac = clamp01((mouseX - left) / TRACK_WIDTH);
        double value = this.min + frac * (this.max - this.min);
        if (this.step > 0) {
            // Snap to the nearest step, measured from the minimum.
            value = this.min + Math.round((value - this.min) / this.step) * this.step;
        }
        this.setter.accept(Math.max(this.min, Math.min(this.max, value)));
    }

    /** Clamps a fraction to the unit interval. */
    private static double clamp01(final double v) {
        return v < 0 ? 0 : (v > 1 ? 1 : v);
    }
}
