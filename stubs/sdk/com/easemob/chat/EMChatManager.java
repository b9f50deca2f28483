// Replacement for the Easemob chat SDK 2.x chat manager: keeps the messages of every conversation
// in a local SQLite table (easemob_chat.db) and the loaded conversations in memory.
package com.easemob.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.easemob.EMCallBack;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {

	/** Told of every message received. */
	public interface MessageListener {
		void onNewMessage(EMMessage message);
	}

	private static final EMChatManager instance = new EMChatManager();

	private SQLiteOpenHelper dbHelper;
	private final Map<String, EMConversation> conversations = new HashMap<>();
	private final List<MessageListener> listeners = new ArrayList<>();

	public static EMChatManager getInstance() {
		return instance;
	}

	/** Opens the message store of the app. */
	public synchronized void init(Context context) {
		conversations.clear();
		dbHelper = new SQLiteOpenHelper(context.getApplicationContext(), "easemob_chat.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE message (msg_id TEXT PRIMARY KEY, conversation TEXT, msg_from TEXT,"
						+ " msg_to TEXT, msg_time INTEGER, type TEXT, direct TEXT, attributes TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public synchronized void addMessageListener(MessageListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized EMConversation getConversation(String username) {
		EMConversation conversation = conversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation(username);
			conversations.put(username, conversation);
		}
		return conversation;
	}

	/** Stores a message as it comes in (or is sent); a message id already stored is ignored. */
	public synchronized void importMessage(EMMessage message) {
		ContentValues values = new ContentValues();
		values.put("msg_id", message.msgId);
		values.put("conversation", message.conversationId());
		values.put("msg_from", message.from);
		values.put("msg_to", message.to);
		values.put("msg_time", message.msgTime);
		values.put("type", message.type.name());
		values.put("direct", message.direct.name());
		values.put("attributes", message.attributes.toString());
		if (dbHelper.getWritableDatabase().insertWithOnConflict("message", null, values,
				SQLiteDatabase.CONFLICT_IGNORE) == -1) {
			return;
		}
		EMConversation conversation = conversations.get(message.conversationId());
		if (conversation != null) {
			conversation.getAllMessages().add(message);
		}
		if (message.direct == EMMessage.Direct.RECEIVE) {
			for (MessageListener listener : new ArrayList<>(listeners)) {
				listener.onNewMessage(message);
			}
		}
	}

	/** Drops the conversations held in memory; the store stays. */
	public synchronized void logout(EMCallBack callback) {
		// The SDK's logout also signs out of the chat server; here no network call is made,
		// onSuccess runs at once on the caller's thread, and onError is never called.
		conversations.clear();
		if (callback != null) {
			callback.onSuccess();
		}
	}

	int countMessages(String username) {
		return (int) DatabaseUtils.queryNumEntries(dbHelper.getReadableDatabase(), "message",
				"conversation = ?", new String[]{username});
	}

	/** Up to limit messages of a conversation, oldest first: the latest ones, or those stored before beforeMsgId. */
	List<EMMessage> loadMessages(String username, String beforeMsgId, int limit) {
		String selection = "conversation = ?";
		String[] args = {username};
		if (beforeMsgId != null) {
			selection += " AND rowid < (SELECT rowid FROM message WHERE msg_id = ?)";
			args = new String[]{username, beforeMsgId};
		}
		List<EMMessage> result = new ArrayList<>();
		Cursor c = dbHelper.getReadableDatabase().query("message", null, selection, args, null, null,
				"rowid DESC", String.valueOf(limit));
		try {
			while (c.moveToNext()) {
				EMMessage message = new EMMessage(EMMessage.Type.valueOf(c.getString(c.getColumnIndex("type"))),
						EMMessage.Direct.valueOf(c.getString(c.getColumnIndex("direct"))));
				message.msgId = c.getString(c.getColumnIndex("msg_id"));
				message.from = c.getString(c.getColumnIndex("msg_from"));
				message.to = c.getString(c.getColumnIndex("msg_to"));
				message.msgTime = c.getLong(c.getColumnIndex("msg_time"));
				message.attributes = new JSONObject(c.getString(c.getColumnIndex("attributes")));
				result.add(0, message);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		} finally {
			c.close();
		}
		return result;
	}
}
