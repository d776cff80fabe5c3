/*
 * One recorded reminder voice, fixed at construction apart from status, which is the only mutable
 * field so the list can mark which row is playing; createTime is stored, but no getter returns it.
 */
package com.calsalio.app.model;

import java.io.Serializable;

/**
 * 自定义提醒录音 (status is list state only: 1 idle, 2 playing)
 */
public class RecordModel implements Serializable{
	private String voiceId;
	private String voiceName;
	private String voiceUrl;
	private String createTime;
	private int status;

	public RecordModel(String voiceId, String voiceName, String voiceUrl,
			String createTime, int status) {
		super();
		this.voiceId = voiceId;
		this.voiceName = voiceName;
		this.voiceUrl = voiceUrl;
		this.createTime = createTime;
		this.status = status;
	}
	public String getVoiceId() { return voiceId; }
	public String getVoiceName() { return voiceName; }
	public String getVoiceUrl() { return voiceUrl; }
	public int getStatus() { return status; }
	public void setStatus(int status) { this.status = status; }
}
