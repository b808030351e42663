package app.ui.editor.listener;

/** Told which icon of a strip was tapped. */
public interface ColorSelectListener {
    void selectItem(int position);
}
