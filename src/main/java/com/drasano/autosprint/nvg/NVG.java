package com.drasano.autosprint.nvg;

import static org.lwjgl.nanovg.NanoVG.*;

import java.util.function.LongConsumer;

import org.lwjgl.nanovg.NVGColor;
import org.lwjgl.nanovg.NVGPaint;
import org.lwjgl.nanovg.NanoVGGL3;

/**
 * Frame-scoped drawing helpers over NanoVG.
 *
 * <p>{@link #beginFrame()} pushes GL state (see {@link GLState}) and
 * {@link #endFrame()} pops it again.
 *
 * <p>Coordinate space is GUI pixels.
 */
public final class NVG {

    /** Reused scratch paint - only ever valid between a begin/end call. */
    public static final NVGPaint PAINT = NVGPaint.create();

    /** Reused scratch colours for fills and gradients. */
    public static final NVGColor COLOR_A = NVGColor.create();
    public static final NVGColor COLOR_B = NVGColor.create();

    /**
     * Creation is attempted once: after a failed nvgCreate this flag keeps context() returning 0
     * without retrying on every frame.
     */
    private static long context;
    private static boolean contextFailed;

    /**
     * Stays 0 until the first successful beginFrame, so primitives called before that pass a 0
     * context to NanoVG.
     */
    private static long activeContext;
    private static boolean frameOpen;
    /**
     * Counts beginFrame calls made while a frame is already open. Only the outermost endFrame,
     * reached when this is 0, submits.
     */
    private static int nestedFrames;
    private static float pixelRatio = 1f;

    /**
     * Each tracked scissor takes four floats (x, y, width, height). Deeper scissors still clip
     * their body but are not recorded.
     */
    private static final float[] scissorStack = new float[64]; // 16 nested scissors
    private static int scissorDepth;

    private NVG() {}

    /** @return the NanoVG context, or 0 if creation failed (caller must degrade). */
    public static long context() {
        // Creation happens on first use so that a GL context exists by then.
        if (context == 0 && !contextFailed) {
            context = NanoVGGL3.nvgCreate(NanoVGGL3.NVG_ANTIALIAS);
            if (context == 0) {
                contextFailed = true;
            }
        }
        return context;
    }

    /** The context of the frame currently being drawn, or 0 before the first one. */
    public static long vg() {
        return activeContext;
    }

    /**
     * Begins a drawing frame sized to the framebuffer. A second call while a
     * frame is open nests in it: its {@link #endFrame()} leaves the outer frame open.
     *
     * @return true if a frame is open and {@link #endFrame()} must be called
     */
    public static boolean beginFrame() {
        // A nested begin neither re-reads the scale nor pushes GL state, so the outer frame's
        // setup stays in force.
        if (frameOpen) {
            nestedFrames++;
            return true;
        }
        pixelRatio = Frame.scaleFactor();
        if (!GLState.isReady()) {
            GLState.setup();
        }
        GLState.push();
        long vg = context();
        // Pops the state just pushed so GLState push/pop stay balanced. frameOpen stays false, so
        // a stray endFrame returns at once.
        if (vg == 0) {
            GLState.pop();
            return false;
        }
        activeContext = vg;
        // The frame size is in GUI pixels: a 1920x1080 framebuffer at ratio 2 opens a 960x540
        // frame.
        nvgBeginFrame(vg, Frame.framebufferWidth() / pixelRatio, Frame.framebufferHeight() / pixelRatio, pixelRatio);
        // Re-apply any scissors still tracked when the frame opens.
        if (scissorDepth > 0) {
            // nvgBeginFrame resets NanoVG state, scissor included, so any entries still on the
            // stack have to be intersected again.
            reapplyScissors(vg);
        }
        frameOpen = true;
        return true;
    }

    /**
     * Submits the frame and restores the pushed GL state. On error the GL
     * state is still restored and the exception propagates.
     */
    public static void endFrame() {
        if (!frameOpen) {
            return;
        }
        // Inner ends only unwind the count; the frame stays open for the outermost caller.
        if (nestedFrames > 0) {
            nestedFrames--;
            return;
        }
        try {
            Frame.submit(activeContext);
        } finally {
            // Runs even if submit throws, so the GL state pushed in beginFrame is always restored
            // and the next beginFrame starts fresh.
            GLState.pop();
            // Mirrors the reset NanoVG does at the next nvgBeginFrame, so the cached value and the
            // context agree.
            globalAlpha = 1f;
            frameOpen = false;
            clearScissors();
        }
    }

