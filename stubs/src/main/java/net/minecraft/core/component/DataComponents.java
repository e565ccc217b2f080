// Stand-in for Minecraft's DataComponents: the component kinds the mod reads or writes.
package net.minecraft.core.component;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.SignText;

public final class DataComponents {
    public static final DataComponentType<Component> CUSTOM_NAME = new DataComponentType<>("custom_name");
    public static final DataComponentType<SignText> SIGN_TEXT_FRONT = new DataComponentType<>("sign_text_front");

    private DataComponents() {}
}
