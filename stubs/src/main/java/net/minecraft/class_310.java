// Stands in for Minecraft's client (MinecraftClient, intermediary class_310): the window, a world and player from
// the start, options, the current screen, client commands, the game's input rules, and the tick and render loop.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.HashSet;
import java.util.Set;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import org.lwjgl.glfw.GLFW;

public class class_310 {
    private static final long TICK_NANOS = 50_000_000L;
    private static final long FRAME_NANOS = 1_000_000_000L / 120;
    private static class_310 instance;

    /** currentScreen */
    public class_437 field_1755;
    /** player */
    public class_746 field_1724 = new class_746();
    /** world */
    public class_638 field_1687 = new class_638();
    /** options */
    public final class_315 field_1690 = new class_315();

    private final class_304 chatKey = new class_304("key.chat", GLFW.GLFW_KEY_T, "key.categories.multiplayer");
    private final class_304 commandKey = new class_304("key.command", GLFW.GLFW_KEY_SLASH, "key.categories.multiplayer");
    private final CommandDispatcher<FabricClientCommandSource> commands = new CommandDispatcher<>();
    private final FabricClientCommandSource commandSource = message -> System.out.println("[chat] " + message.getString());
    private final class_757 gameRenderer = new class_757();
    private final Set<Integer> keysDown = new HashSet<>();
    private final class_1041 window;
    private double mouseX;
    private double mouseY;
    private int draggingButton = -1;
    private long lastTick = System.nanoTime();

    /** Host: creates the window; the client is then what method_1551 returns. */
    public class_310() {
        instance = this;
        window = new class_1041(this);
    }

    /** getInstance */
    public static class_310 method_1551() {
        return instance;
    }

    /** getWindow */
    public class_1041 method_22683() {
        return window;
    }

    /** getOverlay: the stand-in never shows one. */
    public class_4071 method_18506() {
        return null;
    }

    /** setScreen: the old screen is removed; a new one releases all bindings and is sized and initialised. */
    public void method_1507(class_437 screen) {
        if (field_1755 != null) {
            field_1755.method_25432();
        }
        field_1755 = screen;
        if (screen != null) {
            class_304.releaseAll();
            screen.resize(window.method_4486(), window.method_4502());
        }
    }

    /** Host: fires ClientCommandRegistrationCallback once, building the client command dispatcher. */
    public void registerCommands() {
        ClientCommandRegistrationCallback.EVENT.invoker().register(commands, new class_7157() { });
    }

    /** Host: runs a command line (without its "/"); feedback and errors print as {@code [chat] ...}. */
    public void runCommand(String line) {
        try {
            commands.execute(line, commandSource);
        } catch (CommandSyntaxException e) {
            System.out.println("[chat] " + e.getMessage());
        }
    }

    /** Host: one client tick. The chat and command keys open the chat screen, then END_CLIENT_TICK fires. */
    public void tick() {
        lastTick = System.nanoTime();
        while (chatKey.method_1436()) {
            method_1507(new class_408(""));
        }
        while (commandKey.method_1436()) {
            method_1507(new class_408("/"));
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** Host: one frame, through the game renderer, then the buffer swap. */
    public void renderFrame() {
        float tickDelta = Math.min(1f, (System.nanoTime() - lastTick) / (float) TICK_NANOS);
        gameRenderer.method_3192(tickDelta, System.nanoTime(), true);
        GLFW.glfwSwapBuffers(window.method_4490());
    }

    /** Host: until the window closes, polls input, ticks 20 times a second and renders frames (at most 120/s). */
    public void run() {
        long nextTick = System.nanoTime();
        while (!GLFW.glfwWindowShouldClose(window.method_4490())) {
            long frameStart = System.nanoTime();
            GLFW.glfwPollEvents();
            for (int i = 0; i < 10 && frameStart - nextTick >= 0; i++) {
                tick();
                nextTick += TICK_NANOS;
            }
            if (frameStart - nextTick >= 0) {
                nextTick = frameStart;
            }
            renderFrame();
            long rest = frameStart + FRAME_NANOS - System.nanoTime();
            if (rest > 0) {
                try {
                    Thread.sleep(rest / 1_000_000L, (int) (rest % 1_000_000L));
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** Host: closes the window and ends GLFW. */
    public void close() {
        window.close();
    }

    /** Host: whether the key handler last saw the key down. */
    public boolean isKeyDown(int key) {
        return keysDown.contains(key);
    }

    /**
     * Host, GLFW's key callback. With no screen a press counts and holds the bindings on the key, Escape opens the
     * pause screen and F1 toggles the HUD; with a screen, presses and repeats go to its keyPressed. A release
     * releases the bindings on the key.
     */
    public void onKey(int key, int scancode, int action, int mods) {
        if (action == GLFW.GLFW_RELEASE) {
            keysDown.remove(key);
            class_304.release(key);
            return;
        }
        keysDown.add(key);
        if (field_1755 != null) {
            field_1755.method_25404(key, scancode, mods);
        } else if (action == GLFW.GLFW_PRESS) {
            class_304.press(key);
            if (key == GLFW.GLFW_KEY_ESCAPE) {
                method_1507(new PauseScreen());
            } else if (key == GLFW.GLFW_KEY_F1) {
                field_1690.field_1842 = !field_1690.field_1842;
            }
        }
    }

    /** Host, GLFW's char callback: typed characters go to the screen's charTyped. */
    public void onChar(int codepoint) {
        for (char c : Character.toChars(codepoint)) {
            if (field_1755 != null) {
                field_1755.method_25400(c, 0);
            }
        }
    }

    /** Host, GLFW's cursor callback (window coordinates): drags go to the screen's mouseDragged. */
    public void onCursorPos(double x, double y) {
        double deltaX = (x - mouseX) * window.method_4486() / window.width();
        double deltaY = (y - mouseY) * window.method_4502() / window.height();
        mouseX = x;
        mouseY = y;
        if (field_1755 != null && draggingButton != -1) {
            field_1755.method_25403(scaledMouseX(), scaledMouseY(), draggingButton, deltaX, deltaY);
        }
    }

    /** Host, GLFW's mouse button callback: to the screen's mouseClicked and mouseReleased. */
    public void onMouseButton(int button, int action, int mods) {
        if (action == GLFW.GLFW_PRESS) {
            draggingButton = button;
            if (field_1755 != null) {
                field_1755.method_25402(scaledMouseX(), scaledMouseY(), button);
            }
        } else if (action == GLFW.GLFW_RELEASE) {
            draggingButton = -1;
            if (field_1755 != null) {
                field_1755.method_25406(scaledMouseX(), scaledMouseY(), button);
            }
        }
    }

    /** Host, GLFW's scroll callback: to the screen's mouseScrolled. */
    public void onScroll(double horizontal, double vertical) {
        if (field_1755 != null) {
            field_1755.method_25401(scaledMouseX(), scaledMouseY(), horizontal, vertical);
        }
    }

    /** Host: a framebuffer resize sizes and initialises the current screen again. */
    public void onResize() {
        if (field_1755 != null) {
            field_1755.resize(window.method_4486(), window.method_4502());
        }
    }

    /** Host: the mouse in scaled (GUI) coordinates. */
    public double scaledMouseX() {
        return mouseX * window.method_4486() / window.width();
    }

    public double scaledMouseY() {
        return mouseY * window.method_4502() / window.height();
    }
}