    // ----- Primitives (all in GUI pixels) -----------------------------------

    // Frame-wide alpha multiplier, cached because nvgGlobalAlpha has no getter.
    public static float globalAlpha = 1f;

    /** Sets the alpha multiplier applied to every shape, fill and text drawn after this. */
    public static void globalAlpha(float alpha) {
        // The field is written before the native call, so it also holds the value when no frame is
        // open.
        globalAlpha = alpha;
        nvgGlobalAlpha(activeContext, alpha);
    }

    public static float deviceScale() {
        return pixelRatio;
    }

    /** The component border width: 2-3 device pixels, expressed in GUI coordinates. */
    public static float borderWidth() {
        float dp = deviceScale();
        // Examples: at scale 1, round(0.62) = 1 is raised to 2, giving 2 GUI px. At scale 2 it is
        // 2 / 2 = 1 GUI px. At scale 5, round(3.1) = 3, giving 0.6 GUI px.
        return Math.min(3f, Math.max(2f, Math.round(dp * 0.62f))) / dp;
    }

    /** A GUI-pixel line width expanded to whole device pixels, never thinner than two pixels. */
    public static float strokeWidth(float guiPixels) {
        float dp = deviceScale();
        // Examples: 1.5 GUI px at scale 2 is 3 device px, i.e. 1.5 GUI px. At scale 1, round(1.5)
        // = 2 device px.
        return Math.max(2f, Math.round(guiPixels * dp)) / dp;
    }

    /** The outlined-card inset: 2-4 device pixels, expressed in GUI coordinates. */
    public static float borderInset() {
        float dp = deviceScale();
        // Example: at scale 3, round(2.55) = 3 device px, which is 1 GUI px.
        return Math.min(4f, Math.max(2f, Math.round(dp * 0.85f))) / dp;
    }

    /** Rounds an X coordinate to the nearest device-pixel boundary. */
    public static float snapX(float x) {
        // Example: 10.3 at ratio 2 becomes round(20.6) / 2 = 10.5.
        return Math.round(x * pixelRatio) / pixelRatio;
    }

    /** Rounds a Y coordinate to the nearest device-pixel boundary. */
    public static float snapY(float y) {
        return Math.round(y * pixelRatio) / pixelRatio;
    }

    /** Rounds a radius to a device-pixel grid without collapsing to zero. */
    public static float snapRadius(float radius) {
        // The grid here is half a device pixel, with a floor of one half-pixel. Example: 3.3 at
        // ratio 2 gives round(13.2) = 13, and 13 * 0.5 / 2 = 3.25.
        return Math.max(1f, Math.round(radius * 2f * pixelRatio)) * 0.5f / pixelRatio;
    }

    /**
     * Runs the body rotated by {@code degrees} around the centre of the given box.
     */
    public static void rotate(double degrees, float x, float y, float width, float height, Runnable body) {
        float centreX = x + width * 0.5f;
        float centreY = y + height * 0.5f;
        nvgSave(activeContext);
        // Translate, rotate, translate back: this order turns the body about the box centre rather
        // than the origin.
        nvgTranslate(activeContext, centreX, centreY);
        nvgRotate(activeContext, (float) Math.toRadians(degrees));
        nvgTranslate(activeContext, -centreX, -centreY);
        try {
            body.run();
        } finally {
            // In finally, so a throwing body cannot leave the transform applied to later drawing.
            nvgRestore(activeContext);
        }
    }

    /** Intersects the current scissor, runs the body and restores scissoring exactly. */
    public static void scissor(float x, float y, float width, float height, Runnable body) {
        int base = scissorDepth << 2;
        // Only the first 16 nesting levels are recorded. Beyond that the clip still applies inside
        // the body, but depth is not changed.
        boolean tracked = base + 4 <= scissorStack.length;
        if (tracked) {
            scissorStack[base] = x;
            scissorStack[base + 1] = y;
            scissorStack[base + 2] = width;
            scissorStack[base + 3] = height;
            scissorDepth++;
        }
        nvgIntersectScissor(activeContext, x, y, width, height);
        try {
            body.run();
        } finally {
            if (tracked) {
                scissorDepth--;
            }
            // NanoVG can only intersect or reset a scissor, not undo one. So the clip is reset and
            // rebuilt from the entries still on the stack, outermost first.
            nvgResetScissor(activeContext);
            reapplyScissors(activeContext);
        }
    }

