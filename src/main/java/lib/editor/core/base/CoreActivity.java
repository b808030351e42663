/*
 * onCreate fixes the order every screen relies on: it stores activityContext and initialises
 * NetworkUtils, inflates the layout, calls initViews, then posts onLayoutReady to the decor view
 * so it runs later from the main message queue.
 */
package lib.editor.core.base;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.editor.util.NetworkUtils;

/**
 * A screen built from one layout: onCreate shows getLayoutResId(), then initViews() looks its views
 * up; onLayoutReady() runs after the first layout pass.
 */
public abstract class CoreActivity extends AppCompatActivity {
    /** How the screen is shown. */
    public enum Mode {
        NONE
    }

    public Context activityContext;

    public abstract int getLayoutResId();

    public abstract void initViews();

    public abstract Mode getMode();

    public void onLayoutReady() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
        NetworkUtils.init(this);
        setContentView(getLayoutResId());
        // initViews can find views only because setContentView has already run.
        initViews();
        getWindow().getDecorView().post(this::onLayoutReady);
    }
}
