package com.media.loader;

/**
 * Where a loaded image came from.
 */
public final class ImageSource {

    private ImageSource() {
    }

    public enum Source {
        MEMORY, DISK, NETWORK
    }
}