    /** Forgets every tracked scissor; called when a frame ends. */
    public static void clearScissors() {
        // Only the depth is reset; stale array entries are ignored because reads stop at the
        // depth.
        scissorDepth = 0;
    }

    private static void reapplyScissors(long vg) {
        int limit = scissorDepth << 2;
        for (int i = 0; i < limit; i += 4) {
            nvgIntersectScissor(vg, scissorStack[i], scissorStack[i + 1], scissorStack[i + 2], scissorStack[i + 3]);
        }
    }

    /** Plain filled rectangle. */
    public static void rect(float x, float y, float w, float h, int argb) {
        // A fully transparent colour skips building the path. The gradient primitives have no such
        // check.
        if (argb >>> 24 == 0) {
            return;
        }
        applyColor(argb, COLOR_A);
        nvgBeginPath(activeContext);
        nvgFillColor(activeContext, COLOR_A);
        nvgRect(activeContext, x, y, w, h);
        nvgFill(activeContext);
    }

    /** Filled rectangle with rounded corners. */
    public static void roundedRect(float x, float y, float w, float h, float radius, int argb) {
        if (argb >>> 24 == 0) {
            return;
        }
        applyColor(argb, COLOR_A);
        nvgBeginPath(activeContext);
        nvgFillColor(activeContext, COLOR_A);
        nvgRoundedRect(activeContext, x, y, w, h, radius);
        nvgFill(activeContext);
    }

    /** Rounded rectangle with both edges snapped to the physical pixel grid. */
    public static void roundedRectCrisp(float x, float y, float w, float h, float radius, int argb) {
        float left = snapX(x);
        float top = snapY(y);
        roundedRect(left, top, snapX(x + w) - left, snapY(y + h) - top, radius, argb);
    }

    /** Filled circle. */
    public static void circle(float cx, float cy, float radius, int argb) {
        if (argb >>> 24 == 0) {
            return;
        }
        applyColor(argb, COLOR_A);
        nvgBeginPath(activeContext);
        nvgFillColor(activeContext, COLOR_A);
        nvgCircle(activeContext, cx, cy, radius);
        nvgFill(activeContext);
    }

    /**
     * Plain rectangle fill with a linear gradient, angle in degrees
     * (0 = left-to-right, 90 = top-to-bottom).
     */
    public static void rectGradient(float x, float y, float w, float h, int argbA, int argbB, float angleDeg) {
        applyColor(argbA, COLOR_A);
        applyColor(argbB, COLOR_B);
        nvgBeginPath(activeContext);
        linearGradient(x, y, w, h, angleDeg);
        nvgRect(activeContext, x, y, w, h);
        nvgFillPaint(activeContext, PAINT);
        nvgFill(activeContext);
    }

    /**
     * Rounded rectangle filled with a linear gradient, angle in degrees
     * (0 = left-to-right, 90 = top-to-bottom).
     */
    public static void roundedRectGradient(float x, float y, float w, float h, float radius, int argbA, int argbB, float angleDeg) {
        applyColor(argbA, COLOR_A);
        applyColor(argbB, COLOR_B);
        nvgBeginPath(activeContext);
        linearGradient(x, y, w, h, angleDeg);
        nvgRoundedRect(activeContext, x, y, w, h, radius);
        nvgFillPaint(activeContext, PAINT);
        nvgFill(activeContext);
    }

    /** Gradient-filled circle, gradient laid across its bounding box by {@code angleDeg}. */
    public static void circleGradient(float cx, float cy, float radius, int argbA, int argbB, float angleDeg) {
        applyColor(argbA, COLOR_A);
        applyColor(argbB, COLOR_B);
        nvgBeginPath(activeContext);
        linearGradient(cx - radius, cy - radius, radius * 2f, radius * 2f, angleDeg);
        nvgCircle(activeContext, cx, cy, radius);
        nvgFillPaint(activeContext, PAINT);
        nvgFill(activeContext);
    }

