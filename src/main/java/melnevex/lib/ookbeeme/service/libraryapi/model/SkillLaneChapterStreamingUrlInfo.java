/*
 * Carries one chapter's streaming data read from JSON: HLS URLs at several qualities, plus a
 * duration, id and name. getFirstAvailableUrl picks which URL a player should use.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SkillLaneChapterStreamingUrlInfo {
	@JsonProperty("hls_streaming_url")
	private String hls_streaming_url;
	@JsonProperty("hls_streaming_url_480")
	private String hls_streaming_url_480;
	@JsonProperty("hls_streaming_url_720")
	private String hls_streaming_url_720;
	@JsonProperty("hls_streaming_url_1080")
	private String hls_streaming_url_1080;
	@JsonProperty("duration")
	private int duration;
	@JsonProperty("id")
	private int id;
	@JsonProperty("name")
	private String name;
	public SkillLaneChapterStreamingUrlInfo() {
	}
	public int getDuration() {
		return duration;
	}
	
	/**
	 * The URLs are checked in the fixed order default, 480, 720, 1080, and a null or empty one is
	 * skipped. For example, with the default URL null, the 480 URL empty and the 720 URL set, the
	 * 720 URL is returned even if the 1080 URL is also set. If all four are empty, the result is
	 * "", never null.
	 */
	public String getFirstAvailableUrl(){
		String firstAvailableUrl = "";
		if(!TextUtils.isEmpty(hls_streaming_url)){
			firstAvailableUrl = hls_streaming_url;
		}else if(!TextUtils.isEmpty(hls_streaming_url_480)){
			firstAvailableUrl = hls_streaming_url_480;
		}else if(!TextUtils.isEmpty(hls_streaming_url_720)){
			firstAvailableUrl = hls_streaming_url_720;
		}else if(!TextUtils.isEmpty(hls_streaming_url_1080)){
			firstAvailableUrl = hls_streaming_url_1080;
		}
		return firstAvailableUrl;
	}
	public String getHls_streaming_url() {
		return hls_streaming_url;
	}
	public String getHls_streaming_url_1080() {
		return hls_streaming_url_1080;
	}
	public String getHls_streaming_url_480() {
		return hls_streaming_url_480;
	}
	public String getHls_streaming_url_720() {
		return hls_streaming_url_720;
	}
	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	
}
