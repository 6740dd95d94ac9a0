// Stand-in for the game's entity: here only its position.
package net.minecraft.world.entity;

public abstract class Entity {
    private final double x;
    private final double y;
    private final double z;

    protected Entity(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }
}
