/*
 * Requests the invite record from api/invite/record. Each reply row parses into the nested Bean,
 * which exposes nickname, creation time and picture.
 */
package com.http.api;

import com.hjq.http.config.IRequestApi;

/** The users the current user has invited; replies List<Bean>. */
public class InviteRecordApi implements IRequestApi {

    @Override
    public String getApi() {
        return "api/invite/record";
    }

    /**
     * Has no setters, so its fields are filled only when the reply is parsed.
     */
    public static class Bean {
        private String nickname;
        private String create_time;
        private String pic;

        public String getNickname() {
            return nickname;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getPic() {
            return pic;
        }
    }
}
