// Stand-in for Minecraft's ChatFormatting: the chat colours the add-on uses.
package net.minecraft;

public enum ChatFormatting { RED }
