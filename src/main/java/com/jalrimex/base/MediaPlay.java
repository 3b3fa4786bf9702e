/*
 * Plays one audio URL at a time through a single MediaPlayer, animating the tapped ImageView's
 * AnimationDrawable background while sound plays. play(iv, url) is the entry point. A new URL
 * releases the old player, rebuilds one via get_mp and init_mp, and prepares it asynchronously so
 * playback begins in the prepared callback. The same URL toggles pause and resume, with isplay,
 * animation and mp shared by every path.
 */
package com.jalrimex.base;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.IOException;

public class MediaPlay {
	/**
	 * mediaPlayer 媒体播放
	 */
	private MediaPlayer mp = null;

	/**
	 * url 音频地址
	 */
	private String url = "";
	
	/**
	 * audioImg 音频图标
	 */
	private ImageView audioImg = null;
	
	/**
	 * isplay 音频播放状态
	 */
	private boolean isplay = false;
	
	/**
	 * animation 音频图标动画效果
	 */
	private AnimationDrawable animation = null;

	/**
	 * toast 提示
	 */
	private Toast toast = null;

	/**
	 * context 上下文
	 */
	private Context context;

	/**
	 * 函数说明：构造方法
	 * 
	 * @param context
	 */
	public MediaPlay(Context context) {
		this.context = context;
		init_mp();
	}

	/**
	 * 函数说明：更换语音图标，并释放上一个语音图标动画
	 * 
	 * @param iv
	 * @return void
	 */
	private void change_img(ImageView iv) {
		if (animation != null) {
			animation.stop();
			audioImg.setBackground(animation);
		}
		audioImg = iv;
		// The new view's background must be an AnimationDrawable or this cast throws; the previous
		// animation is stopped above so only the current view animates.
		animation = (AnimationDrawable) audioImg.getBackground();
	}

	/**
	 * 函数说明：第一次初始化媒体播放器和吐司提示
	 * 
	 * @return void
	 */
	private void init_mp() {
		if (toast == null) {
			toast = Toast.makeText(context, "", Toast.LENGTH_LONG);
		}
		// stop() sets mp to null, so this lets get_mp build a fresh player, while an existing
		// player is reused unchanged.
		if (mp != null) {
			return;
		}
		mp = new MediaPlayer();
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// The player is not released here, so a later call with the same URL reaches
				// play() because isplay is false.
				isplay = false;
				animation.stop();
			}
		});
		// 设置播放音频流的类型
		try {
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
		} catch (IllegalArgumentException e) {

		} catch (IllegalStateException e) {

		}
	}

	/**
	 * 函数说明：开始播放
	 * 
	 * @return void
	 */
	public void start() {
		// Playback starts only in this callback, so the listener is attached before prepareAsync
		// is called.
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				try {
					play();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		});
		try {
			mp.prepareAsync();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 函数说明：暂停
	 * 
	 * @return void
	 */
	private void pause() {
		isplay = false;
		animation.stop();
		mp.pause();
	}

	/**
	 * 函数说明：播放
	 * 
	 * @return void
	 */
	private void play() {
		isplay = true;
		animation.start();
		mp.start();
	}

	/**
	 * 函数说明：停止播放并释放播放器
	 * 
	 * @return void
	 */
	public void stop() {
		isplay = false;
		animation.stop();
		if (mp == null) {
			return;
		}
		mp.stop();
		mp.release();
		mp = null;
	}

	/**
	 * 函数说明：语音播放
	 * 
	 * @param iv
	 * @param url
	 * @return void
	 */
	public void play(ImageView iv, String url) {
		toast.cancel();
		// True only when the URL is unchanged and audio is playing, the same case that pauses
		// below.
		if (this.url.equals(url) && !(this.url.equals(url) && !isplay)) {
			toast = Toast.makeText(context, "暂停播放音频", Toast.LENGTH_LONG);
		} else {
			toast = Toast.makeText(context, "开始播放音频", Toast.LENGTH_LONG);
		}
		toast.show();
		if (iv != audioImg) {
			change_img(iv);
		}
		// For example, tapping B while A plays stops and releases A's player, then sets B as the
		// source and prepares it.
		if (!this.url.equals(url)) {
			this.stop();
			this.url = url;
			get_mp();
			this.start();
		} else {
			// mp is null after stop(), so the same URL is rebuilt and prepared again.
			if (mp == null) {
				get_mp();
				this.start();
			} else if (isplay) {
				this.pause();
			} else {
				this.play();
			}
		}
	}

	/**
	 * 函数说明：初始化播放器并设置音频地址
	 * 
	 * @return void
	 */
	private void get_mp() {
		init_mp();
		try {
			mp.setDataSource(url);
		} catch (IllegalArgumentException e) {
			show_error(e);
		} catch (IllegalStateException e) {
			show_error(e);
		} catch (IOException e) {
			show_error(e);
		}
	}

	/**
	 * 函数说明：音频地址设置失败时提示用户
	 * 
	 * @param e
	 * @return void
	 */
	private void show_error(Exception e) {
		e.printStackTrace();
		toast.cancel();
		toast = Toast.makeText(context, "音频播放失败", Toast.LENGTH_LONG);
		toast.show();
	}
}
