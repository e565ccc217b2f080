// Stand-in for Minecraft's WorldBorder: a square's centre and size; moving entities stop at its edge.
package net.minecraft.world.level.border;

public class WorldBorder {
    private double centerX, centerZ, size = 5.9999968E7;
    private int warningBlocks = 5;

    public double getCenterX() { return centerX; }
    public double getSize() { return size; }

    public boolean isWithinBounds(double x, double z) {
        return Math.abs(x - centerX) <= size / 2 && Math.abs(z - centerZ) <= size / 2;
    }

    public void setCenter(double x, double z) { centerX = x; centerZ = z; }
    public void setSize(double size) { this.size = size; }
    /**
     * Only stored here, while Minecraft also tells its border listeners of the change.
     */
    public void setWarningBlocks(int blocks) { warningBlocks = blocks; }
}
