package images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.symerex.client.connect.core.assets.AssetLoader;

import java.io.File;

/**
 * Fills image views with the operator's branding images (splash, logos) by file name, from the
 * operator's files on the device (the chameleon assets directory). A view whose image is missing
 * or unreadable keeps what its layout shows.
 */
public final class ImageLoader {
    private final File directory;

    public ImageLoader() {
        this(AssetLoader.getAssetDirectory("chameleon/assets"));
    }

    public ImageLoader(File directory) {
        this.directory = directory;
    }

    public void load(ImageView view, String fileName) {
        File file = new File(directory, fileName);
        if (!file.isFile()) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        }
    }
}
