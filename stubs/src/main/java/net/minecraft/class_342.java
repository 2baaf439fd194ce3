// Stands in for Minecraft's TextFieldWidget (intermediary class_342): only its type, for a screen's focused element.
package net.minecraft;

public class class_342 implements class_364 {
}
