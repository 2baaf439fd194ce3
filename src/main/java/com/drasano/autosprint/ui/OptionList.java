/*
 * OptionList shows a vertical stack of rows inside a clipped rectangle, scrolls them with an eased
 * offset, fades rows near the scrolled edges, and draws a scrollbar in a gutter just right of the
 * bounds. render must run before mouse input, because it records the thumb geometry that overThumb
 * and the gutter click read. A click goes first to the scrollbar, then to the first visible row
 * that accepts it. That row becomes pressed and focused, and later release, drag, key and char
 * events go to it. scroll is a target offset kept in [-maxOffset, 0].
 */
package com.drasano.autosprint.ui;

import com.drasano.autosprint.nvg.NVG;

import java.util.ArrayList;
import java.util.List;

public final class OptionList {

    /**
     * Fade depths in pixels for the bottom and top edges. The top fade reaches deeper.
     */
    private static final float EDGE_FADE = 33, EDGE_FADE_TOP = 52.8f;

    private final List<Row> rows = new ArrayList<>();
    private float x, y, width, height;
    /**
     * Target offset: 0 shows the top and -maxOffset shows the bottom. Wheel and thumb input change
     * it.
     */
    private float scroll;
    /**
     * Eases the drawn offset toward scroll over time. Rows and the thumb follow the eased value,
     * not the target.
     */
    private final Anim smoothScroll = new Anim(0, 260);
    /**
     * Time of the last scroll, which keeps the bar awake for SCROLLBAR_LINGER ms afterwards.
     */
    private long lastScrollAt;
    private Row focused;

    /**
     * Row that accepted the last click. Release and drag events go only to it.
     */
    private Row pressed;
    /**
     * Thumb rectangle as last drawn, used for hit-testing until the next render.
     */
    private float thumbX, thumbY, thumbWidth, thumbHeight;
    private boolean thumbVisible, draggingThumb;
    /**
     * Distance from the thumb top to the pointer, kept during a drag so the thumb does not jump
     * under the cursor.
     */
    private float thumbGrabOffset;

    /**
     * Runs from 0 when idle to 1 when active, and blends the bar's width, alpha and track
     * visibility.
     */
    private final Anim barWake = new Anim(0, 140);

    /**
     * Eases the thumb length when content or bounds change.
     */
    private final Anim barLength = new Anim(0, 260);

    private static final float SCROLLBAR_WIDTH_IDLE     = 2.5f;
    private static final float SCROLLBAR_WIDTH_ACTIVE   = 5.5f;
    private static final float SCROLLBAR_MIN_LENGTH     = 24f;
    private static final float SCROLLBAR_ALPHA_IDLE     = 0.40f;
    private static final float SCROLLBAR_ALPHA_ACTIVE   = 0.85f;
    private static final float SCROLLBAR_TRACK_ALPHA    = 0.14f;
    private static final float SCROLLBAR_INSET          = 2f;
    private static final long  SCROLLBAR_LINGER         = 1100;

    /**
     * The bar sits this far to the right of the list's right edge.
     */
    private static final float SCROLLBAR_GUTTER         = 5f;

    private static final float SCROLLBAR_GRAB_PAD       = 4f;

    public void add(Row row) { rows.add(row); }
    /**
     * Drops row references as well, so no removed row keeps receiving events.
     */
    public void clear() {
        rows.clear();
        focused = null;
        pressed = null;
        draggingThumb = false;
        thumbVisible = false;
    }
    public List<Row> rows() { return rows; }

