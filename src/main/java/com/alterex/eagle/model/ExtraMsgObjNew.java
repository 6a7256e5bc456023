/*
 * Holds the extras payload of a push notification, parsed from JSON by
 * NotificationInfo.getExtrasObjNew; it mirrors NotificationInfo.ExtraMsgObj but keeps id as a
 * String and has no jump logic.
 */
package com.alterex.eagle.model;

public class ExtraMsgObjNew extends BaseViewModel {

    private static final long serialVersionUID = -3740977909212986471L;
    public String title;
    public String id;
    public String a_title;
    public String type;
    public String order_number;//订单号（类型为“充值”，“充电”时）
    public String url;//htm内容链接（类型为“at”，“注意事项”时）
    public long send_time;//推送时间（type为“公告”，挪车时）
    public boolean has_link;
    public String link_type;//	"微信"、"app 使用说明"、"店铺 电桩"、"附近 电桩"、"无"
    public String link_style;// 'internal (内部)', 'external (外部)'

    //来源通知,如果有这个字段就不用跳转
    public String notice_from;

    /**
     * True only for the exact, case-sensitive value "internal"; a null link_style gives false.
     */
    public boolean isAppInternal(){
        return "internal".equals(link_style);
    }
}
