package com.drasano.autosprint.hud;

import com.drasano.autosprint.AutoSprintSettings;

/**
 * The transient popup that confirms a toggle.
 *
 * <p>While fading in it shows the <em>arriving</em> message ("Autosprint
 * Enabling"); shortly after it is fully visible the text is swapped to the
 * settled one ("Autosprint Enabled") and stays until it fades out.
 *
 * <p>A notification can also be <em>held</em>: it then stays up (fully
 * visible, never fading) until it is released. See {@link
 * com.drasano.autosprint.hud.NotificationRenderer#syncHeld()}.
 */
public final class Notification {
    /** Shown while the box is fading in. */
    private static String arrivingMessage = "";
    /** Shown once the box has settled, until it fades out. */
    private static String settledMessage = "";
    private static long shownAt;
    private static boolean visible;
    /**
     * {@code true} while held on screen indefinitely instead of fading out. A
     * held notification is released by {@link #releaseHeld()} and is never
     * auto-cleared by {@link #tick()}.
     */
    private static boolean persistent;
    /** How long after the fade-in the settled message replaces the arriving one. */
    private static final long SETTLE_DELAY_MILLIS = 400;

    private Notification() {
    }

    /** Starts showing "{@code arriving}" now, and "{@code settled}" once it lands. */
    public static void show(String arriving, String settled, boolean hold) {
        arrivingMessage = arriving == null ? "" : arriving;
        settledMessage = settled == null ? arrivingMessage : settled;
        shownAt = System.currentTimeMillis();
        visible = true;
        persistent = hold;
    }

    /** Shows the same string throughout. */
    public static void show(String message, boolean hold) {
        show(message, message, hold);
    }

    /** Dismisses a held notification immediately, without a fade. */
    public static void releaseHeld() {
        if (persistent) {
            visible = false;
            persistent = false;
        }
    }

    /** Whether a held (indefinitely visible) notification is currently on screen. */
    public static boolean isHeld() {
        return visible && persistent;
    }

    public static void tick() {
        if (!visible || persistent) {
            return;
        }
        if (System.currentTimeMillis() - shownAt >= totalMillis()) {
            visible = false;
        }
    }

    /** Whether the notification is currently on screen. */
    public static boolean isVisible() {
        return visible;
    }

    /**
     * The text to paint: the arriving message until the fade-in plus the
     * settle delay has passed, then the settled message.
     */
    public static String message() {
        if (arrivingMessage.equals(settledMessage)) {
            return settledMessage;
        }
        long settleAt = AutoSprintSettings.get().fadeInMillis + SETTLE_DELAY_MILLIS;
        return System.currentTimeMillis() - shownAt >= settleAt ? settledMessage : arrivingMessage;
    }

    /**
     * Opacity in [0, 1]: a smooth fade in, a hold, then a smooth fade out. A
     * held notification is fully opaque for as long as it is held; releasing it
     * drops it to 0 immediately, with no fade.
     */
    public static float opacity() {
        if (!visible) {
            return 0f;
        }
        AutoSprintSettings config = AutoSprintSettings.get();
        long elapsed = System.currentTimeMillis() - shownAt;
        if (config.fadeInMillis > 0 && elapsed < config.fadeInMillis) {
            return ease((float) elapsed / config.fadeInMillis);
        }
        if (persistent) {
            return 1f;
        }
        long holdEnd = (long) config.fadeInMillis + config.holdMillis;
        if (elapsed >= holdEnd) {
            if (config.fadeOutMillis <= 0) {
                return 0f;
            }
            float through = Math.min(1f, (float) (elapsed - holdEnd) / config.fadeOutMillis);
            return ease(1f - through);
        }
        return 1f;
    }

    /**
     * Entrance progress for the slide-in: 0 while hidden, an overshooting
     * curve over the fade-in, then 1.
     */
    public static float entrance() {
        if (!visible) {
            return 0f;
        }
        AutoSprintSettings config = AutoSprintSettings.get();
        if (config.fadeInMillis <= 0) {
            return 1f;
        }
        long elapsed = System.currentTimeMillis() - shownAt;
        return elapsed >= config.fadeInMillis ? 1f : overshoot((float) elapsed / config.fadeInMillis);
    }

    private static long totalMillis() {
        AutoSprintSettings config = AutoSprintSettings.get();
        return (long) config.fadeInMillis + config.holdMillis + config.fadeOutMillis;
    }

    /** Smoothstep easing. */
    private static float ease(float value) {
        float t = clamp01(value);
        return t * t * (3f - 2f * t);
    }

    /** Ease-out-back curve: passes beyond 1 before settling to exactly 1. */
    private static float overshoot(float value) {
        final float OVERSHOOT = 0.85079f;
        float t = clamp01(value) - 1f;
        return 1f + (OVERSHOOT + 1f) * t * t * t + OVERSHOOT * t * t;
    }

    private static float clamp01(float value) {
        if (Float.isNaN(value)) {
            return 0f;
        }
        return value < 0f ? 0f : (value > 1f ? 1f : value);
    }
}
