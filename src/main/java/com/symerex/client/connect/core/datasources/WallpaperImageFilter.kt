package com.symerex.client.connect.core.datasources

import app.content.util.ContentUtils.findImageByName

/**
 * Filter out content that doesn't have a corresponding wallpaper image type.
 */
object WallpaperImageFilter : (ContentData) -> Boolean {
    override fun invoke(data: ContentData): Boolean {
        // Content with no image named "wallpaper" is dropped.
        return findImageByName("wallpaper", data.images) != null
    }
}
