/*
 * Base class for one labelled settings row. A container calls layout to place the row, then render
 * each frame, which advances the hover animation and draws the background, label and subclass
 * control in that order. Input callbacks return false (unhandled) unless a subclass overrides
 * them. onlyWhen gates visibility, and hidden collapses the row and drops its focus.
 */
package com.drasano.autosprint.ui;

import com.drasano.autosprint.nvg.Fonts;
import com.drasano.autosprint.nvg.NVG;

import java.util.function.BooleanSupplier;

public abstract class Row {

    protected final String label;
    protected float x, y, width;

    /**
     * Default row height; hit testing and label centring both use it.
     */
    protected float height = 22f;

    protected final Anim hover = new Anim(0, 140);

    protected boolean expanded;

    /**
     * Null means the row is always visible.
     */
    private BooleanSupplier visibleWhen;

    protected Row(String label) { this.label = label; }

    public Row onlyWhen(BooleanSupplier condition) {
        this.visibleWhen = condition;
        return this;
    }

    public boolean isVisible() {
        return visibleWhen == null || visibleWhen.getAsBoolean();
    }

    public void hidden() {

        this.expanded = false;
        unfocus();
    }
    public String label() { return label; }
    public float height() { return height; }

    public void layout(float rx, float ry, float rowWidth) {
        this.x = rx;
        this.y = ry;
        this.width = rowWidth;
    }

    public void render(float mouseX, float mouseY, boolean hovered) {
        // The hover target is 1 or 0, and update returns the current animated value, which fades
        // the highlight and blends the label colour.
        hover.set(hovered ? 1f : 0f);
        float h = hover.update();
        renderBackground(h);
        renderLabel(h);
        renderControl(mouseX, mouseY, h);
    }

    protected void renderBackground(float h) {
        if (h <= 0) return;

        int colour = NVG.fade(Theme.rowHighlight(), h);

        NVG.roundedRectCrisp(x, y, width, height, 7f, colour);
    }

    protected void renderLabel(float h) {
        int colour = NVG.mix(Theme.textDim(), Theme.text(), h);

        // Math.round(h) is 0 or 1 for h in 0..1, so the label shifts one device pixel right once
        // hover reaches 0.5.
        float nudge = Math.round(h) / NVG.deviceScale();
        Fonts.ui().drawCentredIn(label, NVG.snapX(x + 12f) + nudge, y, height,
                8.2f, colour, false);
    }

    protected abstract void renderControl(float mouseX, float mouseY, float h);

    protected float controlRight() { return x + width - 12f; }

    protected float controlTop() { return y + 4.5f; }

    public boolean isMouseOver(double mx, double my) {
        // Left and top edges are inclusive and right and bottom edges exclusive, so two stacked
        // rows don't both claim a boundary point.
        return mx >= x && mx < x + width && my >= y && my < y + height;
    }

    public boolean mouseClicked(double mx, double my, int button) { return false; }
    public boolean mouseReleased(double mx, double my, int button) { return false; }
    public boolean mouseDragged(double mx, double my, int button) { return false; }
    public boolean keyPressed(int key, int scan, int mods) { return false; }
    public boolean charTyped(int c) { return false; }
    public void unfocus() {}

    public boolean isCapturingKeys() { return false; }
}
