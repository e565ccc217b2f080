// Stand-in for Minecraft's ClientInput: the movement keys held this tick and the move vector made from them.
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Input;
import net.minecraft.world.phys.Vec2;

public class ClientInput {
    public Input keyPresses = Input.EMPTY;
    /** x: left (+1) / right (-1); y: forward (+1) / back (-1). */
    private Vec2 moveVector = Vec2.ZERO;

    /** Makes the move vector from the held keys. */
    public void tick() {
        float x = (keyPresses.left() ? 1 : 0) - (keyPresses.right() ? 1 : 0);
        float y = (keyPresses.forward() ? 1 : 0) - (keyPresses.backward() ? 1 : 0);
        moveVector = new Vec2(x, y);
    }

}
