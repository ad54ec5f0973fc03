/*
 * Same envelope shape as ApiResponse, but its payload carries an api_ticket, a captcha URL and a
 * retry interval.
 */
package cn.branonex.chelunheadline.model;

public class CaptchaResponse {
    private int code;
    /**
     * No setter, so it stays null unless the field is written directly.
     */
    private String msg;
    private CaptchaData data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public CaptchaData getData() {
        return data;
    }

    public void setData(CaptchaData data) {
        this.data = data;
    }

    /**
     * Plain mutable holder; api_ticket and captcha_url match the same-named fields in
     * ApiResponse.AuthData.
     */
    public static class CaptchaData{

        private String api_ticket;
        /**
         * Stored as a plain int with no unit or range enforced; it is zero when never set.
         */
        private int get_captcha_interval;

        private String captcha_url;

        public void setApi_ticket(String api_ticket) {
            this.api_ticket = api_ticket;
        }

        public int getGet_captcha_interval() {
            return get_captcha_interval;
        }

        public void setGet_captcha_interval(int get_captcha_interval) {
            this.get_captcha_interval = get_captcha_interval;
        }

        public String getApi_ticket() {
            return api_ticket;
        }

        public String getCaptcha_url() {
            return captcha_url;
        }

        public void setCaptcha_url(String captcha_url) {
            this.captcha_url = captcha_url;
        }
    }
}
