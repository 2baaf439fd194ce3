package com.drasano.autosprint.ui;

import com.drasano.autosprint.nvg.Fonts;
import com.drasano.autosprint.nvg.NVG;
import com.drasano.autosprint.nvg.NVGFont;
import org.lwjgl.glfw.GLFW;

import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * A labelled text field for free-form string config values.
 *
 * <p>Drawn as a rounded input well on the right of the label: the sunken surface
 * at rest and on hover, an accent-tinted fill with a pulsing accent ring and a
 * focus glow while editing. Unfocused text is centred in the well; focused text
 * slides to the left edge and scrolls to keep the caret in view. Click to focus
 * (the caret follows the click), type to insert at the caret, left/right/home/end
 * to move, backspace/delete to erase, esc to revert to the value at focus time,
 * enter/click-away to commit. Clicking into an empty field fills it with the
 * placeholder; a placeholder left unchanged is cleared again on commit.
 */
public final class TextRow extends Row {

    /** The well's outer width, in GUI pixels. */
    private static final float FIELD_WIDTH = 112f;
    /** The well's height, in GUI pixels. */
    private static final float FIELD_HEIGHT = 16f;
    /** Horizontal text inset inside the well, in GUI pixels. */
    private static final float PAD_X = 7f;
    /** The smaller inset used on the edit side of the text viewport, in GUI pixels. */
    private static final float EDIT_PAD_X = 3.5f;
    /** Inset of the text clip from the well's sides and of the caret from its top and bottom, in GUI pixels. */
    private static final float CARET_INSET = 3.5f;
    /** Caret blink period, in milliseconds. */
    private static final long CARET_PERIOD = 1060L;
    /** How much accent is mixed into the well fill on focus. */
    private static final float FOCUS_TINT = 0.07f;
    /** Well perimeter glow ring on focus, in GUI pixels. */
    private static final float FOCUS_GLOW = 4.5f;
    /** Perimeter glow opacity on focus. */
    private static final float FOCUS_GLOW_ALPHA = 0.55f;
    /** Duration of the text alignment slide, in milliseconds. */
    private static final float ALIGN_MILLIS = 170f;

    /** Reads the current string value. */
    private final Supplier<String> getter;
    /** Receives the edited string value. */
    private final Consumer<String> setter;
    /**
     * Hint shown for an empty value while unfocused, and the text an empty field is filled with on
     * focus. Must not be null, since normalise() calls equals on it.
     */
    private final String placeholder;
    /**
     * Cap in chars (UTF-16 units), checked only when typing. A value already at or above it
     * accepts no new chars but can still be erased.
     */
    private final int maxLength;

    /**
     * True while the field holds keyboard input. It drives the tinted fill, the caret and key
     * capture.
     */
    private boolean focused;
    /** 0 = text centred in the well (unfocused), 1 = text at the well's left edge (focused). */
    private final Anim align = new Anim(0f, ALIGN_MILLIS);
    /** Value when focus began — what an esc-revert restores. */
    private String valueOnFocus = "";
    /** Caret index into the value, in chars. */
    private int caret;
    /** Value index of the viewport's first visible char. */
    private int scroll;
    /** Last edit time, so the caret stays solid while typing. */
    private long lastEdit;

    /**
     * @param label       left-aligned setting name
     * @param getter      reads the current string value
     * @param setter      receives the edited string value
     * @param placeholder hint shown (unfocused) in place of an empty value, and filled in when an empty field is focused
     * @param maxLength   character cap on edits
     */
    public TextRow(final String label, final Supplier<String> getter, final Consumer<String> setter,
            final String placeholder, final int maxLength) {
        super(label);
        this.getter = getter;
        this.setter = setter;
        this.placeholder = placeholder;
        this.maxLength = maxLength;
    }

    /** Left edge of the well, derived from the row's right-hand control edge. */
    private float fieldX() {
        return controlRight() - FIELD_WIDTH;
    }

    private float fieldTop() {
        return this.y + 3f;
    }

    private boolean overField(final double mouseX, final double mouseY) {
        return mouseX >= fieldX() && mouseX < controlRight()
                && mouseY >= fieldTop() && mouseY < fieldTop() + FIELD_HEIGHT;
    }

