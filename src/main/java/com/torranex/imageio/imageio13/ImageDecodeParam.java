/*
 * Marker type for decoding parameters: cloneable, serializable, and without methods.
 */
package com.torranex.imageio.imageio13;

import java.io.Serializable;

public interface ImageDecodeParam extends Cloneable, Serializable {
}
