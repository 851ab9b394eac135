// Stand-in for xUtils3's org.xutils.image.ImageOptions: how x.image().bind shows a picture
// (round or not, the drawables shown while loading and on failure).
package org.xutils.image;

public class ImageOptions {

    boolean circular;
    int loadingDrawableId;
    int failureDrawableId;

    private ImageOptions() {
    }

    public static class Builder {
        private final ImageOptions options = new ImageOptions();

        public Builder setCircular(boolean circular) {
            options.circular = circular;
            return this;
        }

        public Builder setLoadingDrawableId(int id) {
            options.loadingDrawableId = id;
            return this;
        }

        public Builder setFailureDrawableId(int id) {
            options.failureDrawableId = id;
            return this;
        }

        public ImageOptions build() {
            return options;
        }
    }
}
