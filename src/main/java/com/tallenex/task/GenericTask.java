/*
 * Wraps AsyncTask so subclasses implement only _doInBackground on the worker thread, while the
 * pre-execute, progress, post-execute and cancel steps, which AsyncTask runs on the UI thread, are
 * forwarded to an optional TaskListener.
 */
package com.tallenex.task;

import android.os.AsyncTask;

/**
 * AsyncTask whose work is _doInBackground and whose steps are reported to the TaskListener, if
 * one is set.
 */
public abstract class GenericTask extends AsyncTask<TaskParams, Object, TaskResult> {
	/**
	 * Set it before execute(), because onPreExecute runs inside that call.
	 */
	private TaskListener mListener = null;

	protected abstract TaskResult _doInBackground(TaskParams... params);

	public void setListener(TaskListener taskListener) {
		mListener = taskListener;
	}

	@Override
	protected TaskResult doInBackground(TaskParams... params) {
		return _doInBackground(params);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mListener != null) {
			mListener.onPreExecute(this);
		}
	}

	@Override
	protected void onPostExecute(TaskResult result) {
		super.onPostExecute(result);
		if (mListener != null) {
			mListener.onPostExecute(this, result);
		}
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
		if (mListener != null) {
			// Only the first published value is forwarded; publishProgress() with no arguments
			// reports null.
			mListener.onProgressUpdate(this, values.length > 0 ? values[0] : null);
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (mListener != null) {
			mListener.onCancelled(this);
		}
	}
}