    @Override
    protected void renderControl(final float mouseX, final float mouseY, final float lift) {
        final float fx = fieldX();
        final float fy = fieldTop();
        final NVGFont font = Fonts.ui();

        // Well fill + ring: recessed at rest, accent-tinted with a pulsing ring and a
        // perimeter glow on focus.
        final int fill = this.focused
                ? NVG.mix(Theme.surfaceSunken(), Theme.accent(), FOCUS_TINT)
                : NVG.mix(Theme.surfaceSunken(), Theme.surfaceHover(), lift * 0.5f);
        if (this.focused) {
            NVG.glowAround(fx, fy, FIELD_WIDTH, FIELD_HEIGHT, FOCUS_GLOW, FOCUS_GLOW,
                    Theme.accent(), FOCUS_GLOW_ALPHA * Theme.pulse());
        }
        final int edge = this.focused ? NVG.withAlpha(Theme.accent(), Theme.pulse())
                : Theme.edge(0.26f + lift * 0.2f);
        NVG.roundedRectOutlined(fx, fy, FIELD_WIDTH, FIELD_HEIGHT, 4.5f, fill, edge);

        // The value: a viewport of `available` px starting at `scroll`.
        final String value = safeValue();
        // Text viewport width: 112 - 7 - 3.5 = 101.5 px.
        final float available = FIELD_WIDTH - PAD_X - EDIT_PAD_X;
        // Focused text slides to the left edge; unfocused text is centred.
        this.align.set(this.focused ? 1f : 0f);
        final float slide = this.align.update();
        // Runs before the viewport is cut, because the value may have changed since the last
        // frame. It also pulls the caret back into range.
        clampScroll(value, font, available);
        final int viewStart = Math.min(this.scroll, value.length());
        // Caret position relative to the first visible char.
        final int caretIdx = Math.max(0, Math.min(this.caret, value.length()) - viewStart);
        final String body = value.substring(viewStart);
        // The longest prefix of the text from the scroll index that fits the viewport at font size
        // 7.6.
        final String windowed = body.substring(0, font.fitLength(body, 7.6f, available));
        final boolean showPlaceholder = value.isEmpty() && !this.focused;
        final String shown = showPlaceholder ? this.placeholder : windowed;
        // Centring uses the width of the text actually shown, so the placeholder centres by its
        // own width.
        final float startX = textLeft(font, shown, slide);

        // Clip the text + caret to the inset well so it can't paint over the ring.
        NVG.scissor(fx + CARET_INSET, fy, FIELD_WIDTH - 2f * CARET_INSET, FIELD_HEIGHT, () -> {
            font.drawCentredIn(shown, startX, fy, FIELD_HEIGHT, 7.6f,
                    showPlaceholder ? Theme.textFaint() : Theme.text(), false);
            if (this.focused && caretVisible()) {
                // The caret index is capped at the fitted text's length, so a caret past it sits
                // at its right end.
                final float cx = startX + font.width(windowed.substring(0, Math.min(caretIdx, windowed.length())), 7.6f);
                final float cw = NVG.borderInset();
                // Caret: a thin crisp-rounded bar.
                NVG.roundedRectCrisp(NVG.snapX(cx), fy + CARET_INSET, cw, FIELD_HEIGHT - 2f * CARET_INSET, cw * 0.5f, Theme.accent());
            }
        });
    }

    /**
     * The text's left edge for a slide fraction, pixel-snapped: fraction 0 centres the
     * text in the padded well, fraction 1 puts it at the inset left edge.
     */
    private float textLeft(final NVGFont font, final String shown, final float slide) {
        final float leftX = fieldX() + CARET_INSET;
        // The free width inside the padded well is split in two. For 40 px of text: 112 - 14 - 40
        // = 58, so the text starts 7 + 29 = 36 px in. Text wider than 98 px starts at the padding.
        final float centredX = fieldX() + PAD_X + Math.max(0f, FIELD_WIDTH - 2f * PAD_X - font.width(shown, 7.6f)) * 0.5f;
        // Linear blend between the two edges. A slide of 0.5 lands halfway, then the result is
        // snapped to a pixel.
        return NVG.snapX(centredX + (leftX - centredX) * slide);
    }

    /** Slides the viewport minimally so the caret stays inside it. */
    private void clampScroll(final String value, final NVGFont font, final float available) {
        // The value can shrink from outside between frames, so the caret is clamped to 0..length
        // first.
        this.caret = Math.max(0, Math.min(this.caret, value.length()));
        if (this.scroll > this.caret) this.scroll = this.caret;
        // Advances one char per step until the text from scroll to caret fits the viewport, so
        // only as much text leaves on the left as needed.
        while (this.scroll < this.caret
                && font.width(value.substring(this.scroll, this.caret), 7.6f) > available) {
            this.scroll++;
        }
    }

    /** Caret blinks on the wall clock, held solid just after an edit. */
    private boolean caretVisible() {
        // The caret stays solid for 400 ms after any edit or key.
        if (System.currentTimeMillis() - this.lastEdit < 400) return true;
        // Otherwise it shows for the first half of each 1060 ms period: 530 ms on, 530 ms off.
        return System.currentTimeMillis() % CARET_PERIOD < (long) (CARET_PERIOD * 0.5);
    }

    private String safeValue() {
        final String value = this.getter.get();
        return value == null ? "" : value;
    }

