/*
 * Shows a confirmation popup at the bottom of the screen for a video cloud storage order and
 * starts the payment. The constructor measures the layout, shows it as a full-width popup at the
 * screen bottom, dims the Activity window and fills in the device id, periods and price. The two
 * payment buttons set paymentType and swap the radio images. The pay button builds an order from
 * the commodity, the device and the count and passes it to a payment object from PaymentFactory.
 * The result listener, the timeout listener, the dismiss listener and the handler callback each
 * receive this view.
 */
package com.telraria.smarthome.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telraria.smarthome.R;
import com.telraria.smarthome.app.Utils;
import com.telraria.smarthome.common.DoubleUtils;
import com.telraria.smarthome.payment.CommodityInOrderInfo;
import com.telraria.smarthome.payment.CommodityInfo;
import com.telraria.smarthome.payment.EnumPaymentType;
import com.telraria.smarthome.payment.IPayment;
import com.telraria.smarthome.payment.PaymentFactory;
import com.telraria.smarthome.payment.VideoCloudStorageOrder;

import unnamed.PayOrderTimeOutListener;
import unnamed.PaymentResultListener;
import unnamed.PayResultHandler2;
import unnamed.PopupDismissListener;

public class PayEnsurePopupView implements View.OnClickListener, View.OnTouchListener {
    public final String TAG = PayEnsurePopupView.class.getSimpleName();

    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler(new PayResultHandler2(this));

    public final int PAY_FAILED = 0;
    public final int PAY_SUCCESS = 1;
    public Context mContext;

    public PopupWindow popupView;
    public TextView tvDeviceId;
    public TextView tvStorageTime;
    public TextView tvActiveTime;
    public TextView tvTotalFee;
    public RelativeLayout alipayBtn, wechatBtn;
    public LinearLayout pay;
    public ImageView closePopup;
    public ImageView image_wechat, image_alipay;

    /**
     * Stays null until ALI_PAY or WECHAT is clicked. The pay button refuses to go on while it is
     * null.
     */
    public EnumPaymentType paymentType = null;
    public boolean bTurnVideoCloudStorageOn;

    public CommodityInfo commodityInfo;
    public String deviceId;
    public int count;

    public PayEnsurePopupView(Context context, View parent, String deviceId, CommodityInfo commodityInfo, int count,
                              String storageTime, String activeTime, int totalFee, boolean bTurnVideoCloudStorageOn) {
        this.mContext = context;
        this.bTurnVideoCloudStorageOn = bTurnVideoCloudStorageOn;
        View view = LayoutInflater.from(context).inflate(R.layout.pay_ensure, null, false);
        // Measuring with UNSPECIFIED specs gives the layout's natural height, which becomes the
        // popup height so the popup wraps its content.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        int height = view.getMeasuredHeight();
        popupView = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, height, true);
        int[] windowSize = Utils.getScreenSize(context);
        int screenHeight = windowSize[1];
        // This is the offset from the top that puts the popup's bottom edge at the screen bottom.
        // For example, a 1920 px screen and a 600 px popup give dh = 1320.
        int dh = screenHeight - popupView.getHeight();
        popupView.showAtLocation(parent, Gravity.TOP, 0, dh);
        popupView.setTouchable(true);
        // Outside touches do not dismiss the popup. With the interceptor set below, touches above
        // it are consumed instead of being passed on.
        popupView.setOutsideTouchable(false);
        popupView.setFocusable(false);
        // This changes the alpha of the whole Activity window, not just the popup.
        setBackgroundAlpha(0.5f);
        // 设置popupview消失监听
        popupView.setOnDismissListener(new PopupDismissListener(this));
        popupView.setTouchInterceptor(this);

        tvDeviceId = (TextView) view.findViewById(R.id.devId);
        tvStorageTime = (TextView) view.findViewById(R.id.cycle);
        tvActiveTime = (TextView) view.findViewById(R.id.inception_month);
        tvTotalFee = (TextView) view.findViewById(R.id.total_fee);
        alipayBtn = (RelativeLayout) view.findViewById(R.id.alipayBtn);
        wechatBtn = (RelativeLayout) view.findViewById(R.id.weChatBtn);
        pay = (LinearLayout) view.findViewById(R.id.pay);
        closePopup = (ImageView) view.findViewById(R.id.closePopup);
        image_wechat = (ImageView) view.findViewById(R.id.image_wechat);
        image_alipay = (ImageView) view.findViewById(R.id.image_alipay);

        this.deviceId = deviceId;
        this.commodityInfo = commodityInfo;
        this.count = count;

        tvDeviceId.setText(deviceId);
        tvStorageTime.setText(storageTime);
        tvActiveTime.setText(activeTime);
        // totalFee is in hundredths. For example, 1990 / 100 gives 19.9, which is then formatted
        // to two decimal places.
        tvTotalFee.setText(
                context.getString(
                        R.string.order_fee_X,
                        DoubleUtils.convertDoubleToStringInSpecificPrecision(
                                (double) totalFee / 100, 2)));

        // One listener serves all four clickable views and tells them apart by view id.
        alipayBtn.setOnClickListener(this);
        wechatBtn.setOnClickListener(this);
        pay.setOnClickListener(this);
        closePopup.setOnClickListener(this);
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp =
                ((Activity) mContext).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((Activity) mContext).getWindow()
                .addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ((Activity) mContext).getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alipayBtn: {
                paymentType = EnumPaymentType.ALI_PAY;
                image_wechat.setImageResource(R.drawable.circle_non_select);
                image_alipay.setImageResource(R.drawable.circle_select);

                break;
            }
            case R.id.weChatBtn: {
                paymentType = EnumPaymentType.WECHAT;
                image_wechat.setImageResource(R.drawable.circle_select);
                image_alipay.setImageResource(R.drawable.circle_non_select);
                break;
            }
            case R.id.pay: {
                // Payment is refused with a toast until a payment type has been chosen.
                if (paymentType == null) {
                    Toast.makeText(mContext, R.string.no_payment_type_selected, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Each pay click creates a new order and a new payment object.
                VideoCloudStorageOrder order = new VideoCloudStorageOrder(new CommodityInOrderInfo(commodityInfo, deviceId,
                        count));
                IPayment payment = new PaymentFactory().getPayment(mContext, paymentType);
                // The timeout listener is registered on the order before pay() receives it.
                order.setOnTimeOutListener(new PayOrderTimeOutListener(this, payment));
                payment.pay(order, new PaymentResultListener(this, payment));

                break;
            }
            case R.id.closePopup: {
                // Dismissing fires the dismiss listener registered in the constructor.
                popupView.dismiss();
                break;
            }
        }
    }

    // 触摸点在弹窗上方时拦截该事件
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touch y is relative to the popup, so a negative value means the finger is above it.
        // Returning true consumes that touch, and touches inside the popup are handled normally.
        return event.getY(event.getActionIndex()) < 0;
    }

}
