package lib.grid.kit.core.model.shape;

/** Part of a shaped collage layout (declared by the collage view). */
public class ShapeGroup {
}
