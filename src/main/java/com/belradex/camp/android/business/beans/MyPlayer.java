/*
 * Subclasses Android's MediaPlayer to add a musicID tag and a preparing flag that prepare sets to
 * true and start clears. The other overrides call the parent, with isPlaying also catching errors.
 */
package com.belradex.camp.android.business.beans;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * 
 * 重写MediaPlayer类，统一控制状态
 *
 */
public class MyPlayer extends MediaPlayer {

	
	/**
	 * 音乐ID
	 */
	public String musicID;

	/**
	 * 是否准备好音乐
	 */
	private boolean preparing;

	@Override
	public void start() throws IllegalStateException {
		super.start();
		preparing=false;
	}

	@Override
	public void stop() throws IllegalStateException {
		super.stop();
	}

	/**
	 * Any exception from the parent, such as calling it in a state where MediaPlayer rejects it,
	 * is printed and reported as not playing.
	 */
	@Override
	public boolean isPlaying() {
		boolean playing=false;
		try {
			playing=super.isPlaying();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return playing;
	}

	@Override
	public void prepare() throws IOException, IllegalStateException {
		super.prepare();
		preparing=true;
	}

	public void setPreparing(boolean preparing) {
		this.preparing = preparing;
	}

	public boolean getPrepare() {
		return preparing;
	}

	@Override
	public void release() {
		super.release();
	}

	/**
	 * Unlike prepare, this does not set the preparing flag; callers can set it with setPreparing.
	 */
	@Override
	public void prepareAsync() throws IllegalStateException {
		super.prepareAsync();
	}

	@Override
	public void setOnPreparedListener(OnPreparedListener listener) {
		super.setOnPreparedListener(listener);
	}

	@Override
	public void setOnErrorListener(android.media.MediaPlayer.OnErrorListener listener) {
		super.setOnErrorListener(listener);
	}

}
