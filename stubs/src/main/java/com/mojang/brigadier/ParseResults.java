// Stand-in for the host.
package com.mojang.brigadier;

/**
 * getContext gives a CommandContext; Brigadier's gives a builder.
 */
public record ParseResults<S>(com.mojang.brigadier.context.CommandContext<S> getContext, StringReader getReader) {}
