/*
 * Plain holder of the login server's result fields, all kept as strings, with the whole raw answer
 * kept in originalJson.
 */
package com.alritra.alonesdk.internal.data.info;

/**
 * The login server's "result", field by field; originalJson is the whole answer as it came.
 */
public class LoginInfo {
    public String userId, avatar, userName, changePwdCount, userEmail, connectTimeOut, mobile, log_report,
            exception_report, userType, token, authorCode, heartBeat, appId, userPwd, isCreate, snsId, snsName, snsPic;
    public String originalJson;
}
