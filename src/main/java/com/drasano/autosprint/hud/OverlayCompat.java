package com.drasano.autosprint.hud;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Detects mods that buffer HUD rendering. When one is loaded the notification
 * is not drawn through Fabric's {@code HudRenderCallback}; see
 * {@link com.drasano.autosprint.SprintHudRenderer}.
 */
public final class OverlayCompat {
    /** Ids of mods that buffer the HUD, checked by mod id. */
    private static final String[] HUD_BUFFER_MODS = {
            "exordium",
    };

    /** Whether a HUD-buffering mod is loaded. */
    public static final boolean BUFFERED_HUD = detect();

    private OverlayCompat() {
    }

    private static boolean detect() {
        try {
            FabricLoader loader = FabricLoader.getInstance();
            for (String id : HUD_BUFFER_MODS) {
                if (loader.isModLoaded(id)) {
                    return true;
                }
            }
            return false;
        } catch (Throwable ignored) {
            // A failed lookup counts as no such mod loaded.
            return false;
        }
    }
}
