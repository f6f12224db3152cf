package imaging;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.media3.common.ParserException;

import java.io.IOException;

/** Decodes encoded image bytes (app.dispatch4.DispatchAdapter.decodeImage is its only user). */
public final class BitmapDecoder {
    private BitmapDecoder() {
    }

    /**
     * Decodes the first length bytes of data; bytes that hold no image the platform can read throw
     * ParserException.
     */
    public static Bitmap decode(int length, byte[] data) throws ParserException, IOException {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, length);
        if (bitmap == null) {
            throw ParserException.createForMalformedContainer("Could not decode image data", null);
        }
        return bitmap;
    }
}
