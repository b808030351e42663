/*
 * Replaces Robolectric's asset folder listing with one that cuts each entry at its first slash.
 * The results are collected in a TreeSet, so a folder name appears once and the list comes back
 * sorted.
 */
package app;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;

/**
 * Robolectric lists every file below an asset folder ("dots/1.png"); Android lists only the
 * folder's own entries ("dots"), sorted by name ("bg1" before "bg1.png"). This shadow gives the
 * Android answer, for code that walks the asset folders.
 */
@Implements(value = AssetManager.class, minSdk = 34)
public class AssetDirShadow extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] all = ShadowArscAssetManager14.nativeList(ptr, path);
        if (all == null) {
            return null;
        }
        Set<String> children = new TreeSet<>();
        for (String entry : all) {
            // "dots/1.png" and "dots/2.png" both become "dots"; a name without a slash is kept
            // whole.
            children.add(entry.contains("/") ? entry.substring(0, entry.indexOf('/')) : entry);
        }
        return children.toArray(new String[0]);
    }
}
