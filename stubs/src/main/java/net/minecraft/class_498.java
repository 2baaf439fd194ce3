// Stands in for Minecraft's SignEditScreen (intermediary class_498): only its type, a text-entry screen.
package net.minecraft;

public class class_498 extends class_437 {
    public class_498() {
        super(class_2561.method_43470("Edit Sign Message"));
    }
}
