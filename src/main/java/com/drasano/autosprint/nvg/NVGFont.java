package com.drasano.autosprint.nvg;

import static org.lwjgl.nanovg.NanoVG.*;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;

/**
 * A bundled font, registered lazily with the NanoVG context, with measurement
 * and drawing helpers in GUI pixels.
 */
public final class NVGFont {

    private final ByteBuffer data;   // memAlloc'd and kept alive - registered with freeData = 0, so NanoVG neither copies nor frees it
    private final String name;
    private boolean registered;

    /**
     * An off-heap scratch buffer reused by every measurement: xmin, ymin, xmax, ymax of the last
     * bounds query.
     */
    private final FloatBuffer bounds = MemoryUtil.memAllocFloat(4);
    /**
     * Receives only the descender from nvgTextMetrics.
     */
    private final float[] metrics = new float[1];
    // Measured metrics are cached per size (up to eight sizes) instead of being
    // recomputed for every rendered string.
    private final float[] metricSizes = new float[SIZE_CACHE];
    private final float[] capHeights = new float[SIZE_CACHE];
    private final float[] descenders = new float[SIZE_CACHE];
    private int metricCount;
    private static final int SIZE_CACHE = 8;

    NVGFont(final String name, final InputStream source) {
        this.name = name;
        // try-with-resources closes the stream whether or not reading succeeds.
        try (source) {
            final byte[] bytes = source.readAllBytes();
            // Off-heap copy of the font file; its address is handed to NanoVG during registration.
            data = MemoryUtil.memAlloc(bytes.length);
            data.put(bytes).flip();
        } catch (final IOException e) {
            throw new IllegalStateException("Could not read bundled font " + name, e);
        }
    }

    /**
     * Registers the family with the NanoVG context the first time it is needed.
     *
     * @return false when no context is available
     */
    private boolean ensureRegistered() {
        if (registered) {
            return true;
        }
        final long vg = NVG.context();
        if (vg == 0) {
            return false;
        }
        try (MemoryStack stack = MemoryStack.stackPush()) {
            // The name string lives on the MemoryStack and only has to last for this call. The
            // font bytes are referenced, not copied.
            nnvgCreateFontMem(vg, MemoryUtil.memAddress(stack.UTF8(name)), MemoryUtil.memAddress(data), data.remaining(), 0);
        }
        registered = true;
        return true;
    }

    /** The NanoVG family name queries must use. */
    public String name() {
        return name;
    }

    /**
     * Advance width of {@code text} at {@code size} GUI px.
     *
     * <p><b>Side effect:</b> selects this family as the context's current font
     * face. Every other font must re-select itself before its next measurement
     * or draw.</p>
     */
    public float width(final CharSequence text, final float size) {
        return width(text, size, 0f);
    }

    /**
     * Advance width of {@code text} at {@code size} GUI px with applied letter
     * spacing.
     *
     * <p><b>Side effect:</b> selects this family as the context's current font
     * face. Callers must restore any other face before later measuring or drawing it.</p>
     */
    public float width(final CharSequence text, final float size, final float letterSpacing) {
        // Null, empty text or no context returns 0 without selecting a face.
        if (text == null || text.length() == 0 || !ensureRegistered()) {
            return 0f;
        }
        Fonts.ensureCoverage(text);
        // Measures on NVG.context(), not the frame context, so widths are available outside a
        // frame.
        final long vg = NVG.context();
        nvgFontFace(vg, name);
        nvgFontSize(vg, size);
        nvgTextLetterSpacing(vg, letterSpacing);
        // The return value is the advance width; a null buffer skips writing the box.
        return nvgTextBounds(vg, 0f, 0f, text, (FloatBuffer) null);
    }

    /** Cap height in GUI px, measured from "H"; 72% of the size without a context. */
    public float capHeight(final float size) {
        final int slot = metricSlot(size);
        return slot < 0 ? size * 0.72f : capHeights[slot];
    }

    /** Distance below the baseline of the font's descender; 21% of the size without a context. */
    public float descender(final float size) {
        final int slot = metricSlot(size);
        return slot < 0 ? size * 0.21f : descenders[slot];
    }

