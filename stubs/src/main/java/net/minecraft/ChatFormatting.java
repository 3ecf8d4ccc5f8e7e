// Stand-in for the host.
package net.minecraft;

/**
 * Only two of the game's colors.
 */
public enum ChatFormatting { GRAY, GREEN }
