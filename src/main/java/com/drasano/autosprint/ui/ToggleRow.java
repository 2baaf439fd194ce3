package com.drasano.autosprint.ui;

import com.drasano.autosprint.nvg.NVG;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * A labelled boolean switch in the house idiom. The setting name is drawn
 * left-aligned and the switch sits at the right: an elongated pill whose inset
 * knob slides from left (off) to right (on), its ground filling in the accent
 * while on and settling to the sunken surface while off.
 *
 * <p>Both the knob's slide and the track's fill cross-fade are driven by an
 * {@link Anim}, so a toggle glides rather than snaps. The colours come from the
 * theme accessors, so the switch tracks a live re-tint.
 */
public final class ToggleRow extends Row {

    /** Outer width of the pill track, in GUI pixels. */
    private static final float TRACK_WIDTH = 20f;
    /** Outer height of the pill track, in GUI pixels. */
    private static final float TRACK_HEIGHT = 11f;
    /** Inset of the knob from the track edge, in GUI pixels. */
    private static final float KNOB_INSET = 1.6f;
    /** How much the knob swells at mid-throw, in GUI pixels. */
    private static final float KNOB_POP = 0.55f;

    private final BooleanSupplier getter;
    private final Consumer<Boolean> setter;

    /** 0 = off (knob left), 1 = on (knob right, track accent). */
    private final Anim position;

    /**
     * @param label  left-aligned setting name
     * @param getter reads the current value each frame so the knob tracks live changes
     * @param setter receives the new value on click
     */
    public ToggleRow(final String label, final BooleanSupplier getter, final Consumer<Boolean> setter) {
        super(label);
        this.getter = getter;
        this.setter = setter;
        // Starts at the current value, so the first frame does not slide.
        this.position = new Anim(getter.getAsBoolean() ? 1f : 0f, 140f);
    }

    @Override
    protected void renderControl(final float mouseX, final float mouseY, final float lift) {
        // Ease toward the current setting so a toggle (or an external change) glides home.
        this.position.set(this.getter.getAsBoolean() ? 1f : 0f);
        final float p = this.position.update();

        // ---- Track — drawn as one rounded pill whose radius equals half its height. ----
        final float trackX = controlRight() - TRACK_WIDTH;
        final float trackY = this.y + 5.5f;
        // Snap the box edges to whole pixels so the rounded ends resolve to clean
        // antialiased curves rather than a smeared sub-pixel blob.
        final float bx0 = NVG.snapX(trackX);
        final float bx1 = NVG.snapX(controlRight());
        final float by0 = NVG.snapY(trackY);
        final float by1 = NVG.snapY(trackY + TRACK_HEIGHT);
        final float boxW = bx1 - bx0;
        final float boxH = by1 - by0;
        final float radius = boxH * 0.5f;
        final int offTrack = NVG.mix(Theme.surfaceSunken(), Theme.surfaceHover(), lift);
        // Fully on: the accent gradient. Otherwise the off fill tinted toward the accent,
        // its border faded out as the switch turns on.
        if (p >= 1f) {
            // Only the fully-on state draws the gradient. In between, the fill is a flat blend
            // toward the accent.
            NVG.roundedRectGradient(bx0, by0, boxW, boxH, radius, Theme.accentDeep(), Theme.accent(), 0f);
        } else {
            // The border fades out as the switch turns on, reaching zero opacity at fully on.
            final int borderOff = NVG.fade(Theme.edge(0.26f + lift * 0.14f), 1f - p);
            NVG.roundedRectOutlined(bx0, by0, boxW, boxH, radius, NVG.mix(offTrack, Theme.accent(), p), borderOff);
        }

        // ---- Knob — a circle that slides between the two ends of the track with p. ----
        final float knobR = NVG.snapRadius(boxH * 0.5f - KNOB_INSET);
        // For a 20 px track and a 3.9 px knob: 20 - 2 × 5.5 = 9 px of throw.
        final float travel = boxW - (KNOB_INSET + knobR) * 2f;
        final float knobCx = bx0 + KNOB_INSET + knobR + travel * p;
        // Snaps the knob's top edge to a pixel, then returns to its centre.
        final float knobCy = NVG.snapY(by0 + boxH * 0.5f - knobR) + knobR;
        // The knob swells as the switch flips, peaking mid-throw and back to size at both ends.
        final float pop = KNOB_POP * (float) Math.sin(p * Math.PI);
        // The knob's colour flips past half-throw, when it is mostly over the accent fill.
        NVG.circle(knobCx, knobCy, knobR + pop, p > 0.5f ? Theme.textOnAccent() : Theme.text());
    }

    @Override
    public boolean mouseClicked(final double mouseX, final double mouseY, final int button) {
        if (button != 0 || !isMouseOver(mouseX, mouseY)) return false;
        // Inverts the stored value rather than the animation state, so a click mid-glide still
        // flips the real setting.
        this.setter.accept(!this.getter.getAsBoolean());
        return true;
    }
}
