/*
 * Result of one server check, built by LicenseCheckClient from the decrypted reply. Only the code
 * is always set; the other fields stay null unless the reply had at least five fields. isSuccess
 * is true only for code "100", and a null code gives false.
 */
package com.m3839.sdk.paid.internal;

public class CheckResult {

    private String code;
    private String userId;
    private String type;
    private String token;
    private String extra;

    public CheckResult(String code) {
        this.code = code;
    }

    public CheckResult(String code, String userId, String type, String token, String extra) {
        this.code = code;
        this.userId = userId;
        this.type = type;
        this.token = token;
        this.extra = extra;
    }

    public String getCode() {
        return code;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public boolean isSuccess() {
        return "100".equals(code);
    }

    public String getExtra() {
        return extra;
    }
}
