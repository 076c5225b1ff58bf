package com.mojang.blaze3d.pipeline;

/** Stand-in for the game's render pipeline handle; the stand-in renderer ignores it. */
public final class RenderPipeline {
    private final String name;

    public RenderPipeline(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
