package app.photo.editor.util;

public class BitmapUtils {
}
