// Stands in for Minecraft's GameRenderer (intermediary class_757): one frame clears to the sky, draws the HUD
// through HudRenderCallback when in a world with the HUD shown, then the current screen.
package net.minecraft;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import org.lwjgl.opengl.GL11C;

public class class_757 {
    /** render */
    public void method_3192(float tickDelta, long startTime, boolean tick) {
        class_310 client = class_310.method_1551();
        class_1041 window = client.method_22683();
        GL11C.glViewport(0, 0, window.method_4489(), window.method_4506());
        GL11C.glClearColor(0.47f, 0.65f, 1f, 1f);
        GL11C.glClear(GL11C.GL_COLOR_BUFFER_BIT | GL11C.GL_DEPTH_BUFFER_BIT | GL11C.GL_STENCIL_BUFFER_BIT);
        class_332 context = new class_332();
        if (client.field_1687 != null && !client.field_1690.field_1842) {
            HudRenderCallback.EVENT.invoker().onHudRender(context, tickDelta);
        }
        if (client.field_1755 != null) {
            client.field_1755.method_25394(context, (int) client.scaledMouseX(), (int) client.scaledMouseY(), tickDelta);
        }
    }
}
