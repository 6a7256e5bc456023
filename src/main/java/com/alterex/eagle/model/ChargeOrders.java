/*
 * Holds a list of charging orders, each with identifiers for the operator, connector and port,
 * start, end and current times, progress and amount fields, state texts for the car and bike
 * flows, and nested beans for the station, pile, payment order, discount package and fee detail.
 */
package com.alterex.eagle.model;

import java.util.List;

/**
 * 电桩订单
 */
public class ChargeOrders extends BaseViewModel
{

    private static final long serialVersionUID = -3780651297839615901L;
    public List<ChargeOrder> items;

    public static class ChargeOrder extends BaseViewModel
    {
        private static final long serialVersionUID = -2393919448396778576L;

        /**
         * 未提交订单不会有order_state、payment_type、check_id
         */
        public int id;
        public String check_id;// 订单流水号（不要同id弄混淆了！！）
        public String operator_id;// 服务商id
        public String connector_id;// 枪id
        public String port_number;// 枪号
        public String charging_port_id;
        public long started_at;// 开始充电
        public long ended_at;// 结束充电
        public long current_time;// 当前时间

        /**
         * charge_end_time:
         * 预计放枪时间为：如果是按时充电，则为开始时间+剩余时间； 如果是充满断电，则为跳过此项
         * 
         * 0/0 0点整
         */
        public long charge_end_time;// 预计放枪时间为 0：正在充电
        public String state;
        // 为空则表示：小黑正在努力为您充电，请耐心等待~
        // 结束充电流程：待插枪/正在拔枪/已结束
        // end_note：拔枪提示(客户端不用管）
        // charge_type：扫码/刷卡/蓝牙
        // pay_state：未支付/已支付

        // order_state：未支付/已支付

        public String end_note;
        /**
         * Progress is a float, while electricity, quantity and amount are kept as strings.
         */
        public float charge_value;// 充电进度（实数）
        public int timing_mode;// 按时充电分钟数（国标电桩），为0：充满断电 ( 不能省略呀 :300分钟 )
        public String electricity;// 电量
        public String quantity;// 电量
        public String amount;// 总价
        public String lave_etc; // 本次充电剩余时间描述- （正在充电 等项
        public String order_state; // waitPay/Paid/waitCharge/charging

        public String current_wallet;// 账户余额
        public String payment_type;
        public String pay_state; // 可能是等待支付等..
        public String order_state_bike;// 单车等待状态（等待充电等）
        public String charging_long_bike;// 单车时间表述（15分钟前充电完毕，4小时后自动停止，请收费）这种描述
        public String charging_long;// 时间表述（15分钟前充电完毕，4小时后自动停止，请收费）这种描述
        public String shield;// 金盾
        public String charge_standard;
        /**
         * 终止充电标识: RequestTimeOut=超时没响应. NormalBreak=正常结束
         */
        public String end_state;

        /**
         * 电桩信息
         */
        public PileInfo charging_station;// 电桩信息
        /**
         * Station and pile reuse address and pile types nested in ParkBatt.ParkItem, so their
         * shape follows that class.
         */
        public ParkBatt.ParkItem.Piles charging_pile;// 电桩端口

        /**
         * 未提交订单没有order对象
         */
        public PayOrder order;// 订单（等价于MEData::Order）

        public String record_source;//订单source
        public String port_new;
        public String qr_code;
        public boolean is_cec;	//是否真国标，false是假的，而且有可能是用微信扫码的
        public int charge_types;
        /**
         *  用于查询充电记录   充电方式    用于区别  APP扫码    微信扫码呀     等
         */
        public int charge_type = charge_types;// 与charging_pile中charge_type差不多
        public String card_shield;// 刷卡时-刷卡卡片的shield

        public long created_at;// 同started_at
        public long updated_at;

        /**
         * Payment record for the order; its activity holds only an id and title.
         */
        public static class PayOrder extends BaseViewModel
        {
            private static final long serialVersionUID = 7152489431061786042L;

            public int id;
            public String number;
            public String trade_number;
            public String payment_type;
            public String shield;
            public String card_number;
            public String shipping_shield;
            public Activities activity;

            public static class Activities extends BaseViewModel
            {
                private static final long serialVersionUID = 8927231415155306654L;
                public int id;
                public String title;
            }
        }

        /**
         * Station summary with an id, name, structured address from ParkBatt.ParkItem and a
         * street_address string.
         */
        public static class PileInfo extends BaseViewModel
        {
            private static final long serialVersionUID = -2502668498999669639L;

            public int id;// 电桩信息id
            public String name;
            public ParkBatt.ParkItem.Address address;
            public String street_address;
        }

        public DiscountPackageBean discount_package;

        /**
         * Discount package applied to the order, reduced to a name and a shield string.
         */
        public static class DiscountPackageBean extends BaseViewModel
        {
            private static final long serialVersionUID = -2502668498999669630L;
            public String name;// 表述string
            public String shield;

        }

        public FeeDetailBean fee_detail;

        /**
         * Declares no serialVersionUID, unlike its siblings, so Java computes one from the class
         * shape and any field change alters it.
         */
        public static class FeeDetailBean extends BaseViewModel
        {
            public String t_name;// 时间规则表述
            public String t_shield;// 时间费用 /小时 
            public String w_shield;// 服务费用 /度 国标用到
            public String all_shield;// 总费用表述 191.11
        }
    }
}
