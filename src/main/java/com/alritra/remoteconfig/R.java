package com.alritra.remoteconfig;

public final class R {
    private R() {
    }

    public static final class xml {
        public static final int network_security_config = 2131886081;

        private xml() {
        }
    }

    public static final class string {
        public static final int sdk_c_clientid = 2131689730;
        public static final int sdk_c_gameId = 2131689731;
        public static final int sdk_c_projectid = 2131689732;

        private string() {
        }
    }
}
