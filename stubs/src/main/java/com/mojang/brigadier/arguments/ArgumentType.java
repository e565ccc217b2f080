// Stand-in for brigadier's ArgumentType: parses one typed word into a value.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /** Stand-in: parses one space-free word (the real one reads from a StringReader). */
    T parse(String word) throws CommandSyntaxException;
}
