package com.drasano.autosprint.ui;

import com.drasano.autosprint.nvg.Fonts;
import com.drasano.autosprint.nvg.NVG;

import java.util.function.Supplier;

import org.lwjgl.nanovg.NanoVG;

/**
 * A value bracketed by chevrons that click to cycle.
 *
 * The value slides on change, in the direction of the arrow that was pressed:
 * the outgoing text exits one way while the incoming value arrives from the
 * opposite side, cross-fading, over a sunken track. The value slot only ever
 * grows to the widest value seen, so the row doesn't reflow per value. Each
 * chevron owns a fixed box, and a click briefly kicks its chevron.
 */
public final class CycleRow extends Row {
    /** Every chevron owns exactly this much of the row. */
    private static final float ARROW_BOX = 14f;
    private static final float VALUE_GAP = 6f;
    private static final float MIN_VALUE_WIDTH = 64f;
    private static final float ARROW_HOVER_ALPHA = 0.22f;

    /** The value's slide across a change, and the chevron's kick on click. */
    private static final float SWAP_TRAVEL = 7f;
    private static final long SWAP_MILLIS = 210L;
    private static final float ARROW_KICK = 1.8f;
    private static final long KICK_MILLIS = 260L;
    private final Supplier<String> value;
    private final Runnable next;
    private final Runnable previous;
    private final Anim leftHover = new Anim(0f, 140f);
    private final Anim rightHover = new Anim(0f, 140f);
    private String shown;
    private String leaving;
    private long swapAt;
    /** The widest value seen this session; the track only ever grows to meet it. */
    private float widestSeen;
    private float direction = 1f;
    private long leftKickAt;
    private long rightKickAt;

    public CycleRow(String label, Supplier<String> value, Runnable next, Runnable previous) {
        super(label);
        this.value = value;
        this.next = next;
        this.previous = previous;
    }

    private float valueWidth() {
        // widestSeen only grows, so one long value keeps the slot wide for the rest of the
        // session.
        widestSeen = Math.max(widestSeen, Fonts.ui().width(value.get(), 7.6f));
        // 12 px of padding, with a 64 px floor. A 40 px value gives a 64 slot; a 70 px value gives
        // 82.
        return Math.max(MIN_VALUE_WIDTH, widestSeen + 12f);
    }

    private float leftArrowX() {
        // Laid out from the right edge: right chevron box, value slot, left chevron box.
        return controlRight() - ARROW_BOX - valueWidth() - ARROW_BOX;
    }

    private float rightArrowX() {
        return controlRight() - ARROW_BOX;
    }

    @Override
    protected void renderControl(float mouseX, float mouseY, float lift) {
        float top = controlTop();
        float left = leftArrowX();
        float right = rightArrowX();
        leftHover.set(inBox(mouseX, mouseY, left) ? 1f : 0f);
        rightHover.set(inBox(mouseX, mouseY, right) ? 1f : 0f);


        // One whole snapped box as the track: chevron | value | chevron.
        float trackLeft = NVG.snapX(left);
        float trackTop = NVG.snapY(top);
        float trackRight = NVG.snapX(controlRight());
        float trackBottom = NVG.snapY(top + 13f);
        float trackHeight = trackBottom - trackTop;
        // Filled, not outlined: one fill, no ring.
        NVG.roundedRect(trackLeft, trackTop, trackRight - trackLeft, trackHeight, 5f,
                NVG.mix(Theme.surfaceSunken(), Theme.surfaceHover(), lift));

        drawArrow(trackLeft, trackTop, trackHeight, NVG.snapX(left + ARROW_BOX) - trackLeft, true,
                leftHover.update(), lift, kick(leftKickAt));
        // Snapped so the right box ends exactly on the track's snapped right edge.
        float rightBoxLeft = NVG.snapX(right);
        drawArrow(rightBoxLeft, trackTop, trackHeight, trackRight - rightBoxLeft, false,
                rightHover.update(), lift, kick(rightKickAt));

        // The value slot is a clip window: text slides inside it and can never
        // paint over either chevron. A change captures the outgoing text and
        // slides both horizontally, the outgoing out and the incoming in.
        String text = value.get();
        // The first frame adopts the value with no slide.
        if (shown == null) {
            shown = text;
        } else if (!shown.equals(text)) {
            leaving = shown;
            shown = text;
            swapAt = System.currentTimeMillis();
        }
        // swapAt is 0 until the first change, so the value rests fully in place.
        float through = swapAt == 0L ? 1f
                : NVG.clamp01((System.currentTimeMillis() - swapAt) / (float) SWAP_MILLIS);
        through = easeOut(through);
        // The slide is done, so nothing outgoing is drawn.
        if (through >= 1f) leaving = null;

        float centre = left + ARROW_BOX + valueWidth() * 0.5f;
        int color = NVG.mix(Theme.textDim(), Theme.text(), lift);
        float clipX = left + ARROW_BOX;
        float clipWidth = valueWidth();
        // Copied into locals because the scissor lambda can only capture effectively final values.
        String outgoing = leaving;
        String incoming = shown;
        float t = through;
        NVG.scissor(clipX, top, clipWidth, 13f, () -> {
            if (outgoing != null) {
                // With direction 1, the outgoing value drifts up to 7 px right as it fades, and
                // the incoming one arrives from 7 px left.
                drawValue(outgoing, centre + direction * SWAP_TRAVEL * t,
                        top, NVG.fade(color, 1f - t));
            }
            drawValue(incoming, centre - direction * SWAP_TRAVEL * (1f - t),
                    top, outgoing == null ? color : NVG.fade(color, t));
        });
    }

