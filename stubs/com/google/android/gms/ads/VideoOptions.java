// Stand-in for Google Mobile Ads (com.google.android.gms.ads.VideoOptions), which is not served. The stand-in's
// native ads carry no video, so the options change nothing.
package com.google.android.gms.ads;

public class VideoOptions {
    private VideoOptions() {
    }

    public static class Builder {
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
