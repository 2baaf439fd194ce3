// Stands in for Minecraft's GUI Element (intermediary class_364): anything a screen can focus.
package net.minecraft;

public interface class_364 {
}
