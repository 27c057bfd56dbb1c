package com.torranex.imageio.awtimage;

/**
 * A RenderedImage base whose subclasses set the protected size, tile, model and property fields
 * and supply getTile; jai-imageio's SimpleRenderedImage does the rest.
 */
public abstract class SimpleRenderedImage extends com.github.jaiimageio.impl.common.SimpleRenderedImage {
}
