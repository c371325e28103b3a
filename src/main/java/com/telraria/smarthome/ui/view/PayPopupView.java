/*
 * Shows a bottom popup where the user picks an active time and a storage period for a video cloud
 * storage purchase. The constructor shows the popup and requests the fee list for goods type "C",
 * this device and the given active time. A result listener and a handler callback, both given this
 * view, take part in handling that request. Checking an item in one list narrows the other list
 * through the usable-time maps, and the price is looked up under the key "activeTime-storageTime".
 * The confirm button closes this popup and opens PayEnsurePopupView with a count of 1 and the
 * discount price.
 */
package com.telraria.smarthome.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telraria.smarthome.R;
import com.telraria.smarthome.accessApi.APIPayment;
import com.telraria.smarthome.app.Utils;
import com.telraria.smarthome.payment.CommodityInfo;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import unnamed.ChoiceItemValueComparator;
import unnamed.PayPopupDismissListener;
import unnamed.PayPopupHandlerCallback;
import unnamed.PayResultListener;

public class PayPopupView implements View.OnClickListener, SingleChoiceLayout.OnCheckedChangeListener {

    public final int GET_FEE_SUCCESS = 0;
    public final int GET_FEE_FAILED = 1;
    public final String csGood = "C";//云存储商品类别

    public Handler handler;
    public Context mContext;

    public PopupWindow popupView;
    public TextView tvDeviceId;
    public SingleChoiceLayout storageTime;
    public SingleChoiceLayout activeTime;
    public DiscountView tvTotalFee;
    public Button inception;

    public String selectedStorageTime;
    public String selectedActiveTime;
    public boolean payable = true;
    public String deviceId;
    public View parentView;

    public CommodityInfo selectedCommodityInfo;

    public boolean bTurnVideoCloudStorageOn;

    /**
     * A TreeSet keeps items in comparator order and drops any item that the comparator ranks equal
     * to one already present.
     */
    public Comparator<ChoiceItemTextView> myComparator = new ChoiceItemValueComparator(this);
    /**
     * Keyed by the active-time text, a hyphen and the storage-time text, as setTotalFee looks it
     * up.
     */
    public Map<String, CommodityInfo> goodInfoListMap = new HashMap<String, CommodityInfo>();
    /**
     * Maps a storage-time item value to the active-time values allowed with it;
     * usableStorageTimeMap holds the reverse mapping.
     */
    public Map<Integer, List<Integer>> usableActiveTimeMap = new HashMap<Integer, List<Integer>>();
    public Map<Integer, List<Integer>> usableStorageTimeMap = new HashMap<Integer, List<Integer>>();
    public Set<ChoiceItemTextView> storageTimeSet = new TreeSet<ChoiceItemTextView>(myComparator);
    public Set<ChoiceItemTextView> activeTimeSet = new TreeSet<ChoiceItemTextView>(myComparator);

    public PayPopupView(Context context, View parent, String deviceId, String activeTime, boolean bTurnVideoCloudStorageOn) {
        this.mContext = context;
        this.bTurnVideoCloudStorageOn = bTurnVideoCloudStorageOn;

        // 1.加载布局
        View view = LayoutInflater.from(context).inflate(R.layout.pay_order_item, null, false);
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // 2.测量这个View
        view.measure(w, h);
        // 3.获取测量后的高宽
        int height = view.getMeasuredHeight();
        // 4.通过高宽和参照视图PopupWindow
        popupView = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, height, true);
        popupView.setTouchable(true);
        // A background drawable together with outside touchability lets a touch outside dismiss
        // the popup. On older Android releases, outside dismissal only works when a background is
        // set.
        popupView.setBackgroundDrawable(new BitmapDrawable());
        popupView.setOutsideTouchable(true);
        setBackgroundAlpha(0.5f);
        int[] windowSize = Utils.getScreenSize(context);
        int screenHeight = windowSize[1];
        // This is the top offset that places the popup's bottom at the screen bottom, as in
        // PayEnsurePopupView.
        int dh = screenHeight - popupView.getHeight();
        parentView = parent;
        popupView.showAtLocation(parentView, Gravity.TOP, 0, dh);
        // 设置popupview消失监听
        popupView.setOnDismissListener(new PayPopupDismissListener(this));

