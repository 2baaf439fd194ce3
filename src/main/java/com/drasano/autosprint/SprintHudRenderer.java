package com.drasano.autosprint;

import com.drasano.autosprint.hud.NotificationRenderer;
import com.drasano.autosprint.hud.OverlayCompat;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

/** Draws the sprint notification over the world. */
public final class SprintHudRenderer {
    private SprintHudRenderer() {
    }

    public static void register() {
        // Skip the callback when a HUD-buffering mod is loaded.
        if (OverlayCompat.BUFFERED_HUD) {
            return;
        }
        HudRenderCallback.EVENT.register((context, tickCounter) -> NotificationRenderer.render());
    }
}
