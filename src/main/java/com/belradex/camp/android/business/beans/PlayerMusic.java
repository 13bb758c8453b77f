/*
 * Tracks the play status of one Music item. Through monitorPlayer, it watches a MyPlayer on a
 * background thread to update that status and notify the ring activity's handler.
 */
package com.belradex.camp.android.business.beans;

import android.os.Handler;

import com.belradex.camp.android.adapter.RingAdapter;

public class PlayerMusic {

	/**
	 * 播放器状态:停止
	 */
	public static final int STATUS_STOP = 1;

	/**
	 * 播放器状态:暂停
	 */
	public static final int STATUS_PAUSE = 2;

	/**
	 * 播放器状态:播放中
	 */
	public static final int STATUS_PLAYING = 3;

	/**
	 * 播放器状态:转为播放中(用于不同音乐间切换时过渡)
	 */
	public static final int STATUS_PREPARING = 4;
	
	private int status;

	private Music music;
	
	public boolean isInterruptedWhenPreparing=false;
	
	public PlayerMusic(Music music) {
		super();
		this.status = STATUS_STOP;
		this.music = music;
	}
	
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Music getMusic() {
		return music;
	}
	
	/**
	 * The thread polls without sleeping, in two phases. First it waits until the player is
	 * playing, then sets STATUS_PLAYING and sends an empty handler message. Then it waits until
	 * the player stops, sets STATUS_STOP and sends another message. Either loop ends early if the
	 * activity reports the player destroyed or the player's musicID no longer == this music's id.
	 */
	public void monitorPlayer(final RingAdapter adapter,final MyPlayer player) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				while(!adapter.getRingAcitivity().isMediaplayerDestoryed() && player.musicID==music.getId()){
					if(player.isPlaying()){
						if(player.musicID==music.getId()){
							status=STATUS_PLAYING;
						}
						Handler handler = adapter.getRingAcitivity().getRingAdapterHandler();
						handler.sendMessage(handler.obtainMessage());
						break;
					}
				}
				while(!adapter.getRingAcitivity().isMediaplayerDestoryed() && player.musicID==music.getId()){
					if(!player.isPlaying()){
						if(player.musicID==music.getId()){
							status=STATUS_STOP;
						}
						Handler handler = adapter.getRingAcitivity().getRingAdapterHandler();
						handler.sendMessage(handler.obtainMessage());
						break;
					}
				}
			}
		}).start();
	}
}
