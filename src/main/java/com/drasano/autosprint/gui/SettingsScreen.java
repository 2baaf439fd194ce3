package com.drasano.autosprint.gui;

import com.drasano.autosprint.nvg.Frame;
import com.drasano.autosprint.ui.SettingsUi;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * The full settings GUI, opened by the settings keybind, the command and the
 * Mod Menu button. A thin host over {@link SettingsUi}, which owns the widgets
 * and the drawing.
 */
public class SettingsScreen extends class_437 {
    private final class_437 parent;
    private final SettingsUi ui;

    public SettingsScreen(class_437 parent) {
        super(class_2561.method_43470("AutoSprint"));
        this.parent = parent;
        ui = new SettingsUi(this::returnToParent);
    }

    /** Closes the screen and returns to whatever was open before it. */
    public void dismiss() {
        returnToParent();
    }

    /** Whether a row is taking typed keys (a focused message or a listening key binding). */
    public boolean isCapturingKeys() {
        return ui.isCapturingKeys();
    }

    private void returnToParent() {
        Frame.openScreen(parent);
    }

    @Override
    protected void method_25426() {
        ui.layout(field_22789, field_22790);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Drawing is deferred to the settings UI.
        ui.requestDraw(mouseX, mouseY);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        return ui.mouseClicked(mouseX, mouseY, button) || super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        return ui.mouseReleased(mouseX, mouseY, button) || super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        return ui.mouseDragged(mouseX, mouseY, button) || super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        return ui.mouseScrolled(mouseX, mouseY, vertical) || super.method_25401(mouseX, mouseY, horizontal, vertical);
    }

    @Override
    public boolean method_25404(int key, int scancode, int modifiers) {
        return ui.keyPressed(key, scancode, modifiers) || super.method_25404(key, scancode, modifiers);
    }

    @Override
    public boolean method_25400(char character, int modifiers) {
        return ui.charTyped(character) || super.method_25400(character, modifiers);
    }

    @Override
    public boolean method_25422() {
        return false;
    }

    @Override
    public void method_25419() {
        returnToParent();
    }

    @Override
    public void method_25432() {
        ui.removed();
        super.method_25432();
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
