package app.photo.editor.listener;

/** Told which entry of a colour list was tapped. */
public interface ColorSelectListener {
    void onColorSelected(int position);
}