    @Override
    public boolean mouseClicked(final double mouseX, final double mouseY, final int button) {
        // Only the primary button focuses or commits.
        if (button != 0) return false;
        if (!overField(mouseX, mouseY)) {
            // A click elsewhere commits the edit.
            if (this.focused) unfocus();
            return false;
        }
        // A click into the field being edited moves the caret; the revert value stays the one from focus.
        if (!this.focused) this.valueOnFocus = safeValue();
        this.focused = true;
        // An empty value is filled with the placeholder, caret at its end; normalise()
        // clears it again if it is committed unchanged.
        final String raw = safeValue();
        if (raw.isEmpty()) {
            // The caret is placed at the length of the value read back, not at the placeholder's
            // length.
            this.setter.accept(this.placeholder);
            this.caret = safeValue().length();
            this.scroll = 0;
            this.lastEdit = System.currentTimeMillis();
            return true;
        }
        // Caret follows the click.
        final NVGFont font = Fonts.ui();
        // Hit-testing starts at the scroll index, because that is the first char drawn.
        final String tail = raw.substring(Math.min(this.scroll, raw.length()));
        // Uses the current slide fraction, so a click during the alignment slide maps to where the
        // text is drawn at that moment.
        final float local = (float) mouseX - textLeft(font, tail, this.align.value());
        this.caret = this.scroll + font.fitLength(tail, 7.6f, local);
        this.lastEdit = System.currentTimeMillis();
        return true;
    }

    @Override
    public boolean keyPressed(final int key, final int scancode, final int modifiers) {
        if (!this.focused) return false;
        // Set before the switch, so even an unhandled key holds the caret solid.
        this.lastEdit = System.currentTimeMillis();
        final String value = safeValue();

        switch (key) {
            // Restores the value from focus time and then leaves the field.
            case GLFW.GLFW_KEY_ESCAPE -> cancel();
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> unfocus();
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (this.caret > 0) {
                    // Whole code points, so a surrogate pair is never split.
                    final int start = value.offsetByCodePoints(this.caret, -1);
                    this.setter.accept(value.substring(0, start) + value.substring(this.caret));
                    this.caret = start;
                }
            }
            case GLFW.GLFW_KEY_DELETE -> {
                if (this.caret < value.length()) {
                    // The caret stays put. Whole code points are removed after it, as with
                    // backspace.
                    this.setter.accept(value.substring(0, this.caret) + value.substring(value.offsetByCodePoints(this.caret, 1)));
                }
            }
            // Left and right step by whole code points and stop at either end.
            case GLFW.GLFW_KEY_LEFT -> this.caret = this.caret > 0 ? value.offsetByCodePoints(this.caret, -1) : 0;
            case GLFW.GLFW_KEY_RIGHT -> this.caret = this.caret < value.length() ? value.offsetByCodePoints(this.caret, 1) : value.length();
            case GLFW.GLFW_KEY_HOME -> this.caret = 0;
            case GLFW.GLFW_KEY_END -> this.caret = value.length();
            // Unhandled keys return false, so the caller sees them as not consumed.
            default -> { return false; }
        }
        return true;
    }

    @Override
    public boolean charTyped(final int codepoint) {
        // Control chars below 32 and DEL (127) are not inserted; editing keys arrive through
        // keyPressed instead.
        if (!this.focused || codepoint < 32 || codepoint == 127) return false;
        final String value = safeValue();
        // Returns true at the cap, so the char is consumed and goes no further, even though
        // nothing is inserted.
        if (value.length() >= this.maxLength) return true;
        // Yields one or two chars; a supplementary code point becomes a surrogate pair, so the
        // caret advances by the added length.
        final String add = new String(Character.toChars(codepoint));
        this.setter.accept(value.substring(0, this.caret) + add + value.substring(this.caret));
        this.caret += add.length();
        this.lastEdit = System.currentTimeMillis();
        return true;
    }

    @Override
    public void unfocus() {
        // Normalises while still focused, so a placeholder left unchanged is committed as an empty
        // string.
        normalise();
        this.focused = false;
        // The next focus starts with the view and caret at the start.
        this.scroll = 0;
        this.caret = 0;
    }

    /** Reverts to the value captured at focus and leaves the field. */
    private void cancel() {
        // If the value at focus time equalled the placeholder, the unfocus that follows clears it
        // to empty.
        this.setter.accept(this.valueOnFocus);
        unfocus();
    }

    /** Clears a value left as the unchanged placeholder, so the placeholder itself is never committed. */
    private void normalise() {
        // Any value equal to the placeholder is cleared, including one typed out by hand.
        if (this.placeholder.equals(safeValue())) {
            this.setter.accept("");
        }
    }

    @Override
    public boolean isCapturingKeys() {
        // The row claims key input only while editing.
        return this.focused;
    }
}
