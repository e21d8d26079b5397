// Stand-in for Minecraft's Blocks: the blocks the add-on places.
package net.minecraft.world.level.block;

public final class Blocks {
    public static final Block WHITE_CONCRETE = new Block();

    private Blocks() {}
}
