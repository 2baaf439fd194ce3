/*
 * Appends mod drawing to the end of method_3192 on class_757: it does nothing while method_18506
 * returns an overlay, otherwise draws notifications when buffered HUD mode allows, then handles
 * any requested settings UI.
 */
package com.drasano.autosprint.mixin;

import com.drasano.autosprint.hud.NotificationRenderer;
import com.drasano.autosprint.hud.OverlayCompat;
import com.drasano.autosprint.ui.SettingsUi;

import net.minecraft.class_310;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_757.class)
public abstract class GameRendererMixin {

    /**
     * TAIL runs this after the target method's own body, so this output comes last.
     */
    @Inject(method = "method_3192", at = @At("TAIL"))
    private void autosprint$renderOverlay(
            float tickDelta, long startTime, boolean renderLevel, CallbackInfo ci) {
        // Stay out while a client overlay is active.
        if (class_310.method_1551().method_18506() != null) {
            return;
        }
        // Notifications need both the buffered mode and a true renderLevel; the settings call
        // below runs regardless.
        if (OverlayCompat.BUFFERED_HUD && renderLevel) {
            NotificationRenderer.render();
        }
        SettingsUi.renderRequested();
    }
}
