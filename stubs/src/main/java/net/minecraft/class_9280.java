// Stand-in for Minecraft 1.21.1's class_9280 (CustomModelData).
package net.minecraft;

public record class_9280(int comp_2382) {}
