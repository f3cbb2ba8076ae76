/*
 * One shared holder of the signed-in user. getUserInfo returns null until setUserInfo is called.
 * UserInfo cannot change once built, so switching users means setting a new UserInfo.
 */
package unnamed;

/**
 * 当前登录用户，登录（本代码之外）时交入
 */
public class UserSessionHolder {

    private static final UserSessionHolder INSTANCE = new UserSessionHolder();
    private UserInfo userInfo;

    public static UserSessionHolder instance() {
        return INSTANCE;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * 用户信息
     */
    public static class UserInfo {

        private final String userId;
        private final String nickname;

        public UserInfo(String userId, String nickname) {
            this.userId = userId;
            this.nickname = nickname;
        }

        public String getUserId() {
            return userId;
        }

        public String getNickname() {
            return nickname;
        }
    }
}
