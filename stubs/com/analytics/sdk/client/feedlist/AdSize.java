// Stand-in for the analytics aggregation ad SDK ("JH", ad service, not rebuilt): the size asked for.
package com.analytics.sdk.client.feedlist;

public class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
