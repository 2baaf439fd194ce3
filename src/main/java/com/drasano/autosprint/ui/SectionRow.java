/*
 * SectionRow draws a section divider. It is either an uppercase bold heading with an accent marker
 * at its left and a rule fading out to the right, or, when the label is empty, a hairline that
 * fades in and out from its middle. The first section is 20 px tall; later ones are 34 px and
 * start their content LEAD px lower. It reports no hover and draws no control.
 */
package com.drasano.autosprint.ui;

import com.drasano.autosprint.nvg.Fonts;
import com.drasano.autosprint.nvg.NVG;

public final class SectionRow extends Row {

    private static final float LEAD = 14f, BASELINE = 8f / 10f;

    private static final float MARKER_X = 5f, MARKER_WIDTH = 2f;

    /**
     * RULE_RISE times the 7.2 text size sets how far above the baseline the rule sits: 7.2 × 0.28
     * ≈ 2.0 px.
     */
    private static final float RULE_GAP = 8f, RULE_RISE = 7f / 25f, RULE_HEAD = 26f;

    private static final float TRACKING = 0.1f;
    private final boolean leading;

    private final String heading;

    /**
     * Cached heading width. -1 means not measured yet, and it is measured again whenever the
     * device scale changes.
     */
    private float headingWidth = -1;
    private float headingScale;

    public SectionRow(String label, boolean first) {
        super(label);
        this.leading = !first;
        this.heading = label.toUpperCase();
        this.height = first ? 20 : 34;
    }

    @Override
    public void render(float mouseX, float mouseY, boolean hovered) {
        float top = leading ? y + LEAD : y;
        float baseline = top + 16f;
        float ruleY = baseline - 7.2f * RULE_RISE;

        if (label.isEmpty()) {
            renderBreak(ruleY);
            return;
        }

        float capHeight = Fonts.uiBold().capHeight(7.2f);
        float tracking = 7.2f * TRACKING;

        float s = NVG.deviceScale();
        if (headingWidth < 0 || headingScale != s) {
            headingWidth = Fonts.uiBold().width(heading, 7.2f, tracking);
            headingScale = s;
        }

        NVG.roundedRectGradientCrisp(x + MARKER_X, baseline - capHeight, MARKER_WIDTH, capHeight, MARKER_WIDTH * 0.5f,
                Theme.accentDeep(), Theme.accent(), 90);

        Fonts.uiBold().draw(heading, x + 12f, baseline, 7.2f,
                Theme.textFaint(), false, tracking);

        float ruleStart = x + 12f + headingWidth + RULE_GAP;
        float ruleEnd = controlRight();
        // No rule is drawn if there is no room to the right of the heading.
        if (ruleEnd <= ruleStart) return;

        // The rule fades from the rule colour to the break colour over its first RULE_HEAD px,
        // then to clear over the rest.
        float headEnd = NVG.snapX(Math.min(ruleStart + RULE_HEAD, ruleEnd));
        NVG.hairlineGradient(ruleStart, ruleY, headEnd - ruleStart, 1, Theme.rule(), Theme.ruleBreak(), 0);
        if (ruleEnd > headEnd) {
            NVG.hairlineGradient(headEnd, ruleY, ruleEnd - headEnd, 1, Theme.ruleBreak(), Theme.ruleClear(), 0);
        }
    }

    private void renderBreak(float ruleY) {
        float startX = x + 12f;
        float endX = controlRight();
        if (endX <= startX) return;

        // The snapped midpoint is where the break line is fully visible; it fades to clear toward
        // both ends.
        float midX = NVG.snapX((startX + endX) * 0.5f);
        NVG.hairlineGradient(startX, ruleY, midX - startX, 1, Theme.ruleClear(), Theme.rule(), 0);
        NVG.hairlineGradient(midX, ruleY, endX - midX, 1, Theme.rule(), Theme.ruleClear(), 0);
    }

    @Override protected void renderControl(float mouseX, float mouseY, float h) {}

    /**
     * Never hovered, so OptionList always renders it with hovered false.
     */
    @Override public boolean isMouseOver(double mx, double my) { return false; }
}
