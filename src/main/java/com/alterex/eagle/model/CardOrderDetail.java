/*
 * Holds one card order detail with express number, card number, the nested order and the consignee
 * address.
 */
package com.alterex.eagle.model;

public class CardOrderDetail extends BaseViewModel
{
    public int id;
    public String name;
    public String express_no;
    public long created_at;
    public long updated_at;
    public String card_number;
    public CardOrder order;
    public String state;
    public AccountAddress consignee;

    /**
     * Checks state, not the order's shipments_state; a null state gives false.
     */
    public boolean hasSend()
    {
        return "已发货".equals(this.state);
    }
}
