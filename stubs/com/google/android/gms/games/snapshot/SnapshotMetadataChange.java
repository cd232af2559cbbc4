// Stand-in for Google Play Games' SnapshotMetadataChange: the description and cover image a commit
// writes with a save.
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

public class SnapshotMetadataChange {
    private final Bitmap coverImage;
    private final String description;

    private SnapshotMetadataChange(Bitmap coverImage, String description) {
        this.coverImage = coverImage;
        this.description = description;
    }

    public Bitmap getCoverImage() {
        return coverImage;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Builder sets only cover image and description; the Play Games builder also sets played time
     * and progress.
     */
    public static class Builder {
        private Bitmap coverImage;
        private String description;

        public Builder setCoverImage(Bitmap coverImage) {
            this.coverImage = coverImage;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange(coverImage, description);
        }
    }
}
