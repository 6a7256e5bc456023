package com.alterex.eagle.jpush;

import com.alterex.eagle.service.ThirdServiceActivity;

/**
 * 推送消息的外部链接：在 WebView 中打开 "url"，标题取网页标题
 */
public class OutLinkActivity extends ThirdServiceActivity {
}
