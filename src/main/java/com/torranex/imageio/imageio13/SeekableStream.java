package com.torranex.imageio.imageio13;

import java.io.InputStream;

/**
 * The input stream an ImageDecoder reads from.
 */
public abstract class SeekableStream extends InputStream {
}