    /**
     * A radial falloff glow — full colour {@code alpha} at {@code innerRadius} easing to zero at {@code outerRadius}, all in one gradient.
     * {@code alpha} is clamped to 0..1; a non-positive alpha, an outer radius not beyond the inner one, or a non-positive outer radius draws nothing.
     */
    public static void circleGlow(float cx, float cy, float innerRadius, float outerRadius, int argb, float alpha) {
        // The alpha byte of argb is ignored here; only its RGB is used, with the alpha parameter
        // as opacity.
        if (alpha <= 0f || outerRadius <= innerRadius || outerRadius <= 0f) {
            return;
        }
        float r = ((argb >> 16) & 0xFF) / 255f;
        float g = ((argb >> 8) & 0xFF) / 255f;
        float b = (argb & 0xFF) / 255f;
        nvgRGBAf(r, g, b, clamp01(alpha), COLOR_A);
        nvgRGBAf(r, g, b, 0f, COLOR_B);
        // A negative inner radius is clamped to 0, so the glow then fades from the very centre.
        nvgRadialGradient(activeContext, cx, cy, Math.max(0f, innerRadius), outerRadius, COLOR_A, COLOR_B, PAINT);
        nvgBeginPath(activeContext);
        nvgCircle(activeContext, cx, cy, outerRadius);
        nvgFillPaint(activeContext, PAINT);
        nvgFill(activeContext);
    }

    /**
     * The gradient axis passes through the box centre along the angle, scaled by half the width
     * and height. At angle 0 with x = 0 and w = 100, it runs from (0, cy) to (100, cy).
     */
    private static void linearGradient(float x, float y, float w, float h, float angleDeg) {
        double rad = Math.toRadians(angleDeg);
        float dx = (float) Math.cos(rad);
        float dy = (float) Math.sin(rad);
        float cx = x + w * 0.5f;
        float cy = y + h * 0.5f;
        nvgLinearGradient(activeContext, cx - dx * w * 0.5f, cy - dy * h * 0.5f, cx + dx * w * 0.5f, cy + dy * h * 0.5f,
                COLOR_A, COLOR_B, PAINT);
    }

    /**
     * Border stroked just inside the given rounded rectangle, with its alpha raised by 15%.
     */
    public static void roundedRectBorder(float x, float y, float w, float h, float radius, int argb) {
        float dp = deviceScale();
        float lineWidth = borderWidth();
        // Half the line width plus half a device pixel puts the stroke's outer edge inside the
        // snapped box. At scale 2: lineWidth 1, offset 0.75 GUI px.
        float offset = lineWidth * 0.5f + 0.5f / dp;
        float left = snapX(x);
        float top = snapY(y);
        float strokedW = snapX(x + w) - left - offset * 2f;
        float strokedH = snapY(y + h) - top - offset * 2f;
        if (strokedW <= 0f || strokedH <= 0f) {
            return;
        }
        // The result is truncated and capped: alpha 240 would give 276, which becomes 255.
        int strongerAlpha = Math.min(255, (int) (((argb >>> 24) * 1.15f)));
        // & binds tighter than |, so the RGB is masked before the new alpha is merged in.
        int color = argb & 0x00FFFFFF | (strongerAlpha << 24);
        applyColor(color, COLOR_A);
        nvgBeginPath(activeContext);
        nvgStrokeColor(activeContext, COLOR_A);
        nvgStrokeWidth(activeContext, lineWidth);
        // The radius shrinks by the same offset so the stroke's curve stays concentric with the
        // outer shape.
        nvgRoundedRect(activeContext, left + offset, top + offset, strokedW, strokedH, Math.max(0f, radius - offset));
        nvgStroke(activeContext);
    }

    /**
     * A card with a physical-pixel border between the fill and edge: the border composited over the fill is
     * drawn first, then the fill is drawn inset on top of it.
     */
    public static void roundedRectOutlined(float x, float y, float w, float h, float radius, int fill, int border) {
        float inset = borderInset();
        float left = snapX(x);
        float top = snapY(y);
        float frameW = snapX(x + w) - left;
        float frameH = snapY(y + h) - top;
        // The border is composited over the fill first, so a translucent border shows the colour
        // it has over the fill. The inset fill then leaves a band of border exactly inset wide.
        roundedRect(left, top, frameW, frameH, radius, over(border, fill));
        frameW -= inset * 2f;
        frameH -= inset * 2f;
        // When the inset uses up the box, only the composited border colour is drawn.
        if (frameW > 0f && frameH > 0f) {
            roundedRect(left + inset, top + inset, frameW, frameH, Math.max(0f, radius - inset), fill);
        }
    }

    /** Rounded rectangle with independently varying radius per corner. */
    public static void roundedRectVarying(float x, float y, float w, float h, float topLeft, float topRight, float bottomRight, float bottomLeft, int argb) {
        if (argb >>> 24 == 0) {
            return;
        }
        applyColor(argb, COLOR_A);
        nvgBeginPath(activeContext);
        nvgFillColor(activeContext, COLOR_A);
        nvgRoundedRectVarying(activeContext, x, y, w, h, topLeft, topRight, bottomRight, bottomLeft);
        nvgFill(activeContext);
    }

