package com.torranex.imageio.imageio13;

/**
 * A run of bytes in a stream, given by its start position and length.
 */
public class StreamSegment extends com.github.jaiimageio.stream.StreamSegment {
}
