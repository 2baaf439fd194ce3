/*
 * Keeps a packed colour int in sync with three or four channel sliders. Each slider reads and
 * writes one byte of that int through the row's getter and setter. The open state drives an
 * animated progress value that each render step advances from the time since the last frame. The
 * eased progress sets both the row's height and the clip through which the sliders show. Clicks on
 * the 22-unit header flip the open state, and other mouse events pass on to the sliders.
 */
package com.drasano.autosprint.ui;

import com.drasano.autosprint.nvg.Fonts;
import com.drasano.autosprint.nvg.NVG;

import java.util.Locale;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

/**
 * A colour setting: collapsed, a pill with a swatch and the colour's hex value;
 * clicked, it opens onto one {@link SliderRow} per channel (R, G, B and, with
 * alpha, A), each change applied at once through the setter.
 */
public final class ColorRow extends Row {

    private static final String[] CHANNELS = {"Red", "Green", "Blue", "Alpha"};
    /**
     * Entries line up with CHANNELS: red sits at bits 16 to 23, green at 8, blue at 0 and alpha at
     * 24. Without alpha only the first three are used, so the top byte is never written.
     */
    private static final int[] SHIFTS = {16, 8, 0, 24};
    /** Pitch of one channel slider, and how far the sliders are indented. */
    private static final float SLIDER_PITCH = 22f, INDENT = 8f;
    private static final float SWATCH = 7f, SWATCH_GAP = 5f;
    private static final float OPEN_GLOW = 5f, OPEN_GLOW_ALPHA = 0.45f;
    private static final long EXPAND_MS = 200L;

    private final IntSupplier getter;
    private final boolean alpha;
    private final SliderRow[] sliders;

    /** Open amount, {@code 0} collapsed to {@code 1} fully expanded. */
    private float progress;
    private long lastUpdate = System.currentTimeMillis();

    public ColorRow(final String label, final IntSupplier getter, final IntConsumer setter, final boolean alpha) {
        super(label);
        this.getter = getter;
        this.alpha = alpha;
        this.sliders = new SliderRow[alpha ? 4 : 3];
        for (int i = 0; i < this.sliders.length; i++) {
            final int shift = SHIFTS[i];
            // The setter reads the current colour again and replaces only its own byte. For
            // example, 0xFF336699 with green set to 128 is cleared to 0xFF330099 and then gets
            // 0x8000 added, giving 0xFF338099.
            this.sliders[i] = new SliderRow(CHANNELS[i], 0, 255, 1,
                    () -> getter.getAsInt() >>> shift & 0xFF,
                    v -> setter.accept(getter.getAsInt() & ~(0xFF << shift) | (int) Math.round(v) << shift),
                    "", true);
        }
    }

    @Override
    public float height() {
        // The header takes 22 units and each slider adds up to SLIDER_PITCH. With three sliders
        // this is 88 fully open, and 22 + 66 × 0.875 = 79.75 at progress 0.5.
        return 22f + this.sliders.length * SLIDER_PITCH * eased(this.progress);
    }

    @Override
    public void layout(final float rx, final float ry, final float rowWidth) {
        super.layout(rx, ry, rowWidth);
        for (int i = 0; i < this.sliders.length; i++) {
            // Sliders are always placed at their fully open positions; the scissor in
            // renderControl hides whatever lies past the current height.
            this.sliders[i].layout(rx + INDENT, ry + 22f + i * SLIDER_PITCH, rowWidth - INDENT);
        }
    }

    @Override
    protected void renderControl(final float mouseX, final float mouseY, final float lift) {
        final long now = System.currentTimeMillis();
        // Progress moves by dt / 200 per frame, so opening takes 200 ms; a 16 ms frame adds 0.08.
        final float dt = Math.min(250f, now - this.lastUpdate);
        this.lastUpdate = now;
        this.progress = NVG.clamp01(this.progress + (this.expanded ? 1f : -1f) * (dt / EXPAND_MS));
        final float e = eased(this.progress);

        renderPill(e, lift);
        if (e <= 0f) return;
        NVG.scissor(this.x, this.y, this.width, height(), () -> {
            for (final SliderRow s : this.sliders) {
                // Hover shows only while open, so sliders that are collapsing do not light up.
                s.render(mouseX, mouseY, this.expanded && s.isMouseOver(mouseX, mouseY));
            }
        });
    }