        this.deviceId = deviceId;
        tvDeviceId = (TextView) view.findViewById(R.id.deviceId);
        tvDeviceId.setText(deviceId);
        storageTime = (SingleChoiceLayout) view.findViewById(R.id.storageTime);
        this.activeTime = (SingleChoiceLayout) view.findViewById(R.id.activeTime);
        tvTotalFee = (DiscountView) view.findViewById(R.id.total_fee);
        inception = (Button) view.findViewById(R.id.inception);

        // Uses the Looper of the constructing thread. It is created after the views are bound and
        // before the fee request below starts.
        handler = new Handler(new PayPopupHandlerCallback(this));

        storageTime.setOnCheckedChangeListener(this);
        this.activeTime.setOnCheckedChangeListener(this);
        inception.setOnClickListener(this);

        // Sent last, after every listener is attached, so results have somewhere to go.
        APIPayment.getVideoCloudStorageOrderFee(csGood, deviceId, activeTime, new PayResultListener(this));
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public final void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ((Activity) mContext).getWindow().setAttributes(lp);
    }

    private void setTotalFee() {
        // Picking "A" and "B" gives the key "A-B". A selection that is still null becomes the text
        // "null" and finds no entry, so the fee is cleared and selectedCommodityInfo stays null,
        // which blocks the confirm button.
        selectedCommodityInfo = goodInfoListMap.get(selectedActiveTime + "-" + selectedStorageTime);
        if (selectedCommodityInfo != null) {
            tvTotalFee.update(selectedCommodityInfo.getPriceString(), selectedCommodityInfo.getDiscountPriceString());
        } else {
            tvTotalFee.clearText();
        }
    }

    /**
     * Each call uses only one argument, and a non-null storage item takes priority. The checked
     * item's value chooses which values stay enabled in the other list. If the other list then has
     * no checked item, its first enabled item is selected.
     */
    private void updateChoiceItem(ChoiceItemTextView storageTimeChoicedItemView, ChoiceItemTextView activeTimeChoicedItemView) {
        if (storageTimeChoicedItemView != null) {
            List<Integer> usableActiveTime = usableActiveTimeMap.get(storageTimeChoicedItemView.getValue());
            activeTime.setEnabledList(usableActiveTime);
            if (activeTime.getCheckedView() == null) {
                activeTime.setFirstEnabledSelected();
            }
        } else if (activeTimeChoicedItemView != null) {
            List<Integer> usableStorageTime = usableStorageTimeMap.get(activeTimeChoicedItemView.getValue());
            storageTime.setEnabledList(usableStorageTime);
            if (storageTime.getCheckedView() == null) {
                storageTime.setFirstEnabledSelected();
            }
        }
    }

    @Override
    public void onCheckedChanged(SingleChoiceLayout choiceLayout, int checkedId) {
        switch (choiceLayout.getId()) {
            case R.id.activeTime:
                // The checked view must be non-null when this callback runs, since its text is
                // read at once.
                ChoiceItemTextView activeTimeChoicedItemView = activeTime.getCheckedView();
                selectedActiveTime = activeTimeChoicedItemView.getText();
                updateChoiceItem(null, activeTimeChoicedItemView);
                // The price is refreshed after the other list has been narrowed.
                setTotalFee();
                break;
            case R.id.storageTime:
                ChoiceItemTextView storageTimeChoicedItemView = storageTime.getCheckedView();
                selectedStorageTime = storageTimeChoicedItemView.getText();
                updateChoiceItem(storageTimeChoicedItemView, null);
                setTotalFee();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.inception:
                // Nothing happens until payable is true and some commodity matches the current
                // pair.
                if (!payable) {
                    return;
                }
                if (selectedCommodityInfo == null) {
                    return;
                }

                // This popup is dismissed first, then the confirmation popup opens at the same
                // parent. The count is fixed at 1, and the discount price is passed as the total
                // in hundredths.
                popupView.dismiss();
                new PayEnsurePopupView(mContext, parentView, deviceId, selectedCommodityInfo, 1,
                        selectedStorageTime, selectedActiveTime, selectedCommodityInfo.getDiscountPrice(), bTurnVideoCloudStorageOn);

                break;
        }
    }

}
