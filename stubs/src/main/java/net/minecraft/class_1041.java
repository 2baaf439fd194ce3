// Stands in for Minecraft's Window (intermediary class_1041): a GLFW window with an OpenGL 3.2 core context, its
// framebuffer size, and the GUI scale (2, or less where the window can't hold 320x240 at 2).
package net.minecraft;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWErrorCallback;
import org.lwjgl.opengl.GL;

public final class class_1041 {
    private static final int GUI_SCALE = 2;

    private final long handle;
    private int width = 1280;
    private int height = 720;
    private int framebufferWidth;
    private int framebufferHeight;
    private int scale;

    class_1041(class_310 client) {
        GLFWErrorCallback.createPrint(System.err).set();
        if (!GLFW.glfwInit()) {
            throw new IllegalStateException("GLFW could not be initialised (is there a display?)");
        }
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MAJOR, 3);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MINOR, 2);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_PROFILE, GLFW.GLFW_OPENGL_CORE_PROFILE);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_FORWARD_COMPAT, GLFW.GLFW_TRUE);
        GLFW.glfwWindowHint(GLFW.GLFW_RESIZABLE, GLFW.GLFW_TRUE);
        handle = GLFW.glfwCreateWindow(width, height, "Minecraft (stand-in)", 0L, 0L);
        if (handle == 0L) {
            throw new IllegalStateException("Could not create a 1280x720 OpenGL 3.2 core window");
        }
        GLFW.glfwMakeContextCurrent(handle);
        GL.createCapabilities();
        GLFW.glfwSwapInterval(1);
        int[] w = new int[1];
        int[] h = new int[1];
        GLFW.glfwGetFramebufferSize(handle, w, h);
        setFramebufferSize(w[0], h[0]);

        GLFW.glfwSetKeyCallback(handle, (win, key, scancode, action, mods) -> client.onKey(key, scancode, action, mods));
        GLFW.glfwSetCharCallback(handle, (win, codepoint) -> client.onChar(codepoint));
        GLFW.glfwSetCursorPosCallback(handle, (win, x, y) -> client.onCursorPos(x, y));
        GLFW.glfwSetMouseButtonCallback(handle, (win, button, action, mods) -> client.onMouseButton(button, action, mods));
        GLFW.glfwSetScrollCallback(handle, (win, horizontal, vertical) -> client.onScroll(horizontal, vertical));
        GLFW.glfwSetWindowSizeCallback(handle, (win, newWidth, newHeight) -> {
            width = newWidth;
            height = newHeight;
        });
        GLFW.glfwSetFramebufferSizeCallback(handle, (win, newWidth, newHeight) -> {
            setFramebufferSize(newWidth, newHeight);
            client.onResize();
        });
    }

    private void setFramebufferSize(int newWidth, int newHeight) {
        framebufferWidth = newWidth;
        framebufferHeight = newHeight;
        // The scale starts at a fixed 2 and drops until the framebuffer holds 320x240, ignoring
        // any GUI scale option, unlike Minecraft, which starts from the player's setting or, on
        // auto, the largest scale that fits; e.g. a 600x400 framebuffer gives 600/2 = 300 < 320,
        // so the scale falls to 1.
        scale = GUI_SCALE;
        while (scale > 1 && (newWidth / scale < 320 || newHeight / scale < 240)) {
            scale--;
        }
    }

    /** getFramebufferWidth */
    public int method_4489() {
        return framebufferWidth;
    }

    /** getFramebufferHeight */
    public int method_4506() {
        return framebufferHeight;
    }

    /** getScaleFactor */
    public double method_4495() {
        return scale;
    }

    /** getScaledWidth: the framebuffer width over the scale, rounded up. */
    public int method_4486() {
        return (framebufferWidth + scale - 1) / scale;
    }

    /** getScaledHeight */
    public int method_4502() {
        return (framebufferHeight + scale - 1) / scale;
    }

    /** getHandle: the GLFW window. */
    public long method_4490() {
        return handle;
    }

    /** Host: the window's size in screen coordinates, which the cursor position is given in. */
    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    void close() {
        GLFW.glfwDestroyWindow(handle);
        GLFW.glfwTerminate();
    }
}
