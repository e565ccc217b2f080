// Stand-in for Minecraft's OverlayTexture: packs the overlay's u (white flash) and v (red hurt tint) into one int.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    public static final int NO_OVERLAY = pack(0, 10);

    private OverlayTexture() {}

    public static int u(float flash) { return (int) (flash * 15f); }

    public static int v(boolean hurt) { return hurt ? 3 : 10; }

    public static int pack(int u, int v) { return u | v << 16; }
}
