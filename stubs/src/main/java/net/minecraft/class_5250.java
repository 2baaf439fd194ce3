// Stands in for Minecraft's MutableText (intermediary class_5250): here only a literal string.
package net.minecraft;

public class class_5250 implements class_2561 {
    private final String text;

    class_5250(String text) {
        this.text = text;
    }

    @Override
    public String getString() {
        return text;
    }

    /**
     * Minecraft's toString also shows style and siblings; this gives only the text.
     */
    @Override
    public String toString() {
        return text;
    }
}
