// Stand-in for AIHelp's user settings (the AIHelp SDK works only against its hosted desk).
package net.aihelp.config;

public class UserConfig {
    public final String userId;

    private UserConfig(String userId) {
        this.userId = userId;
    }

    public static class Builder {
        private String userId;

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public UserConfig build() {
            return new UserConfig(userId);
        }
    }
}