    /** The pill: a swatch of the colour and its hex value, trailing a chevron that turns while open. */
    private void renderPill(final float e, final float lift) {
        final int value = this.getter.getAsInt();
        // Without alpha the swatch is forced opaque, whatever the top byte holds.
        final int shown = this.alpha ? value : 0xFF000000 | value;
        final String hex = this.alpha ? String.format(Locale.ROOT, "#%08X", value)
                : String.format(Locale.ROOT, "#%06X", value & 0xFFFFFF);
        final float hexW = Fonts.ui().width(hex, 6.8f);
        final float pillW = Pill.PAD_LEFT + SWATCH + SWATCH_GAP + hexW + Pill.trailing();
        final float px = controlRight() - pillW;
        final float py = controlTop();

        final int fill = NVG.mix(Theme.surfaceSunken(), Theme.surfaceHover(), lift);
        // The glow and the accent outline grow with the open amount; the outline alpha runs from
        // 0.55 to 0.85.
        if (e > 0f) {
            NVG.glowAround(px, py, pillW, 13f, 5f, OPEN_GLOW, Theme.accent(), OPEN_GLOW_ALPHA * e);
            NVG.roundedRectOutlined(px, py, pillW, 13f, 5f, fill, NVG.withAlpha(Theme.accent(), 0.55f + 0.3f * e));
        } else {
            NVG.roundedRectCrisp(px, py, pillW, 13f, 5f, fill);
        }

        NVG.roundedRectOutlined(px + Pill.PAD_LEFT, py + (13f - SWATCH) * 0.5f, SWATCH, SWATCH, 2f,
                shown, Theme.edge(0.4f));
        Fonts.ui().drawCentredIn(hex, px + Pill.PAD_LEFT + SWATCH + SWATCH_GAP, py, 13f, 6.8f,
                NVG.mix(Theme.textDim(), Theme.text(), lift), false);

        Pill.chevron(px + pillW, py + 13f * 0.5f, e, NVG.mix(Theme.textFaint(), Theme.text(), lift));
    }

    @Override
    public boolean mouseClicked(final double mouseX, final double mouseY, final int button) {
        if (button != 0) return false;
        if (mouseY >= this.y && mouseY < this.y + 22f
                && mouseX >= this.x && mouseX < this.x + this.width) {
            this.expanded = !this.expanded;
            return true;
        }
        // A collapsed row passes clicks below its header on to nothing, so hidden sliders cannot
        // be grabbed.
        if (!this.expanded) return false;
        for (final SliderRow s : this.sliders) {
            if (s.mouseClicked(mouseX, mouseY, button)) return true;
        }
        return false;
    }

    @Override
    public boolean mouseDragged(final double mouseX, final double mouseY, final int button) {
        for (final SliderRow s : this.sliders) {
            if (s.mouseDragged(mouseX, mouseY, button)) return true;
        }
        return false;
    }

    @Override
    public boolean mouseReleased(final double mouseX, final double mouseY, final int button) {
        boolean any = false;
        // The loop keeps going after a match, so every slider gets the release, not just the
        // first.
        for (final SliderRow s : this.sliders) any |= s.mouseReleased(mouseX, mouseY, button);
        return any;
    }

    /** Collapses, and lets go of a slider mid-drag. */
    @Override
    public void hidden() {
        super.hidden();
        // A button-0 release at any point ends whatever drag a slider holds.
        mouseReleased(0, 0, 0);
    }

    private static float eased(final float t) {
        // Ease-out cubic, 1 − (1 − t)³: a t of 0.5 gives 0.875, and the result stays within 0 to
        // 1.
        final float inv = 1f - NVG.clamp01(t);
        return 1f - inv * inv * inv;
    }
}
