package com.alterex.eagle;

import android.content.Context;

import com.alterex.eagle.model.AccountDetails;
import com.alterex.eagle.model.ActivityItems;
import com.alterex.eagle.model.BaseViewModel;
import com.alterex.eagle.model.CarCategory;
import com.alterex.eagle.model.CarInfo;
import com.alterex.eagle.model.CarInfoShow;
import com.alterex.eagle.model.CardAccountDetail;
import com.alterex.eagle.model.CardOrder;
import com.alterex.eagle.model.ChargeOrders;
import com.alterex.eagle.model.CommentItems;
import com.alterex.eagle.model.CommunityItems;
import com.alterex.eagle.model.CouponItems;
import com.alterex.eagle.model.MyCouponItems;
import com.alterex.eagle.model.MyInvalidCoup;
import com.alterex.eagle.model.MyShopingOrders;
import com.alterex.eagle.model.Orders;
import com.alterex.eagle.model.ParkBatt;
import com.alterex.eagle.model.RecommendActs;
import com.alterex.eagle.model.SaleCode;
import com.alterex.eagle.model.ServiceRecommend;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the server's answers. A resource comes wrapped as {"items":[...], "meta":{}, ...}; an
 * error or a plain answer comes flat, for example {"code":605,"message":"..."} or {"error":"..."}.
 */
public class JSONParser {

	private static final Gson GSON = new Gson();

	/**
	 * The model each list request's items are read into (DjHttpRespHandler(true) callers cast the
	 * list to it).
	 */
	private static final EnumMap<PageViewURL, Class<?>> LIST_MODELS = new EnumMap<PageViewURL, Class<?>>(
			PageViewURL.class);

	static {
		for (PageViewURL pvu : new PageViewURL[] { PageViewURL.PARKING_AREAS_ALL, PageViewURL.PARKING_AREAS_BIKE_ALL,
				PageViewURL.BIKE_PARKING_AREAS_ALL, PageViewURL.PARKING_MAP_ALL, PageViewURL.PARKING_AREAS,
				PageViewURL.PARKING_AREAS_ID, PageViewURL.BIKE_PARKING_MAP_BY_ID, PageViewURL.PARKING_AREAS_HOT,
				PageViewURL.PARKING_AREAS_BIKE_STATIONS, PageViewURL.COMMUNITY_PARK_LIST,
				PageViewURL.COMPANY_PARK_LIST }) {
			LIST_MODELS.put(pvu, ParkBatt.ParkItem.class);
		}
		for (PageViewURL pvu : new PageViewURL[] { PageViewURL.ACTS_LIST, PageViewURL.ACTIVITY_LIST,
				PageViewURL.ANNOUNCE_LIST, PageViewURL.CAR_INFO_ACT }) {
			LIST_MODELS.put(pvu, ActivityItems.Acts.class);
		}
		LIST_MODELS.put(PageViewURL.RECOMMEND_ACTIVITIES, RecommendActs.ItemsBean.class);
		LIST_MODELS.put(PageViewURL.RECOMMEND_SERVICE, ServiceRecommend.ItemsBean.class);
		LIST_MODELS.put(PageViewURL.COMMUNITY_LIST, CommunityItems.Community.class);
		LIST_MODELS.put(PageViewURL.CHARGE_RECODES, ChargeOrders.ChargeOrder.class);
		LIST_MODELS.put(PageViewURL.CARD_LIST, CardOrder.class);
		LIST_MODELS.put(PageViewURL.MY_ORDERLIST, MyShopingOrders.Shop.class);
		LIST_MODELS.put(PageViewURL.MY_COUPON_LIST, MyCouponItems.MyCoupon.class);
		LIST_MODELS.put(PageViewURL.MY_COUPON_INVALID, MyInvalidCoup.InvalidCoup.class);
		LIST_MODELS.put(PageViewURL.COUPON_LIST, CouponItems.Coupon.class);
		LIST_MODELS.put(PageViewURL.COMMENT_LIST, CommentItems.Comment.class);
		LIST_MODELS.put(PageViewURL.COMMENT_DETAIL, CommentItems.Comment.class);
		LIST_MODELS.put(PageViewURL.CAR_INFO, CarInfo.Car.class);
		LIST_MODELS.put(PageViewURL.CAR_INFO_CATEGORY, CarCategory.CarCateInfo.class);
		LIST_MODELS.put(PageViewURL.CAR_INFO_MODIFY, CarInfoShow.UserCar.class);
		LIST_MODELS.put(PageViewURL.USER_ACCOUNT_DETAILS, AccountDetails.ItemsBean.class);
		LIST_MODELS.put(PageViewURL.CARD_ACCOUNT_DETAILS, CardAccountDetail.ItemsBean.class);
		LIST_MODELS.put(PageViewURL.RECHARGE_RECODE, Orders.Order.class);
		LIST_MODELS.put(PageViewURL.EXCHANGE_QRSCAN_SALE_LIST, SaleCode.SaleCodeItem.class);
	}

	/**
	 * The object a request answered with: the first of its items when it is wrapped, else the body
	 * itself (also for empty items: the map's "changed since" requests answer none when nothing
	 * changed); null when its first item is null. Throws for a body that is not a JSON object.
	 * context is not needed to read the body and may be null.
	 */
	public static JSONObject decodeResp(String resp, Context context) throws JSONException {
		JSONObject body = new JSONObject(resp);
		JSONArray items = body.optJSONArray("items");
		if (items != null && items.length() > 0) {
			return items.isNull(0) ? null : items.getJSONObject(0);
		}
		return body;
	}

	/**
	 * The items of a list answer, each read into the model of the request (see LIST_MODELS; a
	 * request without one gives plain BaseViewModels). Throws for a body without items.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Serializable> List<T> parseResult(PageViewURL pvu, String resp) throws JSONException {
		JSONArray items = new JSONObject(resp).getJSONArray("items");
		Class<?> model = LIST_MODELS.get(pvu);
		if (model == null) {
			model = BaseViewModel.class;
		}
		List<T> list = new ArrayList<T>();
		for (int i = 0; i < items.length(); i++) {
			list.add((T) GSON.fromJson(items.get(i).toString(), model));
		}
		return list;
	}

}
