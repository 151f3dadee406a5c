/*
 * Integer constants for an idle and an active playback state.
 */
package com.neusoft.neuchild.xuetang.teacher;

public class PlaybackState {

	public static final int STATE_IDLE = 0;
	public static final int STATE_ACTIVE = 1;

}
