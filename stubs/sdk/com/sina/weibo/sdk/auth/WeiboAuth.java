// Stand-in for the Weibo SDK: the Weibo sign-in (the app only declares it).
package com.sina.weibo.sdk.auth;

public class WeiboAuth {
}
