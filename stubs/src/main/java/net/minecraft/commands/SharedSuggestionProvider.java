// Stand-in for Minecraft's SharedSuggestionProvider: offers a stream of words as completions.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

public interface SharedSuggestionProvider {
    static CompletableFuture<Suggestions> suggest(Stream<String> words, SuggestionsBuilder builder) {
        // Offers every word; Minecraft offers only words matching what was typed.
        words.forEach(builder::suggest);
        return builder.buildFuture();
    }
}
