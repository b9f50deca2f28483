// Replacement for the Easemob chat SDK 2.x message: id, sender, receiver, time, type and JSON attributes.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class EMMessage {

	public enum Type {
		TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD
	}

	public enum Direct {
		SEND, RECEIVE
	}

	String msgId = UUID.randomUUID().toString();
	String from;
	String to;
	long msgTime = System.currentTimeMillis();
	Type type;
	Direct direct;
	JSONObject attributes = new JSONObject();

	EMMessage(Type type, Direct direct) {
		this.type = type;
		this.direct = direct;
	}

	public static EMMessage createReceiveMessage(Type type) {
		return new EMMessage(type, Direct.RECEIVE);
	}

	public static EMMessage createSendMessage(Type type) {
		return new EMMessage(type, Direct.SEND);
	}

	/** The other party: a received message belongs to its sender's conversation, a sent one to its receiver's. */
	String conversationId() {
		return direct == Direct.RECEIVE ? from : to;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}

	public Type getType() {
		return type;
	}

	/**
	 * Only JSONObject values can be set in this stub, where the SDK's message also takes strings,
	 * numbers, booleans and arrays; a JSONException from put becomes an IllegalArgumentException.
	 */
	public void setAttribute(String key, JSONObject value) {
		try {
			attributes.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public JSONObject getJSONObjectAttribute(String key) throws EaseMobException {
		JSONObject value = attributes.optJSONObject(key);
		if (value == null) {
			throw new EaseMobException("attribute " + key + " not found");
		}
		return value;
	}
}
