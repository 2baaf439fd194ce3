// Stands in for Minecraft's Screen (intermediary class_437): size, init, render and input hooks, focus, and closing.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_437 implements class_364 {
    protected final class_2561 title;
    public int field_22789;
    public int field_22790;
    private class_364 focused;

    protected class_437(class_2561 title) {
        this.title = title;
    }

    /** Host: sets the size and lays the screen out, on opening and on each window resize. */
    public void resize(int width, int height) {
        field_22789 = width;
        field_22790 = height;
        method_25426();
    }

    /** init */
    protected void method_25426() {
    }

    /** render */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
    }

    /** removed */
    public void method_25432() {
    }

    /** getFocused */
    public class_364 method_25399() {
        return focused;
    }

    /** setFocused */
    public void method_25395(class_364 element) {
        focused = element;
    }

    /** keyPressed: Escape closes the screen when it allows. */
    public boolean method_25404(int key, int scancode, int modifiers) {
        if (key == GLFW.GLFW_KEY_ESCAPE && method_25422()) {
            method_25419();
            return true;
        }
        return false;
    }

    /** charTyped */
    public boolean method_25400(char character, int modifiers) {
        return false;
    }

    /** mouseClicked */
    public boolean method_25402(double mouseX, double mouseY, int button) {
        return false;
    }

    /** mouseReleased */
    public boolean method_25406(double mouseX, double mouseY, int button) {
        return false;
    }

    /** mouseDragged */
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        return false;
    }

    /** mouseScrolled */
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        return false;
    }

    /** shouldCloseOnEsc */
    public boolean method_25422() {
        return true;
    }

    /** close: sets no screen. */
    public void method_25419() {
        class_310.method_1551().method_1507(null);
    }

    /** shouldPause */
    public boolean method_25421() {
        return true;
    }
}
