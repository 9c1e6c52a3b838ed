// Stand-in for Google Mobile Ads' AdRequest; the stand-in AdView loads nothing with it.
package com.google.android.gms.ads;

public final class AdRequest {

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
