// Stand-in for Minecraft's ContextKey: a typed, named key for values carried in a context (e.g. render data).
package net.minecraft.util.context;

import net.minecraft.resources.Identifier;

public record ContextKey<T>(Identifier name) {
}