    /** Gradient variant of {@link #roundedRectCrisp}. */
    public static void roundedRectGradientCrisp(float x, float y, float w, float h, float radius, int argbA, int argbB, float angleDeg) {
        float left = snapX(x);
        float top = snapY(y);
        roundedRectGradient(left, top, snapX(x + w) - left, snapY(y + h) - top, radius, argbA, argbB, angleDeg);
    }

    /** Gradient variant of {@link #hairline}. */
    public static void hairlineGradient(float x, float y, float w, float h, int argbA, int argbB, float angleDeg) {
        float left = snapX(x);
        float top = snapY(y);
        // A zero-height or zero-width line is still drawn one border width thick.
        float right = Math.max(left + borderWidth(), snapX(x + w));
        float bottom = Math.max(top + borderWidth(), snapY(y + h));
        rectGradient(left, top, right - left, bottom - top, argbA, argbB, angleDeg);
    }

    /**
     * Draws a device-pixel aligned hairline, at least one border width thick
     * in each direction.
     */
    public static void hairline(float x, float y, float w, float h, int argb) {
        float left = snapX(x);
        float top = snapY(y);
        float right = Math.max(left + borderWidth(), snapX(x + w));
        float bottom = Math.max(top + borderWidth(), snapY(y + h));
        rect(left, top, right - left, bottom - top, argb);
    }

    /**
     * Strokes the path written by {@code pathWriter} with round caps and joins
     * and a line weight snapped to whole device pixels.
     */
    public static void strokePath(int argb, float guiWidth, LongConsumer pathWriter) {
        applyColor(argb, COLOR_A);
        nvgBeginPath(activeContext);
        // The writer receives the active context and should only add path commands. Colour and
        // width are set afterwards, before the stroke.
        pathWriter.accept(activeContext);
        nvgStrokeColor(activeContext, COLOR_A);
        nvgStrokeWidth(activeContext, strokeWidth(guiWidth));
        // Cap and join are not saved or restored, so they persist for later strokes in the same
        // frame.
        nvgLineCap(activeContext, NVG_ROUND);
        nvgLineJoin(activeContext, NVG_ROUND);
        nvgStroke(activeContext);
    }

    /**
     * Shadow drawn as a box-gradient ring around the outside of a rounded rectangle.
     */
    public static void dropShadowAround(float x, float y, float w, float h, float radius, float blur, float spread,
                                        float offsetX, float offsetY, int argb, float alpha) {
        if (alpha <= 0f || w <= 0f || h <= 0f) {
            return;
        }
        float outerX = x - spread + offsetX;
        float outerY = y - spread + offsetY;
        float outerW = w + spread * 2f;
        float outerH = h + spread * 2f;
        float outerRadius = radius + spread;
        // The feather is kept positive, so a blur of 0 or less still gives a valid box gradient.
        float feather = Math.max(0.1f, blur);
        float clearance = feather * 0.5f;
        float r = ((argb >> 16) & 0xFF) / 255f;
        float g = ((argb >> 8) & 0xFF) / 255f;
        float b = (argb & 0xFF) / 255f;
        nvgRGBAf(r, g, b, clamp01(alpha), COLOR_A);
        nvgRGBAf(r, g, b, 0f, COLOR_B);
        nvgBoxGradient(activeContext, outerX, outerY, outerW, outerH, outerRadius, feather, COLOR_A, COLOR_B, PAINT);
        // nvgBoxGradient fades across a feather centred on the box edge, reaching zero half a
        // feather (the clearance) outside it. The ring runs from ringOverlap inside that edge to
        // the clearance outside; the rest of the interior is left unpainted. Example with blur 8,
        // spread 0 and scale 2: clearance 4, overlap 1, ring width 5, path pushed out 1.5.
        float ringOverlap = Math.abs(spread) + 2f / deviceScale();
        float ringWidth = clearance + ringOverlap;
        float inward = (clearance - ringOverlap) * 0.5f;
        nvgBeginPath(activeContext);
        nvgRoundedRect(activeContext, outerX - inward, outerY - inward, outerW + inward * 2f, outerH + inward * 2f, outerRadius + inward);
        nvgStrokePaint(activeContext, PAINT);
        nvgStrokeWidth(activeContext, ringWidth);
        nvgStroke(activeContext);
    }

