// Stand-in for Minecraft 1.21.1's class_2680 (BlockState): the mod only passes it on.
package net.minecraft;

public class class_2680 {}
