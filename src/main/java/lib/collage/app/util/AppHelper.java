package lib.collage.app.util;

/** Collage screen helper (declared by the collage screen). */
public class AppHelper {
}
