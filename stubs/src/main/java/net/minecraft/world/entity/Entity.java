// Stand-in for the host.
package net.minecraft.world.entity;

/**
 * teleportTo only stores the coordinates here.
 */
public class Entity {
    private volatile double x, y, z;
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public void teleportTo(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
}
