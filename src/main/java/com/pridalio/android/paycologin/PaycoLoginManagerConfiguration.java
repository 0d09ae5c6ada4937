/*
 * Immutable settings built only through Builder, whose fields are copied into final fields at
 * build time, so later builder calls do not change a configuration already built.
 * PaycoLoginManager.init hands it to PaycoLoginConfig, and request code reads the service code,
 * client id and secret, app name, environment and debug flag from there.
 */
package com.pridalio.android.paycologin;

/**
 * PaycoLoginManager.init에 넘기는 설정. Builder로만 만든다.
 */
public class PaycoLoginManagerConfiguration {
    private final String serviceProviderCode;
    private final String clientId;
    private final String clientSecret;
    private final String appName;
    private final EnvType envType;
    private final boolean debug;

    private PaycoLoginManagerConfiguration(Builder builder) {
        serviceProviderCode = builder.serviceProviderCode;
        clientId = builder.clientId;
        clientSecret = builder.clientSecret;
        appName = builder.appName;
        envType = builder.envType;
        debug = builder.debug;
    }

    public String getServiceProviderCode() {
        return serviceProviderCode;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getAppName() {
        return appName;
    }

    public EnvType getEnvType() {
        return envType;
    }

    public boolean isDebug() {
        return debug;
    }

    public static class Builder {
        private String serviceProviderCode;
        private String clientId;
        private String clientSecret;
        private String appName;
        /**
         * Defaults to REAL, the only environment EnvType defines, so callers that never call
         * setEnvType still get server addresses.
         */
        private EnvType envType = EnvType.REAL;
        /**
         * Defaults to false, which keeps response data out of the error logs written by
         * PaycoLoginLoggerUtils.
         */
        private boolean debug;

        public Builder setServiceProviderCode(String serviceProviderCode) {
            this.serviceProviderCode = serviceProviderCode;
            return this;
        }

        public Builder setClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder setClientSecret(String clientSecret) {
            this.clientSecret = clientSecret;
            return this;
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setEnvType(EnvType envType) {
            this.envType = envType;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /**
         * No field is validated here, so build succeeds even when no setter was called.
         */
        public PaycoLoginManagerConfiguration build() {
            return new PaycoLoginManagerConfiguration(this);
        }
    }
}
