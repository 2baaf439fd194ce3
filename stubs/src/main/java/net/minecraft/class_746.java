// Stands in for Minecraft's ClientPlayerEntity (intermediary class_746), the player; present while in a world.
package net.minecraft;

public class class_746 {
}
