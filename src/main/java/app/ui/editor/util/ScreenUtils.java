package app.ui.editor.util;

public class ScreenUtils {
}
