/*
 * Draws the trailing chevron of a pill-shaped control: trailing() gives the width the chevron and
 * its padding take, and chevron() strokes a V just inside the pill's right edge, turned by
 * openAmount times 180.
 */
package com.drasano.autosprint.ui;

import com.drasano.autosprint.nvg.NVG;

import org.lwjgl.nanovg.NanoVG;

final class Pill {

    static final float PAD_LEFT = 7f, PAD_RIGHT = 8f, CHEVRON_GAP = 8f;

    private static final float CHEVRON_HALF = 2.8f, CHEVRON_RISE = 1.4f, CHEVRON_WEIGHT = 1.3f;

    private Pill() {}

    static float trailing() {
        // With the constants this is 8 + 8 + 2 × 2.8 = 21.6 units.
        return PAD_RIGHT + CHEVRON_GAP + 2f * CHEVRON_HALF;
    }

    static void chevron(float pillRight, float centreY, float openAmount, int colour) {

        float cx = NVG.snapX(pillRight - PAD_RIGHT - CHEVRON_HALF);
        float cy = NVG.snapY(centreY);
        float rise = CHEVRON_RISE, reach = CHEVRON_HALF;

        // The 6-by-6 box handed to the rotation is centred on (cx, cy), so the chevron turns about
        // its own middle.
        NVG.rotate(openAmount * 180f, cx - 3f, cy - 3f, 6f, 6f, () ->
                NVG.strokePath(colour, CHEVRON_WEIGHT, vg -> {
                    // Both ends sit rise above centre and the tip rise below it, giving a downward
                    // V 5.6 units wide.
                    NanoVG.nvgMoveTo(vg, cx - reach, cy - rise);
                    NanoVG.nvgLineTo(vg, cx, cy + rise);
                    NanoVG.nvgLineTo(vg, cx + reach, cy - rise);
                }));
    }
}
