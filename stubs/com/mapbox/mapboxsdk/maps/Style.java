// Stand-in for the Mapbox Maps SDK's Style: it keeps the style's address; nothing is fetched or drawn.
package com.mapbox.mapboxsdk.maps;

public class Style {

    private final String uri;

    Style(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public interface OnStyleLoaded {

        void onStyleLoaded(Style style);
    }

    public static class Builder {

        String uri;

        public Builder fromUrl(String url) {
            uri = url;
            return this;
        }
    }
}
