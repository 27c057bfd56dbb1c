/*
 * Marker type for encoding parameters; each one also counts as an ImageDecodeParam.
 */
package com.torranex.imageio.imageio13;

import java.io.Serializable;

public interface ImageEncodeParam extends ImageDecodeParam, Cloneable, Serializable {
}
