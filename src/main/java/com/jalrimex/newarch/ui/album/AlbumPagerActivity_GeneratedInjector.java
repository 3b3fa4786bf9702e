/*
 * Hilt_AlbumPagerActivity casts its component to this type to fill AlbumPagerActivity's injected
 * fields.
 */
package com.jalrimex.newarch.ui.album;

public interface AlbumPagerActivity_GeneratedInjector {
  void injectAlbumPagerActivity(AlbumPagerActivity albumPagerActivity);
}
