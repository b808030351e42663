package base.collage.app.config;

/** Collage screen configuration (declared by the collage screen). */
public class CollageConfig {
}
