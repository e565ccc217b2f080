// Stand-in for Mojang's RenderPipeline: only a name here (no GPU state).
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}