    private static float easeOut(float t) {
        float inverted = 1f - t;
        // Cubic ease-out: at t = 0.5 the slide is already 0.875 of the way.
        return 1f - inverted * inverted * inverted;
    }

    private static void drawValue(String text, float centre, float top, int color) {
        float textWidth = Fonts.ui().width(text, 7.6f);
        Fonts.ui().drawCentredIn(text, centre - textWidth * 0.5f, top, 13f, 7.6f, color, false);
    }

    /** Half a sine from the click to rest: out and back, slowing as it settles. */
    private static float kick(long clickedAt) {
        if (clickedAt == 0L) return 0f;
        long elapsed = System.currentTimeMillis() - clickedAt;
        if (elapsed >= KICK_MILLIS) return 0f;
        float t = elapsed / (float) KICK_MILLIS;
        // Peaks near t = 0.37 and returns to 0 at 260 ms. At t = 0.5 it is 0.5, a 0.9 px nudge.
        return (float) Math.sin(t * Math.PI) * (1f - t);
    }

    /**
     * The chevron is a borderless detail of the row's track, centred in its own box and always the same size.
     * The glyph is drawn as two strokes rather than text.
     */
    private void drawArrow(float boxX, float boxY, float boxHeight, float boxWidth, boolean pointsLeft,
                           float arrowHover, float lift, float kick) {
        float towards = pointsLeft ? -1f : 1f;
        // The kick pushes the chevron the way it points.
        float centreX = NVG.snapX(boxX + boxWidth * 0.5f) + towards * ARROW_KICK * kick;
        float centreY = NVG.snapY(boxY + boxHeight * 0.5f);
        float reach = 2.6f;

        // The hovered chevron tints its own box, rounded only on the track's outer corners.
        if (arrowHover > 0f) {
            float r = 5f;
            int tint = NVG.withAlpha(Theme.accent(), ARROW_HOVER_ALPHA * arrowHover);
            if (pointsLeft) {
                NVG.roundedRectVarying(boxX, boxY, boxWidth, boxHeight, r, 0f, 0f, r, tint);
            } else {
                NVG.roundedRectVarying(boxX, boxY, boxWidth, boxHeight, 0f, r, r, 0f, tint);
            }
        }

        int color = NVG.mix(NVG.mix(Theme.textFaint(), Theme.textDim(), lift),
                Theme.accent(), arrowHover);
        NVG.strokePath(color, 1.4f, vg -> {
            // Tip at 1.3 px toward the pointing side, arms 2.6 px above and below at 1.3 px
            // behind.
            NanoVG.nvgMoveTo(vg, centreX - towards * reach * 0.5f, centreY - reach);
            NanoVG.nvgLineTo(vg, centreX + towards * reach * 0.5f, centreY);
            NanoVG.nvgLineTo(vg, centreX - towards * reach * 0.5f, centreY + reach);
        });
    }

    private boolean inBox(double mouseX, double mouseY, float boxX) {
        return mouseX >= boxX && mouseX < boxX + ARROW_BOX
                && mouseY >= controlTop() && mouseY < controlTop() + 13f;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Any left click on the row outside the left chevron advances, including the label and the
        // value.
        if (button == 0 && isMouseOver(mouseX, mouseY)) {
            if (inBox(mouseX, mouseY, leftArrowX())) {
                direction = -1f;
                leftKickAt = System.currentTimeMillis();
                previous.run();
                return true;
            }
            direction = 1f;
            rightKickAt = System.currentTimeMillis();
            next.run();
            return true;
        }
        return false;
    }
}
