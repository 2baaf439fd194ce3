// Stands in for Minecraft's ClientWorld (intermediary class_638), the loaded world; present from the start.
package net.minecraft;

public class class_638 {
}
