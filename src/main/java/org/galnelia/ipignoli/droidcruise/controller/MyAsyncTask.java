package org.galnelia.ipignoli.droidcruise.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import org.galnelia.ipignoli.droidcruise.R;

/**
 * A background task that shows a progress dialog named after it while it runs, reports a failure
 * with an error message, and hands its result (null on failure) to the EndTaskListener.
 */
public abstract class MyAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	/**
	 * Called on the UI thread with the task's result when the task ends.
	 */
	public interface EndTaskListener<T> {
		public void notify(T object);
	}

	protected Activity activity;
	private EndTaskListener<Result> listener;
	private int titleId;
	private ProgressDialog dialog;
	private Exception error;

	protected MyAsyncTask(Activity activity, EndTaskListener<Result> listener, int titleId) {
		this.activity = activity;
		this.listener = listener;
		this.titleId = titleId;
	}

	/**
	 * The task's work, run in the background.
	 */
	protected abstract Result perform(Params... params) throws Exception;

	@Override
	protected void onPreExecute() {
		dialog = ProgressDialog.show(activity, activity.getString(titleId), activity.getString(R.string.in_progress), true);
	}

	@Override
	protected Result doInBackground(Params... params) {
		try {
			return perform(params);
		} catch (Exception e) {
			Log.println(Log.ERROR, "droidcruise.MyAsyncTask", activity.getString(titleId) + ": " + e);
			error = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		if (error != null) {
			Toast.makeText(activity, activity.getString(R.string.err_on) + " " + activity.getString(titleId) + ": " + error.getMessage(), Toast.LENGTH_LONG).show();
		}
		listener.notify(result);
	}
}