    public void setBounds(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Adds visible row heights with a 2 px gap after each one, then removes the trailing gap. Rows
     * of 20 and 34 give 20+2+34+2-2 = 56. No visible rows give 0.
     */
    private float contentHeight() {
        float h = 0;
        for (Row r : rows) if (r.isVisible()) h += r.height() + 2;
        return Math.max(0, h - 2);
    }
    private float maxOffset() { return Math.max(0, contentHeight() - height); }

    public void render(float mouseX, float mouseY) {
        thumbVisible = false;
        // Clamped every frame because rows or bounds may have changed since the last scroll.
        scroll = Math.max(-maxOffset(), Math.min(0, scroll));
        smoothScroll.set(scroll);
        float off = smoothScroll.update();

        boolean inside = contains(mouseX, mouseY);

        final float max = maxOffset();
        final float baseAlpha = NVG.globalAlpha;

        NVG.scissor(x, y, width, height, () -> {
            float ry = y + off;
            for (Row row : rows) {
                if (!row.isVisible()) {
                    release(row);
                    row.hidden();
                    continue;
                }

                float rh = row.height();

                // Rows fully outside the clip are not drawn, but they are still laid out so their
                // bounds follow the scroll.
                if (ry + rh < y - 1 || ry > y + height + 1) {
                    row.layout(x, ry, width);
                    ry += rh + 2;
                    continue;
                }
                row.layout(x, ry, width);

                // Content that fits needs no edge fade.
                float fade = (max <= 0) ? 1f : edgeFade(ry, rh, off, max);

                // Rows that are almost fully faded are skipped.
                if (fade > 0.005f) {
                    boolean hovered = inside && row.isMouseOver(mouseX, mouseY);
                    if (fade < 1f) {
                        // hand each row a pre-faded alpha so its padded panels and glyphs fade together
                        NVG.globalAlpha(baseAlpha * fade);
                        row.render(mouseX, mouseY, hovered);
                        NVG.globalAlpha(baseAlpha);
                    } else {
                        row.render(mouseX, mouseY, hovered);
                    }
                }
                ry += rh + 2;
            }
        });

        renderScrollbar(off, mouseX, mouseY);
    }

    /**
     * A hidden row loses focus and pressed state, so it gets no further input.
     */
    private void release(Row row) {
        if (focused == row) focused = null;
        if (pressed == row) pressed = null;
    }

    /**
     * Fades a row by the position of its centre. Each edge's strength grows with the distance
     * still scrollable toward it: atTop is full once the list has scrolled 52.8 px down, and atBot
     * is full with 33 px left to the bottom. For example, off = -26.4 gives atTop = 0.5, so a row
     * centred on the top edge (v = 0) gets fade 1 - 0.5 = 0.5. The darker of the two edges wins.
     */
    private float edgeFade(float rowTop, float rowHeight, float off, float max) {
        float centre = rowTop + rowHeight * 0.5f;

        float atTop = Math.min(1f, -off / EDGE_FADE_TOP);
        float atBot = Math.min(1f, (max + off) / EDGE_FADE);
        float fade = 1f;

        if (atTop > 0) {
            float v = ramp(centre - this.y, EDGE_FADE_TOP);
            fade = Math.min(fade, 1f - atTop * (1f - v));
        }

        if (atBot > 0) {
            float v = ramp((this.y + this.height) - centre, EDGE_FADE);
            fade = Math.min(fade, 1f - atBot * (1f - v));
        }
        return fade;
    }

    /**
     * Smoothstep from 0 at or past the edge to 1 at depth. Half the depth gives t = 0.5 and
     * 0.25*(3-1) = 0.5.
     */
    private static float ramp(float edgeDist, float depth) {
        if (edgeDist >= depth) return 1f;
        if (edgeDist <= 0) return 0f;
        float t = edgeDist / depth;
        return t * t * (3f - 2f * t);
    }

    private void renderScrollbar(float off, float mouseX, float mouseY) {
        float max = maxOffset();
        // Nothing to scroll, so no bar is drawn, and wake resets at once so the bar does not flash
        // later.
        if (max <= 0) {
            barWake.snapTo(0);
            return;
        }

        boolean hovered = overGutter(mouseX, mouseY);
        // The bar is active while the gutter is hovered, within the linger time after a scroll, or
        // while the thumb is dragged.
        boolean active = hovered || (System.currentTimeMillis() - lastScrollAt) < SCROLLBAR_LINGER || draggingThumb;
        barWake.set(active ? 1f : 0f);
        float wake = barWake.update();
        float trackTop = y + SCROLLBAR_INSET;
        // The track is never shorter than the minimum thumb, even in very short lists.
        float trackHeight = Math.max(SCROLLBAR_MIN_LENGTH, height - SCROLLBAR_INSET * 2);

        barLength.set(thumbLength(trackHeight));
        float thumbHeight = barLength.update();

        float thumbWidth = SCROLLBAR_WIDTH_IDLE + (SCROLLBAR_WIDTH_ACTIVE - SCROLLBAR_WIDTH_IDLE) * wake;
        float alpha = SCROLLBAR_ALPHA_IDLE + (SCROLLBAR_ALPHA_ACTIVE - SCROLLBAR_ALPHA_IDLE) * wake;
        if (draggingThumb) alpha = 1.05f;

        float travel = trackHeight - thumbHeight;
        // t runs from 0 at the top to 1 at the bottom. With off = -50 and max = 100, t = 0.5 and
        // the thumb sits halfway along its travel.
        float t = -off / max;
        float thumbTop = trackTop + travel * t;

        // The right edge is snapped to a device pixel and the width is at least one device pixel.
        // The width is then recomputed from the snapped edges, so the drawn bar and its hit area
        // match.
        float rightEdge = NVG.snapX(x + width + SCROLLBAR_GUTTER);
        float crisp = Math.max(1f / NVG.deviceScale(), NVG.snapX(thumbWidth));
        float thumbX = rightEdge - crisp;
        thumbWidth = rightEdge - thumbX;

        this.thumbX = thumbX;
        this.thumbY = thumbTop;
        this.thumbWidth = thumbWidth;
        this.thumbHeight = thumbHeight;
        this.thumbVisible = true;

        // The track is drawn only while the bar is awake.
        if (wake > 0.01f) {
            NVG.roundedRect(rightEdge - thumbWidth, trackTop, thumbWidth, trackHeight,
                    thumbWidth * 0.5f, NVG.withAlpha(Theme.accent(), SCROLLBAR_TRACK_ALPHA * wake));
        }

        float pre = NVG.globalAlpha;
        NVG.globalAlpha(pre * alpha);
        NVG.roundedRectGradient(thumbX, thumbTop, thumbWidth, thumbHeight, thumbWidth * 0.5f,
                Theme.accentDeep(), Theme.accent(), 90);
        NVG.globalAlpha(pre);
    }

    /**
     * The track length times the visible fraction of the content, clamped to [minimum, track]. A
     * 196 px track with height 200 and content 400 gives 98.
     */
    private float thumbLength(float trackHeight) {
        float content = contentHeight();
        if (content <= 0) return SCROLLBAR_MIN_LENGTH;
        float len = trackHeight * (height / content);
        return Math.max(SCROLLBAR_MIN_LENGTH, Math.min(trackHeight, len));
    }

    private boolean contains(double mx, double my) {
        return mx >= x && mx < x + width && my >= y && my < y + height;
    }

    private boolean overGutter(double mx, double my) {
        return mx >= x + width - SCROLLBAR_GRAB_PAD && mx < x + width + SCROLLBAR_GUTTER
                && my >= y && my < y + height;
    }

    private boolean overThumb(double mx, double my) {
        if (!thumbVisible) return false;
        return mx >= thumbX - SCROLLBAR_GRAB_PAD && mx < thumbX + thumbWidth + SCROLLBAR_GRAB_PAD
                && my >= thumbY && my < thumbY + thumbHeight;
    }

    /**
     * Reverses renderScrollbar's mapping, from thumb top to t to scroll. It uses the target length
     * rather than the eased one. The smoothing is snapped so the list follows the pointer without
     * lag.
     */
    private void scrollToThumbTop(float thumbTop) {
        float trackTop = y + SCROLLBAR_INSET;
        float trackHeight = Math.max(SCROLLBAR_MIN_LENGTH, height - SCROLLBAR_INSET * 2);
        float travel = trackHeight - thumbLength(trackHeight);
        if (travel <= 0) return;

        float t = (thumbTop - trackTop) / travel;
        t = t < 0 ? 0 : (t > 1 ? 1 : t);
        scroll = -t * maxOffset();
        smoothScroll.snapTo(scroll);
        lastScrollAt = System.currentTimeMillis();
    }

    public boolean mouseClicked(double mx, double my, int button) {
        // grabbing the thumb directly starts a drag without an initial jump
        if (button == 0 && maxOffset() > 0) {
            if (overThumb(mx, my)) {
                draggingThumb = true;
                thumbGrabOffset = (float) my - thumbY;
                setFocus(null);
                return true;
            }
            // A gutter click off the thumb centres the thumb on the pointer and starts a drag.
            if (overGutter(mx, my)) {

                draggingThumb = true;
                thumbGrabOffset = thumbHeight * 0.5f;
                scrollToThumbTop((float) my - thumbGrabOffset);
                setFocus(null);
                return true;
            }
        }

        // only a click inside the list reaches its rows, and only the first row that takes it
        boolean consumed = false;
        boolean inside = contains(mx, my);
        for (Row r : rows) {
            if (!consumed && inside && r.isVisible() && r.mouseClicked(mx, my, button)) {

                pressed = r;
                setFocus(r);
                consumed = true;
            }
        }
        // A click that no row takes clears focus, and the previously focused row is unfocused.
        if (!consumed) setFocus(null);
        return consumed;
    }

    public boolean mouseReleased(double mx, double my, int button) {
        // A release that ends a thumb drag is consumed and not passed to any row.
        if (draggingThumb) {
            draggingThumb = false;
            return true;
        }
        boolean consumed = false;
        // The pressed row gets the release even if the pointer has left it.
        if (pressed != null) {
            consumed = pressed.mouseReleased(mx, my, button);
            pressed = null;
        }
        return consumed;
    }

    public boolean mouseDragged(double mx, double my, int button) {
        if (draggingThumb) {
            scrollToThumbTop((float) my - thumbGrabOffset);
            return true;
        }
        if (pressed != null) return pressed.mouseDragged(mx, my, button);
        return false;
    }

    public boolean mouseScrolled(double mx, double my, double delta) {

        if (!contains(mx, my)) return false;
        if (maxOffset() <= 0) return false;
        // Each wheel unit moves 24 px. A positive delta moves toward the top. render then eases
        // toward the new target.
        scroll += (float) delta * 24;
        scroll = Math.max(-maxOffset(), Math.min(0, scroll));
        lastScrollAt = System.currentTimeMillis();
        return true;
    }

    public boolean keyPressed(int key, int sc, int mods) {
        if (focused != null && focused.keyPressed(key, sc, mods)) return true;
        return false;
    }
    public boolean charTyped(int c) { return focused != null && focused.charTyped(c); }

    public boolean isCapturingKeys() {
        return focused != null && focused.isCapturingKeys();
    }

    /**
     * unfocus is called only when focus moves to a different row, so setting the same row again
     * does nothing.
     */
    private void setFocus(Row r) {
        if (focused != null && focused != r) focused.unfocus();
        focused = r;
    }

    public void unfocusAll() { setFocus(null); }
}
