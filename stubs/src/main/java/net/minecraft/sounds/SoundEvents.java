/* Stand-in for Minecraft (host program, not rebuilt): only the members this mod calls. */
package net.minecraft.sounds;

import net.minecraft.core.Holder;

public final class SoundEvents {
    public static final SoundEvent GENERIC_EAT = new SoundEvent("entity.generic.eat");
    public static final SoundEvent FOX_AMBIENT = new SoundEvent("entity.fox.ambient");
    public static final SoundEvent FOX_SCREECH = new SoundEvent("entity.fox.screech");
    public static final SoundEvent ITEM_PICKUP = new SoundEvent("entity.item.pickup");
    /**
     * Direct holders outside any registry, where the game's are registered references.
     */
    public static final Holder<SoundEvent> NOTE_BLOCK_BELL = Holder.direct(new SoundEvent("block.note_block.bell"));
    public static final Holder<SoundEvent> NOTE_BLOCK_FLUTE = Holder.direct(new SoundEvent("block.note_block.flute"));
    private SoundEvents() {}
}
