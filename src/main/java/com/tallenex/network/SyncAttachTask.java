/*
 * Background task that, given a database and a queue of attachments, creates a fresh Agent and a
 * SyncAgent built over that queue. It returns a null result and starts no transfer in this method.
 */
package com.tallenex.network;

import android.content.Context;

import com.tallenex.data.Attachment;
import com.tallenex.database.DatabaseRobot;
import com.tallenex.rsync.model.NoteRevision;
import com.tallenex.task.GenericTask;
import com.tallenex.task.TaskParams;
import com.tallenex.task.TaskResult;

import java.util.Queue;

/**
 * 同步附件异步处理类
 */
public class SyncAttachTask extends GenericTask {

	private Context context;
	private NoteRevision nRevision;
	private SyncAgent syncAgent = null;
	private Agent agent = null;
	private Attachment attachment = null;
	private Queue<Attachment> attachToDownload = null;
	private DatabaseRobot idb;

	/**
	 * The queue reference is handed on unchanged to the SyncAgent constructor.
	 */
	public SyncAttachTask(DatabaseRobot db, Queue<Attachment> syncfiles) {
		idb = db;
		attachToDownload = syncfiles;
	}

	@Override
	protected TaskResult _doInBackground(TaskParams... params) {

		agent = new Agent();
		// The SyncAgent is built on the background thread each time the task runs.
		syncAgent = new SyncAgent(attachToDownload, agent, idb);

		return null;

	}

	@Override
	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
	}

}