    /**
     * Looks up or measures the cached metrics for a requested size.
     *
     * <p><b>Side effect:</b> if this size has not been measured yet, selects this
     * family as the context's current font face. Any other face must be
     * selected again before its next measurement or draw.</p>
     *
     * @param size rendered font size, in GUI pixels
     * @return the cache slot to read, or {@code -1} when the context is unavailable
     */
    private int metricSlot(final float size) {
        // Sizes match only by exact float equality, so 12f and 12.0001f take separate slots.
        for (int i = 0; i < metricCount; ++i) {
            if (metricSizes[i] == size) {
                return i;
            }
        }
        if (!ensureRegistered()) {
            return -1;
        }
        final long vg = NVG.context();
        nvgFontFace(vg, name);
        nvgFontSize(vg, size);
        // Metrics are measured without letter spacing. width and draw set their own spacing
        // anyway.
        nvgTextLetterSpacing(vg, 0f);
        nvgTextBounds(vg, 0f, 0f, "H", bounds);
        // bounds[1] is the top of "H", above the baseline. abs makes the sign convention
        // irrelevant for both values.
        nvgTextMetrics(vg, null, metrics, null);
        // Once the cache is full, the last slot is overwritten.
        final int slot = metricCount < SIZE_CACHE ? metricCount++ : SIZE_CACHE - 1;
        metricSizes[slot] = size;
        capHeights[slot] = Math.abs(bounds.get(1));
        descenders[slot] = Math.abs(metrics[0]);
        return slot;
    }

    /**
     * The length of the longest prefix of {@code text} whose width fits {@code maxWidth}.
     */
    public int fitLength(final CharSequence text, final float size, final float maxWidth) {
        if (text == null || text.length() == 0) {
            return 0;
        }
        // Checking the whole string first avoids the prefix scan when the text fits.
        if (width(text, size) <= maxWidth) {
            return text.length();
        }
        // Linear scan over growing prefixes.
        for (int end = 1; end <= text.length(); ++end) {
            if (width(text.subSequence(0, end), size) > maxWidth) {
                return end - 1;
            }
        }
        return text.length();
    }

    /**
     * Draws {@code text} with its baseline at {@code (x, y)}, in GUI pixels.
     * Returns the x after the text.
     */
    public float draw(final CharSequence text, final float x, final float y, final float size, final int argb) {
        return draw(text, x, y, size, argb, false);
    }

    /**
     * Draws {@code text} with its baseline at {@code (x, y)}, in GUI pixels,
     * optionally underlaid with a black drop shadow at 55% of the text's alpha.
     * Returns the x after the text (unchanged by the shadow).
     *
     * <p><b>Side effect:</b> selects this family as the context's current font
     * face. Callers must restore any switched face before its next use.</p>
     */
    public float draw(final CharSequence text, final float x, final float y, final float size, final int argb, final boolean shadow) {
        return draw(text, x, y, size, argb, shadow, 0f);
    }

    /**
     * Draws text with the given letter spacing. The optional {@code shadow}
     * draws the same layout once in faint black, offset down and right by
     * {@link #shadowPixels()} device pixels.
     *
     * <p><b>Side effect:</b> selects this family as the context's current font
     * face. Callers must restore any switched face before its next use.</p>
     */
    public float draw(final CharSequence text, final float x, final float y, final float size, final int argb, final boolean shadow, final float letterSpacing) {
        if (text == null || text.length() == 0 || !ensureRegistered()) {
            return x;
        }
        Fonts.ensureCoverage(text);
        // Drawing uses the frame context, so nothing is drawn outside an open frame.
        final long vg = NVG.vg();
        nvgFontFace(vg, name);
        nvgFontSize(vg, size);
        nvgTextLetterSpacing(vg, letterSpacing);
        // Only the baseline is snapped; x keeps its fractional position.
        final float drawY = NVG.snapY(y);
        if (shadow) {
            // Shadow offset in device pixels, converted to GUI pixels.
            final float dx = 1f / Math.max(1f, NVG.deviceScale()) * shadowPixels();
            // Example: text alpha 255 gives a shadow alpha of round(140.25) = 140.
            final int drop = NVG.withAlpha(0x000000, ((argb >>> 24) & 0xFF) / 255f * 0.55f);
            NVG.applyColor(drop, NVG.COLOR_A);
            nvgFillColor(vg, NVG.COLOR_A);
            nvgText(vg, x + dx, drawY + dx, text);
        }
        NVG.applyColor(argb, NVG.COLOR_A);
        nvgFillColor(vg, NVG.COLOR_A);
        // Returns the advance of the main text; the shadow's return value is discarded.
        return nvgText(vg, x, drawY, text);
    }

    /**
     * Centres the font's measured cap height vertically in the given container.
     */
    public float drawCentredIn(final CharSequence text, final float x, final float top, final float height,
                               final float size, final int argb, final boolean shadow) {
        // Example: top 10, height 20, cap height 8 puts the baseline at 24, so the caps span
        // 16..24 around the centre at 20.
        final float baseline = top + (height + capHeight(size)) * 0.5f;
        return draw(text, x, baseline, size, argb, shadow);
    }

    /**
     * Drop shadow offset in device pixels: two at a device scale of 3 or more,
     * otherwise one.
     */
    private float shadowPixels() {
        return NVG.deviceScale() >= 3f ? 2f : 1f;
    }
}
