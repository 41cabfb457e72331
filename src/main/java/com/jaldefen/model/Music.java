/*
 * Holds a background song's id, display name and address, all plain strings set one by one.
 */
package com.jaldefen.model;

/**喜帖背景音乐
 * 
 *
 */
public class Music {

	private String id; //音乐ID
	private String songName; //歌曲名称
	private String songUrl; //歌曲地址

	public void setId(String id) {
		this.id = id;
	}

	public void setSongName(String songName) {
		this.songName = songName;
	}

	public String getSongUrl() {
		return songUrl;
	}

	public void setSongUrl(String songUrl) {
		this.songUrl = songUrl;
	}

	/**
	 * 下拉框(ArrayAdapter)显示歌曲名称
	 */
	@Override
	public String toString() {
		// Returns null until a name has been set.
		return songName;
	}

}
