// Stands in for Minecraft's Overlay (intermediary class_4071), e.g. the loading overlay; the stand-in never shows one.
package net.minecraft;

public abstract class class_4071 {
}
