/*
 * Callbacks for an image URL, a float progress, a reset and a seek index.
 */
package app.thumbnails;

public interface ThumbnailListener {
    void onImageUrl(String imgUrl);

    void onProgress(float progress);

    void onReset();

    void onSeekIndex(int pos);
}
