package lib.common.app.base.task;

import android.os.AsyncTask;

/**
 * Base of the screens' background tasks (loading photos, saving a collage).
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
