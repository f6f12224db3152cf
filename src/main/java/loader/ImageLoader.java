package loader;

import android.graphics.Bitmap;

import androidx.media3.exoplayer.image.ImageDecoderException;

/** Loads images; its Listener turns the loaded bytes into a bitmap (app.dispatch4.DispatchAdapter is one). */
public final class ImageLoader {
    private ImageLoader() {
    }

    public interface Listener {
        Bitmap decodeImage(int length, byte[] data) throws ImageDecoderException;
    }
}
