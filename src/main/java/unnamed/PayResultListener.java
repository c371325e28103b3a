/*
 * Parses the product list of a successful access result into the PayPopupView's tables, then sends
 * message 0 to the view's handler. Each entry in return_msg adds three things. First, a
 * CommodityInfo keyed by its description. Second, a pair of choice views for active and storage
 * time. Third, an entry in each of two maps that cross-link those times. A JsonException while
 * parsing, or a failure callback, clears payable and sends message 1 instead.
 */
package unnamed;

import com.telraria.smarthome.accessApi.AccessResultListener;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.payment.CommodityInfo;
import com.telraria.smarthome.ui.view.ChoiceItemTextView;
import com.telraria.smarthome.ui.view.PayPopupView;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class PayResultListener extends AccessResultListener {

    public final PayPopupView view;

    public PayResultListener(PayPopupView owner) {
        view = owner;
    }

    @Override
    public void onResultOk(Object object) {
        super.onResultOk(object);
        try {
            JsonArrayUtils jsonArray = ((JsonObject) object).getJSONArray("return_msg");
            for (int i = 0; i < jsonArray.length(); i++) {
                JsonObject success = jsonArray.getJSONObject(i);
                String good_major_num = success.get("good_major_num").toString();
                String good_sub_num = success.get("good_sub_num").toString();
                String good_sub_des = success.get("good_sub_des").toString();//时间配置描述
                int good_price = success.getInt("good_price");
                int good_discount_price = success.getInt("good_discount_price");
                Locale locale = Locale.getDefault();
                String country = locale.getLanguage() + "-" + locale.getCountry();
                // Example: a default locale of en-US gives "en-US", so "1个月" in the description is
                // replaced by "One Month" before the description is used as a key or a label.
                if (country.contains("en")) {
                    good_sub_des = good_sub_des.replace("1个月", "One Month");
                }
                view.goodInfoListMap.put(good_sub_des, new CommodityInfo(good_major_num,
                        good_sub_num, good_sub_des, good_price, good_discount_price));
                // Both good_sub_des and good_sub_num need a '-'. The part before it feeds the
                // active-time view and the part after it feeds the storage-time view. The
                // good_sub_num parts must parse as ints. Example: good_sub_num "3-12" gives 3 and
                // 12.
                String[] activeTimeString = good_sub_des.split("-");
                String[] storageTimeString = good_sub_num.split("-");
                ChoiceItemTextView activeTime = new ChoiceItemTextView(view.mContext,
                        activeTimeString[0], false, Integer.parseInt(storageTimeString[0]));
                ChoiceItemTextView storageTime = new ChoiceItemTextView(view.mContext,
                        activeTimeString[1], false, Integer.parseInt(storageTimeString[1]));
                view.activeTimeSet.add(activeTime);
                view.storageTimeSet.add(storageTime);

                int active = activeTime.getValue();
                int storage = storageTime.getValue();
                // usableStorageTimeMap lists, for each active value, every storage value offered
                // with it; usableActiveTimeMap holds the reverse. A repeated pair is appended
                // again, not merged.
                List<Integer> storageTimeList = view.usableStorageTimeMap.get(active);
                if (storageTimeList == null) {
                    storageTimeList = new LinkedList<>();
                    storageTimeList.add(storage);
                    view.usableStorageTimeMap.put(active, storageTimeList);
                } else {
                    storageTimeList.add(storage);
                }

                List<Integer> activeTimeList = view.usableActiveTimeMap.get(storage);
                if (activeTimeList == null) {
                    activeTimeList = new LinkedList<>();
                    activeTimeList.add(active);
                    view.usableActiveTimeMap.put(storage, activeTimeList);
                } else {
                    activeTimeList.add(active);
                }
            }
            view.handler.sendEmptyMessage(0);
        } catch (JsonException e) {
            e.printStackTrace();
            view.payable = false;
            view.handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onFail(int code, String msg) {
        Log.d("AccessResultListener", msg);
        view.payable = false;
        view.handler.sendEmptyMessage(1);
    }

}
