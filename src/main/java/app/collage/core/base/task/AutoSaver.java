package app.collage.core.base.task;

import lib.common.app.base.task.BaseAsyncTask;

/** Background work of the editors: doInBackground off the main thread, then onPostExecute on it. */
public abstract class AutoSaver<Params, Progress, Result> extends BaseAsyncTask<Params, Progress, Result> {
}
