package lib.editor.core.base;

/** The app's screens: a CoreActivity. */
public abstract class BaseActivity extends CoreActivity {
}
