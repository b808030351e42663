package app.data;

public class AppData {
}
