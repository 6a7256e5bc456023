// Stand-in for the QQ open SDK: the login token the app sets after a login.
package com.tencent.connect.auth;

/** QQ is not installed here: UserInfo answers an error whatever the token, so it holds nothing. */
public class QQToken {
}
