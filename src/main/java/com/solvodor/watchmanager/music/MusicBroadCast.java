/*
 * Turns music-player broadcasts into start requests for RemoteMusicService: the restart action
 * starts the service with no extras, and any other action is packed into a MusicControlInfo with
 * play state and track data under SET_MUSIC_INFO.
 */
package com.solvodor.watchmanager.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solvodor.iwds.datatransactor.elf.MusicControlInfo;

/**
 * 实现音乐广播监听的接收器
 */
public class MusicBroadCast extends BroadcastReceiver {
	public static final String MUSIC_COMMAND_ACTION = "musicbroadcast.command";
	public static final String SET_MUSIC_INFO = "com.solvodor.music.info";
	private MusicControlInfo info = null;
	private Intent intent;

	public String MUSIC_PLAY_STATE_CHANGE = "com.android.music.playstatechanged",
			MUSIC_HTC_META_CHANGE = "com.htc.music.metachanged",
			MUSIC_HTC_STATE_CHANGE = "com.htc.music.playstatechanged";

	@Override
	public void onReceive(Context context, Intent broadcast) {
		// This is the action RemoteMusicService broadcasts from onDestroy.
		if ("com.restart.music.service.action".equals(broadcast.getAction())) {
			Intent i = new Intent(context, RemoteMusicService.class);
			context.startService(i);
		} else {
			intent = new Intent(context, RemoteMusicService.class);
			info = new MusicControlInfo();

			if (broadcast != null) {
				String action = broadcast.getAction();
				// -1 表示播放，-2 表示暂停
				info.cmd = broadcast.getBooleanExtra("playing", false) ? -1 : -2;

				// Later checks override the default reading: an HTC playstatechanged with
				// isplaying true ends as cmd -1 whatever "playing" held.
				if (action.equals(MUSIC_PLAY_STATE_CHANGE)) {
					info.cmd = broadcast.getBooleanExtra("playstate", false) ? -1 : -2;
				}

				if (action.equals(MUSIC_HTC_STATE_CHANGE)
						|| action.equals(MUSIC_HTC_META_CHANGE)) {
					info.cmd = broadcast.getBooleanExtra("isplaying", false) ? -1 : -2;
				}
				info.musicAlbum = broadcast.getStringExtra("album");
				info.musicArtist = broadcast.getStringExtra("artist");
				info.songName = broadcast.getStringExtra("track");
				// onStartCommand reads the info back under SET_MUSIC_INFO and sends it over the
				// transaction model.
				Bundle bundle = new Bundle();
				bundle.putParcelable(SET_MUSIC_INFO, info);
				intent.putExtras(bundle);
				context.startService(intent);
			}
		}
	}
}
