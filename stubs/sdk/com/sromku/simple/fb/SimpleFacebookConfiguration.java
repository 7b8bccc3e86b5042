package com.sromku.simple.fb;

/**
 * Stand-in for Simple Facebook's configuration (com.sromku.simple.fb.SimpleFacebookConfiguration),
 * which no registry serves. Nothing reads what the app sets.
 */
public class SimpleFacebookConfiguration {

    public static class Builder {
        public Builder setAppId(String appId) {
            return this;
        }

        public Builder setNamespace(String namespace) {
            return this;
        }

        public Builder setPermissions(Permission[] permissions) {
            return this;
        }

        public SimpleFacebookConfiguration build() {
            return new SimpleFacebookConfiguration();
        }
    }
}
