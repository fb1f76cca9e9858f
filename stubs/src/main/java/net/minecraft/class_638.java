// Stand-in for Minecraft 1.21.1's class_638 (ClientWorld): a world whose time the client's tick advances.
package net.minecraft;

public class class_638 extends class_1937 {
    public void tickTime() { time++; }
}
