/*
 * Request options for the map search, held in public mutable fields and filled with defaults.
 * Callers change single fields before a request is sent. The empty strings leave the city,
 * charging-mode and parking filters unset.
 */
package com.alterex.eagle.model.map;

import com.alterex.eagle.amap.PositionEntity;
import com.alterex.eagle.model.BaseViewModel;

public class RequestFilter extends BaseViewModel{
    private static final long serialVersionUID = 23182247368L;
    public String order_type = "distance";          //距离由近到远；时间由多到少
    /**
     * Starts true, so a new filter asks for sorting.
     */
    public boolean isSortRequest = true;
    public int ranger = 999999;                     //档位地图选取
    public int is_thirdparty = 0;                   //非第三方
    public String city_name = "";                   //城市名称
    public String pile_current_status = "999";       //一共有多个状态标识，分别为电桩恢复正常，新建电桩，充电完毕，停止充电，就是电桩当前的状态，
                                                    //现在传递的状态标识为999。
    public String pile_charging_mode = "";
    public String parking_area_open_range = "";
    public String parking_area_is_fee = "";
    public String parking_area_operator_id = "";
    /**
     * Three positions copied in from a Filter; all start null.
     */
    public PositionEntity mMyPosition;
    public PositionEntity myLocation;
    public PositionEntity searchEntity;

}
