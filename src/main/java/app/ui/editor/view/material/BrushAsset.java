/*
 * Holds one material item's data as public fields with plain getters, plus a download state that
 * several differently named accessors share. Bundled items are built from a drawable and an asset
 * path, and downloaded ones from a file path; getPath chooses between the two. Shop rows also
 * carry URLs, a folder and a pro flag.
 */
package app.ui.editor.view.material;

/**
 * One material: a sticker, brush, frame or background, bundled in the assets, stored in a folder
 * on the device, or offered by the shop.
 */
public class BrushAsset {
    /** Download state of a shop item: 1 = offered, not downloaded yet; 2 = downloaded or bundled. */
    public int downloadState = 2;
    /** RecyclerView view type of the row that shows it (ad rows: 4, 32). */
    public int itemType;
    public String name;
    public String packageName;
    /** Material kind: "sticker", "frame" or "background". */
    public String typeName;
    public boolean pro;
    public String thumbnailUrl;
    public String downloadUrl;
    /** Folder on the device that the item's pack unpacks into. */
    public String folder;
    /** Drawable of a bundled item, -1 when it has none. */
    public int resourceId = -1;
    /** Path of a bundled item inside the assets, such as "brushes/a/1.png". */
    public String assetPath;
    /** Absolute path of a downloaded item's image on the device. */
    public String filePath;
    public String tag;

    /**
     * Leaves downloadState at 2 and resourceId at -1, so a fresh item counts as installed until a
     * caller sets state 1.
     */
    public BrushAsset() {
    }

    /**
     * filePath stays null, so getPath always returns assetPath for this item.
     */
    public BrushAsset(int resourceId, String assetPath) {
        this.resourceId = resourceId;
        this.assetPath = assetPath;
    }

    /** A downloaded item: its image file at filePath (the callers pass "" for the other three). */
    public BrushAsset(String filePath, String name, String packageName, String tag) {
        this.filePath = filePath;
        this.name = name;
        this.packageName = packageName;
        this.tag = tag;
    }

    /**
     * setType, setStatus and setDownloadState all write downloadState, and getType, getCategory
     * and getDownloadState all read it, so they are one value under several names.
     */
    public void setType(int type) {
        downloadState = type;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public int getCategory() {
        return downloadState;
    }

    public int getType() {
        return downloadState;
    }

    public void setStatus(int status) {
        downloadState = status;
    }

    /**
     * True for state 2 only; state 1 and any other value count as not installed.
     */
    public boolean isInstalled() {
        return downloadState == 2;
    }

    /**
     * Independent of downloadState: changing one never touches the other.
     */
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getName() {
        return name;
    }

    public String getPackage() {
        return packageName;
    }

    public String getTypeName() {
        return typeName;
    }

    public boolean isPro() {
        return pro;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getFolder() {
        return folder;
    }

    /** A picture the item carries itself, such as a cut-out (type 3 in the frame editor). */
    public android.graphics.Bitmap bitmap;

    public void setBitmap(android.graphics.Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public android.graphics.Bitmap getBitmap() {
        return bitmap;
    }

    /** Where the item's picture is read from: its asset path, else its file. */
    public String getPath() {
        // When both paths are set, the asset path wins; when neither is set, the result is null.
        return assetPath != null ? assetPath : filePath;
    }
}
