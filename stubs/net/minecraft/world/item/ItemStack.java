// Stand-in for Minecraft's ItemStack.
package net.minecraft.world.item;

import javax.annotation.Nullable;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null);
    @Nullable
    private final Item item;

    public ItemStack(@Nullable ItemLike item) {
        this.item = item == null ? null : item.asItem();
    }

    @Nullable
    public Item getItem() { return item; }
    public boolean is(Item other) { return item != null && item == other; }
    /**
     * Only a null item counts; Minecraft also treats air or zero count as empty.
     */
    public boolean isEmpty() { return item == null; }
}
