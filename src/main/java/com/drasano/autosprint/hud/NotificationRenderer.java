package com.drasano.autosprint.hud;

import com.drasano.autosprint.AutoSprintSettings;
import com.drasano.autosprint.SprintToggle;
import com.drasano.autosprint.nvg.Fonts;
import com.drasano.autosprint.nvg.Frame;
import com.drasano.autosprint.nvg.NVG;
import com.drasano.autosprint.nvg.NVGFont;
import com.drasano.autosprint.ui.SettingsUi;
import com.drasano.autosprint.ui.Theme;

/**
 * Draws the toggle popup with {@link NVG}: a rounded backdrop with an optional
 * drop shadow behind the text, in any of the bundled fonts.
 *
 * <p>The box is always sized to the text (plus its padding); {@link
 * AutoSprintSettings#cornerRadius} just rounds its corners.
 *
 * <p>{@link AutoSprintSettings.Position} decides where the box sits. The box is
 * re-anchored and clamped back on screen every frame, so resizing the window or
 * changing the GUI scale can never strand it off-screen; the user's tweaks
 * ({@link AutoSprintSettings#offsetX}/{@link AutoSprintSettings#offsetY})
 * re-apply as soon as the window grows again.
 */
public final class NotificationRenderer {
    /** Below this alpha the notification is skipped entirely (no pixels to blend). */
    private static final float MIN_VISIBLE_ALPHA = 0.015f;

    /** How far (px) the box glides during a shifting entrance. */
    private static final float SLIDE_DISTANCE = 10f;
    /** Padding kept between the box and the nearest screen edge when anchoring. */
    private static final float SCREEN_MARGIN = 6f;

    private NotificationRenderer() {
    }

    /** The settled default, used when no custom message applies. */
    public static String defaultMessage(boolean enabled) {
        return enabled ? "Autosprint Enabled" : "Autosprint Disabled";
    }

    /** The arriving default, used when no custom message applies. */
    public static String defaultArrivingMessage(boolean enabled) {
        return enabled ? "Autosprint Enabling" : "Autosprint Disabling";
    }

    /**
     * The settled message for {@code enabled}: the configured message, or the
     * default when it is null or empty.
     */
    public static String messageFor(AutoSprintSettings config, boolean enabled) {
        return or(enabled ? config.enabledMessage : config.disabledMessage, defaultMessage(enabled));
    }

    /** The arriving message for {@code enabled}: configured or default; see {@link #messageFor}. */
    public static String arrivingMessageFor(AutoSprintSettings config, boolean enabled) {
        return or(enabled ? config.enablingMessage : config.disablingMessage, defaultArrivingMessage(enabled));
    }

    private static String or(String custom, String fallback) {
        return custom != null && !custom.isEmpty() ? custom : fallback;
    }

    /**
     * Makes the on-screen notification state match the sprint toggle + config.
     *
     * <p>When "stay while enabled" is on and sprinting is enabled, the enabled
     * notification is shown and held. Otherwise any held notification is
     * released. Call this whenever the toggle, the setting, or the
     * notification's enabled state can have changed.
     */
    public static void syncHeld() {
        AutoSprintSettings config = AutoSprintSettings.get();
        if (SprintToggle.isEnabled() && config.stayWhileEnabled && config.notificationEnabled) {
            String message = messageFor(config, true);
            // Leave an identical held notification running rather than
            // restarting its fade-in on every poke.
            if (!Notification.isHeld() || !message.equals(Notification.message())) {
                Notification.show(message, true);
            }
        } else {
            Notification.releaseHeld();
        }
    }

    /** The full backdrop size {@code config} gives {@code text}, as {@code {width, height}}. */
    public static float[] measure(AutoSprintSettings config, String text) {
        NVGFont font = Fonts.get(config.face.font());
        float textWidth = font.width(text, config.textSize);
        // The cap height; the descender is a floor on the vertical padding.
        float textHeight = font.capHeight(config.textSize);

        float width = textWidth + config.backdropPaddingX * 2f;
        float height = textHeight + verticalPadding(config, font) * 2f;
        return new float[]{width, height};
    }

