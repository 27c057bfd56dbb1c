/*
 * Maps a stream position and byte count to a StreamSegment, either returned or filled in.
 */
package com.torranex.imageio.imageio13;

public interface StreamSegmentMapper {
	StreamSegment getStreamSegment(long nPos, int putNBytes);

	void getStreamSegment(long nPos, int putNBytes, StreamSegment putHere);
}
