package com.sromku.simple.fb;

/**
 * Stand-in for Simple Facebook's configuration (com.sromku.simple.fb.SimpleFacebookConfiguration),
 * which no registry serves. It only holds what the app sets.
 */
public class SimpleFacebookConfiguration {
    final String mAppId;
    final String mNamespace;
    final Permission[] mPermissions;

    private SimpleFacebookConfiguration(Builder builder) {
        mAppId = builder.mAppId;
        mNamespace = builder.mNamespace;
        mPermissions = builder.mPermissions;
    }

    public static class Builder {
        private String mAppId;
        private String mNamespace;
        private Permission[] mPermissions;

        public Builder setAppId(String appId) {
            mAppId = appId;
            return this;
        }

        public Builder setNamespace(String namespace) {
            mNamespace = namespace;
            return this;
        }

        public Builder setPermissions(Permission[] permissions) {
            mPermissions = permissions;
            return this;
        }

        public SimpleFacebookConfiguration build() {
            return new SimpleFacebookConfiguration(this);
        }
    }
}
