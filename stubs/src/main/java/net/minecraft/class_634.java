// Stand-in for Minecraft 1.21.1's class_634 (ClientPlayNetworkHandler): the mod only passes it on.
package net.minecraft;

public class class_634 {}
