package app.common;

public class DialogUtils {
}