    /** The vertical padding actually rendered, at least the font's descender. */
    private static float verticalPadding(AutoSprintSettings config, NVGFont font) {
        return Math.max(config.backdropPaddingY, font.descender(config.textSize));
    }

    /**
     * Where the box's top-left corner sits for {@code position}, on a screen of
     * {@code screenWidth} x {@code screenHeight} (GUI units), holding a backdrop
     * of {@code backdropWidth} x {@code backdropHeight}, with the user offsets
     * applied and the result clamped back on screen.
     *
     * <p>Pure math: it reads no GL and no Minecraft state.
     */
    public static float[] anchorOrigin(AutoSprintSettings.Position position, int screenWidth, int screenHeight,
                                       float backdropWidth, float backdropHeight, int offsetX, int offsetY) {
        float maxX = screenWidth - backdropWidth - SCREEN_MARGIN * 2f;
        float maxY = screenHeight - backdropHeight - SCREEN_MARGIN * 2f;

        float x = SCREEN_MARGIN + Math.max(0f, maxX) * position.xFraction() + offsetX;
        float y = SCREEN_MARGIN + Math.max(0f, maxY) * position.yFraction() + offsetY;

        return new float[]{
                onScreen(x, backdropWidth, screenWidth),
                onScreen(y, backdropHeight, screenHeight)
        };
    }

    /** Clamps {@code value} so a box of {@code extent} stays fully inside {@code screen}. */
    private static float onScreen(float value, float extent, float screen) {
        return Math.max(0f, Math.min(screen - extent, value));
    }

    /** Draws the visible notification under whatever is currently on screen. */
    public static void render() {
        if (!Frame.isInGame()) {
            return;
        }
        AutoSprintSettings config = AutoSprintSettings.get();
        if (!config.notificationEnabled || !Notification.isVisible()) {
            return;
        }
        // Never paint over our own settings UI. A non-persistent notification
        // keeps fading out regardless, so this only skips the frame.
        if (SettingsUi.isScreenOpen()) {
            return;
        }
        float opacity = Notification.opacity();
        if (opacity < MIN_VISIBLE_ALPHA) {
            return;
        }

        // Refresh the theme colours when the notification follows the theme.
        if (config.themedNotification) {
            Theme.refresh();
        }

        if (!NVG.beginFrame()) {
            return;
        }
        try {
            String text = Notification.message();
            float[] dims = measure(config, text);

            float[] origin = originFor(config, dims, Frame.guiWidth(), Frame.guiHeight());

            // Unless placed by hand, enter a few pixels out along the anchor's
            // side; it eases back to rest as the entrance finishes.
            float remaining = 1f - Notification.entrance();
            float entrance = remaining * SLIDE_DISTANCE;
            float slideX = origin[0];
            float slideY = origin[1];
            if (!config.isPlaced()) {
                slideX += entrance * slideDirectionX(config.position);
                slideY += entrance * slideDirectionY(config.position);
            }

            drawAt(config, text, opacity, NVG.snapX(slideX), NVG.snapY(slideY), dims);
        } finally {
            NVG.endFrame();
        }
    }

    /**
     * Where the backdrop's top-left corner sits for {@code config}: the exact
     * dragged position once placed, clamped back on screen, or the anchor
     * position otherwise.
     */
    private static float[] originFor(AutoSprintSettings config, float[] dims, int screenWidth, int screenHeight) {
        if (config.isPlaced()) {
            return new float[]{
                    onScreen(config.placedX, dims[0], screenWidth),
                    onScreen(config.placedY, dims[1], screenHeight)
            };
        }
        return anchorOrigin(config.position, screenWidth, screenHeight, dims[0], dims[1],
                config.offsetX, config.offsetY);
    }

