// Stands in for Minecraft's DrawContext (intermediary class_332); the mod draws with NanoVG, so it carries nothing.
package net.minecraft;

public class class_332 {
}
