// Stand-in for Minecraft 1.21.1's class_806 (ModelOverrideList): the mod only passes it on.
package net.minecraft;

public class class_806 {}
