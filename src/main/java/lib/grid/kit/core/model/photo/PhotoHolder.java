package lib.grid.kit.core.model.photo;

/** A collage photo slot (declared by the collage view). */
public class PhotoHolder {
}
