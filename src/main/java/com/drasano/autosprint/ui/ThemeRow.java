package com.drasano.autosprint.ui;

import com.drasano.autosprint.nvg.Fonts;
import com.drasano.autosprint.nvg.NVG;

import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * The accent-colour selector for the settings screen — a {@link Row} that
 * collapses to a single pill showing the current theme and opens into a grid of
 * theme cards on click, each painted in THAT theme's own colours, so picking one
 * previews how it will look. The expansion eases open and closed over
 * {@link #EXPAND_MS}.
 */
public final class ThemeRow extends Row {

    /** Cards per grid row. */
    private static final int COLUMNS = 3;
    /** Height of one card face, in GUI pixels. */
    private static final float CARD_HEIGHT = 34f;
    /** Horizontal gap between card columns, in GUI pixels. */
    private static final float CARD_GAP = 6f;
    /** Vertical rest above and below each card row, in GUI pixels. */
    private static final float GRID_GAP = 3f;
    /** How far a card grows on each side when hovered, in GUI pixels. */
    private static final float CARD_LIFT = 1f;
    /** Soft glow ring around the selected card. */
    private static final float SELECTED_GLOW = 6f;
    /**
     * Opacity of the selected card's glow ring.
     */
    private static final float SELECTED_GLOW_ALPHA = 0.5f;
    /** Faint accent glow on the expanded header pill. */
    private static final float OPEN_GLOW = 5f;
    /**
     * Opacity of the open pill's glow, scaled by the eased open amount.
     */
    private static final float OPEN_GLOW_ALPHA = 0.45f;
    /** Duration of the expand/collapse, in milliseconds. */
    private static final long EXPAND_MS = 200L;

    /**
     * Reads and receives the selected theme.
     */
    private final Supplier<Theme.Accent> getter;
    private final Consumer<Theme.Accent> setter;

    /** Reads the configured custom primary colour, passed to each theme's colour lookup. */
    private final Supplier<Integer> customPrimary;

    /** Open amount, {@code 0} collapsed to {@code 1} fully expanded. */
    private float progress;

    /**
     * Time of the last render, used to step the expansion by elapsed time. Progress only advances
     * while the row is drawn.
     */
    private long lastUpdate = System.currentTimeMillis();

    /** Per-card hover tween, indexed by {@link Theme.Accent#ordinal}. */
    private final Anim[] cardHover = new Anim[Theme.Accent.all().length];

    /** Grid layout origin and card width, recorded each pass for hit-testing. */
    private float gridX;
    private float gridY;
    private float cardWidth;

    /** Size of each colour chip in the pill, in GUI pixels. */
    private static final float CHIP_WIDTH = 6f;
    private static final float CHIP_HEIGHT = 5.4f;
    /** Gap between the two colour chips, in GUI pixels. */
    private static final float CHIP_GAP = 3f;
    /** Gap between the theme name and the chips, in GUI pixels. */
    private static final float NAME_GAP = 8f;

    public ThemeRow(final String label, final Supplier<Theme.Accent> getter,
            final Consumer<Theme.Accent> setter, final Supplier<Integer> customPrimary) {
        super(label);
        this.getter = getter;
        this.setter = setter;
        this.customPrimary = customPrimary;
    }

    /** Grid rows needed to hold every theme. */
    private static int rows() {
        // Ceiling division. For example, 7 themes in 3 columns: (7 + 2) / 3 = 3 rows.
        return (Theme.Accent.all().length + COLUMNS - 1) / COLUMNS;
    }

    /** Full grid height; each row's pitch is the card face plus its top and bottom rests. */
    private static float gridHeight() {
        // For example, 3 rows × (34 + 2 × 3) = 120 px.
        return rows() * (CARD_HEIGHT + 2f * GRID_GAP);
    }

    @Override
    public float height() {
        // The 22 px header plus the grid scaled by the eased open amount, so the rows below move
        // as the grid eases open or shut.
        return 22f + gridHeight() * eased(this.progress);
    }

    @Override
    protected void renderControl(final float mouseX, final float mouseY, final float lift) {
        final long now = System.currentTimeMillis();
        // The step is capped at 250 ms. That cap exceeds the 200 ms duration, so one late frame
        // can still finish the whole expand or collapse.
        final float dt = Math.min(250f, now - this.lastUpdate);
        this.lastUpdate = now;
        // Moves toward 1 while expanded and toward 0 otherwise. A 16 ms frame moves it by 0.08.
        this.progress = NVG.clamp01(this.progress + (this.expanded ? 1f : -1f) * (dt / EXPAND_MS));
        final float e = eased(this.progress);

        final Theme.Accent current = this.getter.get();
        renderPill(current, e, lift);

        // ---- Expanded grid ----
        this.gridX = this.x + 12f;
        this.gridY = this.y + 22f + GRID_GAP;
        // The row width minus 12 px margins on each side and the column gaps, split three ways. A
        // 300 px row gives (300 - 24 - 12) / 3 = 88 px cards.
        this.cardWidth = (this.width - 12f - 12f - (COLUMNS - 1) * CARD_GAP) / COLUMNS;
        if (e <= 0f) return;

        // The clip grows with the eased amount, so cards are revealed from the top as the row
        // opens.
        final float clipHeight = 22f + gridHeight() * e;
        NVG.scissor(this.x, this.y, this.width, clipHeight, () -> {
            final Theme.Accent[] themes = Theme.Accent.all();
            for (int i = 0; i < themes.length; i++) {
                final int cx = i % COLUMNS;
                final int cy = i / COLUMNS;
                renderCard(themes[i], themes[i] == current,
                        this.gridX + cx * (this.cardWidth + CARD_GAP),
                        this.gridY + cy * (CARD_HEIGHT + 2f * GRID_GAP), mouseX, mouseY);
            }
        });
    }

    /**
     * The collapsed pill: the current theme's name in bold, followed by its primary
     * and secondary colour chips, trailing a chevron that turns while open. The pill
     * glows while expanded.
     */
    private void renderPill(final Theme.Accent current, final float e, final float lift) {
        final String name = current.label();
        final float nameW = Fonts.uiBold().width(name, 6.8f);
        final float chips = CHIP_WIDTH * 2f + CHIP_GAP;
        // 7 px left padding, then the name, an 8 px gap, two chips with their gap (6 + 3 + 6 = 15
        // px), and the chevron's trailing space.
        final float pillW = 7f + nameW + NAME_GAP + chips + Pill.trailing();
        final float px = controlRight() - pillW;
        final float py = controlTop();

        // The glow and accent outline appear only while the row is at least partly open.
        if (e > 0f) {
            NVG.glowAround(px, py, pillW, 13f, OPEN_GLOW, OPEN_GLOW,
                    Theme.accent(), OPEN_GLOW_ALPHA * e);
            NVG.roundedRectOutlined(px, py, pillW, 13f, 5f,
                    NVG.mix(Theme.surfaceSunken(), Theme.surfaceHover(), lift),
                    NVG.withAlpha(Theme.accent(), 0.55f + 0.3f * e));
        } else {
            NVG.roundedRectCrisp(px, py, pillW, 13f, 5f,
                    NVG.mix(Theme.surfaceSunken(), Theme.surfaceHover(), lift));
        }

        Fonts.uiBold().drawCentredIn(name, px + 7f, py, 13f, 6.8f, Theme.text(), false);

        // Colour chips: the theme's primary and secondary for the configured custom colour.
        final int custom = this.customPrimary.get();
        final float cx = px + 7f + nameW + NAME_GAP;
        final float cy = py + (13f - CHIP_HEIGHT) * 0.5f;
        NVG.roundedRectCrisp(cx, cy, CHIP_WIDTH, CHIP_HEIGHT, 2f, current.primary(custom));
        NVG.roundedRectCrisp(cx + CHIP_WIDTH + CHIP_GAP, cy, CHIP_WIDTH, CHIP_HEIGHT, 2f, current.secondary(custom));

        Pill.chevron(px + pillW, py + 13f * 0.5f, e, NVG.mix(Theme.textFaint(), Theme.text(), lift));
    }

    /**
     * One card: a small preview of the theme in its OWN colours — a muted bar, a
     * switched-on toggle, a gradient accent bar and the theme's name. Hover grows
     * the card by {@link #CARD_LIFT} on each side and tints its border.
     */
    private void renderCard(final Theme.Accent theme, final boolean selected,
            final float cx, final float cy, final float mouseX, final float mouseY) {
        // Hover is tested on the unlifted bounds, matching the click test.
        final boolean over = mouseX >= cx && mouseX < cx + this.cardWidth
                && mouseY >= cy && mouseY < cy + CARD_HEIGHT;
        final int i = theme.ordinal();
        // Each theme's hover tween is created on its first draw.
        if (this.cardHover[i] == null) this.cardHover[i] = new Anim(0f, 140f);
        this.cardHover[i].set(over ? 1f : 0f);
        final float hover = this.cardHover[i].update();
        final int custom = this.customPrimary.get();
        final int primary = theme.primary(custom);
        final int secondary = theme.secondary(custom);

        final float lift = CARD_LIFT * hover;
        final float bx = cx - lift, by = cy - lift;
        final float bw = this.cardWidth + 2 * lift, bh = CARD_HEIGHT + 2 * lift;
        if (selected) {
            // The theme's own tint, never the live accent.
            NVG.glowAround(bx, by, bw, bh, 5f, SELECTED_GLOW, primary, SELECTED_GLOW_ALPHA);
        }
        NVG.roundedRectOutlined(bx, by, bw, bh, 5f,
                NVG.mix(selected ? Theme.surfaceHover() : Theme.surfaceRaised(), Theme.surfaceHover(), hover),
                selected ? NVG.withAlpha(primary, 0.95f)
                        : NVG.mix(Theme.edge(0.26f), NVG.withAlpha(primary, 0.55f), hover));

        final float pad = 6f;
        // Content is laid out from the unlifted origin, so it stays still while the card grows on
        // hover.
        final float ix = cx + pad, iw = this.cardWidth - 2 * pad;
        final float ty = cy + 7f;

        // Muted bar in the toggle-off colour.
        NVG.roundedRectCrisp(ix, ty, iw * 0.5f, 2f, 1f, Theme.toggleOff());

        // A switched-on toggle in this theme's primary colour, white knob at its right end.
        final float toggleW = 11f, toggleH = 6.2f;
        final float toggleX = cx + this.cardWidth - pad - toggleW;
        NVG.roundedRectCrisp(toggleX, cy + 5f, toggleW, toggleH, toggleH * 0.5f, primary);
        final float knobR = NVG.snapRadius(2.2f);
        NVG.circle(NVG.snapX(toggleX + toggleW - 5.4f) + knobR, NVG.snapY(cy + 5.9f) + knobR, knobR, 0xFFFFFFFF);
        // Accent bar in this theme's own gradient.
        NVG.roundedRectGradientCrisp(ix, cy + 15.5f, iw, 2f, 1f, primary, secondary, 0f);

        Fonts.uiBold().draw(theme.label(), ix, cy + 27f, 6.8f,
                selected ? Theme.textPlain() : NVG.withAlpha(0xFFFFFF, 0.75f));
    }

    @Override
    public boolean mouseClicked(final double mouseX, final double mouseY, final int button) {
        if (button != 0) return false;
        // The 22 px header band toggles expansion and takes precedence over the cards.
        if (mouseY >= this.y && mouseY < this.y + 22f
                && mouseX >= this.x && mouseX < this.x + this.width) {
            this.expanded = !this.expanded;
            return true;
        }
        // Cards only take clicks while the expanded flag is set, even if the grid is still visibly
        // closing.
        if (!this.expanded) return false;
        final Theme.Accent[] themes = Theme.Accent.all();
        for (int i = 0; i < themes.length; i++) {
            final int cx = i % COLUMNS;
            final int cy = i / COLUMNS;
            final float tx = this.gridX + cx * (this.cardWidth + CARD_GAP);
            final float ty = this.gridY + cy * (CARD_HEIGHT + 2f * GRID_GAP);
            if (mouseX >= tx && mouseX < tx + this.cardWidth
                    && mouseY >= ty && mouseY < ty + CARD_HEIGHT) {
                // Picking a theme leaves the grid open.
                this.setter.accept(themes[i]);
                return true;
            }
        }
        return false;
    }

    private static float eased(final float t) {
        // Ease-out cubic: t = 0.5 gives 1 - 0.5³ = 0.875.
        final float inv = 1f - NVG.clamp01(t);
        return 1f - inv * inv * inv;
    }
}
