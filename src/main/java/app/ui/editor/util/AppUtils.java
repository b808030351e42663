package app.ui.editor.util;

public class AppUtils {
}