    /**
     * NanoVG has no blur compositor, so a glow is approximated as an unshifted,
     * unspread shadow around the rounded perimeter.
     */
    public static void glowAround(float x, float y, float w, float h, float radius,
                                  float outsideRadius, int argb, float maxAlpha) {
        dropShadowAround(x, y, w, h, radius, outsideRadius, 0f, 0f, 0f, argb, maxAlpha);
    }

    /** Draws an image handle masked to a rounded rectangle. */
    public static void drawImage(float x, float y, float width, float height, float radius, int image, float alpha) {
        // The pattern spans exactly the box at angle 0, so the image is stretched to it. The image
        // handle must belong to the active context.
        nvgImagePattern(activeContext, x, y, width, height, 0f, image, alpha, PAINT);
        nvgBeginPath(activeContext);
        nvgFillPaint(activeContext, PAINT);
        nvgRoundedRect(activeContext, x, y, width, height, radius);
        nvgFill(activeContext);
    }

    /** Writes an ARGB int into a NanoVG colour. */
    public static void applyColor(int argb, NVGColor out) {
        // Channels above 127 wrap to negative bytes, which NanoVG reads as unsigned 0..255.
        nvgRGBA((byte) (argb >> 16 & 0xFF), (byte) (argb >> 8 & 0xFF), (byte) (argb & 0xFF),
                (byte) (argb >>> 24 & 0xFF), out);
    }

    /** Returns a copy of {@code argb} with its alpha scaled by {@code progress} and its colour channels preserved
     *  (see {@link #mix} for easing between two colours). */
    public static int fade(int argb, float progress) {
        // Example: alpha 200 at progress 0.5 becomes 100. NaN progress gives 0.
        int alpha = Math.round((argb >>> 24 & 0xFF) * clamp01(progress));
        return Math.min(255, Math.max(0, alpha)) << 24 | argb & 0x00FFFFFF;
    }

    /** Returns {@code argb} with only its alpha replaced by {@code alpha01}. */
    public static int withAlpha(int argb, float alpha01) {
        // Example: 0.5 gives round(127.5) = 128.
        return Math.round(clamp01(alpha01) * 255f) << 24 | argb & 0x00FFFFFF;
    }

    /** Composites {@code src} over {@code dst} with straight (non-premultiplied) alpha. */
    public static int over(int src, int dst) {
        float sa = (src >>> 24 & 0xFF) / 255f;
        // A transparent source returns dst unchanged, including dst's own alpha.
        if (sa <= 0f) {
            return dst;
        }
        float da = (dst >>> 24 & 0xFF) / 255f;
        float outA = sa + da * (1f - sa);
        if (outA <= 0f) {
            return 0;
        }
        // Example: 0x80FF0000 over 0xFF0000FF gives 0xFF80007F. Shifted values keep higher bytes,
        // but channelOver masks them off.
        int r = channelOver(src >> 16, dst >> 16, sa, da, outA);
        int g = channelOver(src >> 8, dst >> 8, sa, da, outA);
        int b = channelOver(src, dst, sa, da, outA);
        return Math.round(outA * 255f) << 24 | r << 16 | g << 8 | b;
    }

    private static int channelOver(int src, int dst, float sa, float da, float outA) {
        float value = ((src & 0xFF) * sa + (dst & 0xFF) * da * (1f - sa)) / outA;
        return Math.max(0, Math.min(255, Math.round(value)));
    }

    /** Linear ARGB interpolation between two integer colours.
     *  {@code t} is clamped to 0..1; endpoints are exact. */
    public static int mix(int a, int b, float t) {
        float u = clamp01(t);
        // With u at 0 or 1 the result is exactly a or b. Example: black to white at 0.5 gives 128
        // per channel.
        int alpha = lerpChannel(a >>> 24, b >>> 24, u);
        int red = lerpChannel(a >> 16 & 0xFF, b >> 16 & 0xFF, u);
        int green = lerpChannel(a >> 8 & 0xFF, b >> 8 & 0xFF, u);
        int blue = lerpChannel(a & 0xFF, b & 0xFF, u);
        return alpha << 24 | red << 16 | green << 8 | blue;
    }

    private static int lerpChannel(int a, int b, float u) {
        return Math.round(a + (b - a) * u);
    }

    public static float clamp01(float value) {
        // NaN fails every comparison and would otherwise pass through, so it is mapped to 0
        // explicitly.
        return Float.isNaN(value) ? 0f : value < 0f ? 0f : value > 1f ? 1f : value;
    }
}
