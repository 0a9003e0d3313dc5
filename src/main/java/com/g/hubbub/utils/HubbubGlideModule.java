package com.g.hubbub.utils;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module; Glide's annotation processor generates GlideApp from it.
 */
@GlideModule
public final class HubbubGlideModule extends AppGlideModule {

    // The manifest is not scanned for old-style modules.
    @Override
    public boolean isManifestParsingEnabled() {
        // Returning false skips looking for Glide module entries in the manifest.
        return false;
    }
}
