// Stand-in for Minecraft 1.21.1's class_811 (ModelTransformationMode): the four hand modes and GUI.
package net.minecraft;

public enum class_811 { field_4323, field_4320, field_4321, field_4322, field_4317 }
