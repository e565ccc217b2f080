// Stand-in for Minecraft's SignBlockEntity: a sign's front and back text.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponents;

public class SignBlockEntity extends BlockEntity {
    private SignText front = new SignText();
    private final SignText back = new SignText();

    public SignText getText(SignTextSlot slot) { return slot == SignTextSlot.FRONT ? front : back; }

    @Override
    public void applyComponents(DataComponentMap components, DataComponentPatch patch) {
        SignText text = components.get(DataComponents.SIGN_TEXT_FRONT);
        if (text != null) front = text;
    }
}
