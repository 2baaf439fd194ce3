// Stands in for Minecraft's game menu (the pause screen). M plays Mod Menu's configure button: it opens each
// `modmenu` entrypoint's config screen with this screen as its parent.
package net.minecraft;

import com.terraformersmc.modmenu.api.ModMenuApi;
import net.fabricmc.loader.api.FabricLoader;
import org.lwjgl.glfw.GLFW;

public class PauseScreen extends class_437 {
    public PauseScreen() {
        super(class_2561.method_43470("Game Menu"));
    }

    @Override
    public boolean method_25404(int key, int scancode, int modifiers) {
        if (key != GLFW.GLFW_KEY_M) {
            return super.method_25404(key, scancode, modifiers);
        }
        // Unlike Mod Menu, which opens one chosen mod's screen, this opens every entrypoint's.
        for (ModMenuApi api : FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class)) {
            class_437 screen = api.getModConfigScreenFactory().create(this);
            if (screen != null) {
                class_310.method_1551().method_1507(screen);
            }
        }
        return true;
    }
}
