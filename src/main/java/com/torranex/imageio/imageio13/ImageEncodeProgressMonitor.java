package com.torranex.imageio.imageio13;

public interface ImageEncodeProgressMonitor {
	void imageStarted( int num_tiles );
	/**
	 * percent is on a 0 to 100 scale, as sent by ImageEncoderImpl.
	 */
	void imageProgress( float percent );
	void imageComplete();

	/** A status comment about the encoding */
	void comment( String comment );
}
