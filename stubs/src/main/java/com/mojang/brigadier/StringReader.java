// Stand-in for the host.
package com.mojang.brigadier;

/**
 * Holds only the text; Brigadier's also reads.
 */
public record StringReader(String getString) {}