    /**
     * Draws the whole notification -- shadow, backdrop and text -- with its
     * box's top-left at ({@code x}, {@code y}) GUI units, ignoring any
     * position configured in settings.
     */
    public static void drawAt(AutoSprintSettings config, String text, float opacity, float x, float y) {
        drawAt(config, text, opacity, x, y, measure(config, text));
    }

    /** {@link #drawAt(AutoSprintSettings, String, float, float, float)} with the
     *  caller's measure reused. */
    private static void drawAt(AutoSprintSettings config, String text, float opacity, float x, float y, float[] dims) {
        NVGFont font = Fonts.get(config.face.font());
        float left = NVG.snapX(x);
        float top = NVG.snapY(y);
        float boxWidth = NVG.snapX(x + dims[0]) - left;
        float boxHeight = NVG.snapY(y + dims[1]) - top;

        float previousAlpha = NVG.globalAlpha;
        NVG.globalAlpha(previousAlpha * opacity);
        try {
            if (config.backdropEnabled) {
                drawBackdrop(config, left, top, boxWidth, boxHeight);
            }
            // Text starts after the horizontal padding, vertically centred in the box.
            font.drawCentredIn(text, left + config.backdropPaddingX, top, boxHeight, config.textSize,
                    textColor(config), config.textShadow);
        } finally {
            NVG.globalAlpha(previousAlpha);
        }
    }

    private static void drawBackdrop(AutoSprintSettings config, float left, float top, float boxWidth, float boxHeight) {
        float radius = config.cornerRadius;

        // The glow is drawn first so the box and border sit on top of it.
        if (config.shadowEnabled && config.shadowStrength > 0) {
            float shade = (config.shadowStrength / 100f) * 0.45f;
            float spread = radius + 2f;
            NVG.dropShadowAround(left, top, boxWidth, boxHeight, radius, spread, 0f, 0f,
                    1f, 0, shade);
        }

        if (config.borderEnabled) {
            NVG.roundedRectOutlined(left, top, boxWidth, boxHeight, radius,
                    backdropArgb(config), borderColor(config));
        } else {
            NVG.roundedRect(left, top, boxWidth, boxHeight, radius, backdropArgb(config));
        }
    }

    /** This frame's text color: the theme's when themed, otherwise the configured one. */
    private static int textColor(AutoSprintSettings config) {
        return config.themedNotification ? Theme.notificationText() : config.textColor;
    }

    /**
     * This frame's backdrop color -- {@link #textColor} for the backdrop:
     * themed it takes {@link Theme#notificationBackdrop} at the user's
     * opacity.
     */
    private static int backdropArgb(AutoSprintSettings config) {
        if (!config.themedNotification) {
            return config.backdropArgb();
        }
        return NVG.withAlpha(Theme.notificationBackdrop(), config.backdropOpacity / 100f);
    }

    /**
     * This frame's border color -- {@link #textColor} for the border: themed it
     * takes {@link Theme#notificationBorder} instead of the user's
     * {@link AutoSprintSettings#borderColor}.
     */
    private static int borderColor(AutoSprintSettings config) {
        return config.themedNotification ? Theme.notificationBorder() : config.borderColor;
    }

    private static float slideDirectionX(AutoSprintSettings.Position position) {
        switch (position) {
            case TOP_LEFT: case CENTER_LEFT: case BOTTOM_LEFT:
                return -1f;
            case TOP_RIGHT: case CENTER_RIGHT: case BOTTOM_RIGHT:
                return 1f;
            default:
                return 0f;
        }
    }

    /** Only the centre column slides vertically; the side positions slide horizontally. */
    private static float slideDirectionY(AutoSprintSettings.Position position) {
        switch (position) {
            case TOP_CENTER:
                return -1f;
            case BOTTOM_CENTER:
            case CENTER:
                return 1f;
            default:
                return 0f;
        }
    }
}
