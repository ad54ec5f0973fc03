/*
 * Holds a response made of a numeric code, a message and an AuthData payload carrying tickets,
 * tokens and account flags. The snake_case getters and setters mirror the field names exactly.
 * These are plain mutable holders with no validation, so any field may be null, zero or false when
 * it was never filled.
 */
package cn.branonex.chelunheadline.model;

public class ApiResponse {
    private int code;
    /**
     * Has a getter but no setter, so only code that writes the field directly can fill it.
     */
    private String msg;
    private AuthData data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public AuthData getData() {
        return data;
    }

    public void setData(AuthData data) {
        this.data = data;
    }

    /**
     * Mutable holder with one getter and one setter per field; it shares api_ticket and
     * captcha_url with CaptchaData.
     */
    public static class AuthData{
        private String api_ticket;
        private String captcha_url;

        /**
         * The token pair is kept as raw strings; nothing here checks or refreshes them.
         */
        private String ac_token;
        private String rf_token;
        private int expire;
        private int secure_level;
        private boolean new_user;

        public String getCaptcha_url() {
            return captcha_url;
        }

        public void setCaptcha_url(String captcha_url) {
            this.captcha_url = captcha_url;
        }

        public String getApi_ticket() {
            return api_ticket;
        }

        public void setApi_ticket(String api_ticket) {
            this.api_ticket = api_ticket;
        }

        public String getAc_token() {
            return ac_token;
        }

        public void setAc_token(String ac_token) {
            this.ac_token = ac_token;
        }

        public String getRf_token() {
            return rf_token;
        }

        public void setRf_token(String rf_token) {
            this.rf_token = rf_token;
        }

        public int getExpire() {
            return expire;
        }

        public void setExpire(int expire) {
            this.expire = expire;
        }

        public int getSecure_level() {
            return secure_level;
        }

        public void setSecure_level(int secure_level) {
            this.secure_level = secure_level;
        }

        public boolean isNew_user() {
            return new_user;
        }

        public void setNew_user(boolean new_user) {
            this.new_user = new_user;
        }
    }
}
