package app.drm2;

import app.crypto.CryptoSettings;
import app.platform.DeviceInfo;

import java.util.UUID;

/**
 * Pairs a DRM scheme UUID with its data. The array is kept as passed, not copied.
 */
public final class DeviceDrmInfo implements CryptoSettings {
    // True on the Amazon devices with the models AFTM and AFTB.
    public static final boolean isAmazonFireTv = "Amazon".equals(DeviceInfo.manufacturer) && ("AFTM".equals(DeviceInfo.model) || "AFTB".equals(DeviceInfo.model));
    public final byte[] data;
    public final UUID uuid;

    public DeviceDrmInfo(UUID uuid, byte[] data) {
        this.uuid = uuid;
        this.data = data;
    }
}
