/*
 * Runs step 1 of device setup: it reads the phone's current Wi-Fi connection, shows its SSID and
 * fills in the password saved earlier for that SSID. When next is pressed it checks the network in
 * order: Wi-Fi on, SSID known, frequency below 5000 MHz, not the device's own access point,
 * ASCII-only name and a non-empty password (or the user agrees to go on without one). It then
 * stores the password per SSID in AppConfig and hands an ssid, bssid and password map to
 * ConfigStep2Fragment. wifiInfo is refreshed in onCreateView and onResume, and the checks use that
 * cached copy.
 */
package com.telraria.smarthome.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.FontAwesomeText;
import com.umeng.analytics.MobclickAgent;
import com.telraria.smarthome.R;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.common.StringUtils;
import com.telraria.smarthome.ui.view.ChangingAwareEditText;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ConfigNextStepListener;
import unnamed.StringHelper;
import unnamed.UnknownWifiNoteListener;
import unnamed.WifiOffCancelListener;
import unnamed.WifiSettingsListener;

public class ConfigStep1Fragment extends BeadFragment implements View.OnClickListener {
	public final String TAG = ConfigStep1Fragment.class.getSimpleName() ;
    /**
     * The exact text the platform returns as the SSID when it withholds the network name; onResume
     * and onClick compare against it.
     */
    public static final String UNKNOW_SSID = "<unknown ssid>" ;
	/**
	 * Compared with the displayed SSID in onClick; a match means the phone is joined to the
	 * device's own network, and setup is refused.
	 */
	public static final String DEVICE_SOFT_AP_SSID = "@RSC-brand-9" ;
	/**
	 * Tracks password visibility and starts false. The first togglePassword call sets it true and
	 * shows the plain-text input type.
	 */
	public boolean isChecked = false ;
    public  View parentView ;
    public TextView mTvSSID ;
    public ChangingAwareEditText mEtPassword ;
    public FontAwesomeText mShowPassword ;
  public TextView mWatchGuideVideoTextView ;
  public BootstrapButton mNextButton ;
  public Context mContext ;
  public WifiManager mWifiManager ;
  public WifiInfo wifiInfo ;

  /**
   * Makes the unknown-SSID note on SDK 27 and up appear at most once for each fragment instance,
   * even though onResume runs again.
   */
  public boolean isFirstIn = true ;
  /**
   * Created in onCreateView and reused by every goToNextStep call, so put overwrites the same
   * three keys each time.
   */
  public Map<String,String> homeWifi ;
 
    /**
     * Flags any SSID whose encoded bytes have the top bit set, which covers any non-ASCII
     * character, not only Chinese. For example, "Café" encodes é as 0xC3 0xA9, and 0xC3 & 0x80 is
     * non-zero, so it shows the toast and returns true at that byte.
     */
    private boolean checkSSIDChinese() {
        byte[] ssidbyte = wifiInfo.getSSID().getBytes();
        for(int i = 0 ; i < ssidbyte.length ; i++){    
            byte high = (byte) (ssidbyte[i] & 0x80);    
            if(high != 0){
            	Log.d(TAG,"[CFG]SSID is Chinese") ;
            	Toast.makeText(getContext(), R.string.not_support_chinese_SSID, Toast.LENGTH_SHORT).show();
                return true ;
            }
        } 
        return false ;
    }

    
	private void initActionBar() {
		ActionBar actionBar = getContext().getSupportActionBar();
		actionBar.setDisplayOptions(actionBar.getDisplayOptions()
				| ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_HOME_AS_UP,
				ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_HOME_AS_UP);
		actionBar.setTitle(getContext().getBaseContext().getString(
				R.string.add_device));
		actionBar.setSubtitle(getContext().getString(R.string.prepare_config_subtitle)); 
	}

	/**
	 * The dialog cannot be cancelled, so the user must choose either the Wi-Fi settings button or
	 * exit.
	 */
	public void OpenWifiPopUp() {
		Log.d(TAG, "[CFG]WIFI is off");
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(getString(R.string.WIFI_disable))
				.setIcon(R.drawable.ic_launcher).setCancelable(false)
				.setPositiveButton(getString(R.string.turn_on_wifi),
						new WifiSettingsListener(this))
				.setNegativeButton(getString(R.string.exit),
						new WifiOffCancelListener(this));
		builder.show();
	}
    
    /**
     * Flips the state, swaps the eye icon and resets the input type. TYPE_CLASS_TEXT must be OR-ed
     * in, because a variation alone is not a valid input type.
     */
    private void togglePassword() {
	  if (isChecked) {
      		isChecked = false ;
      		mShowPassword.setIcon("fa-eye-slash") ;
      	} else {
      		isChecked = true ;
      		mShowPassword.setIcon("fa-eye") ;
      	}
		 int isPasswordVisible = isChecked ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD ;	
		 int inputFlag = InputType.TYPE_CLASS_TEXT | isPasswordVisible ;
    	 mEtPassword.setInputType(inputFlag);
	}
    
	@SuppressLint("NewApi")
    public int getWifiFrequency(){
    if (Build.VERSION.SDK_INT <= 21 ) {
      // 旧版本系统没有 getFrequency()，从扫描结果中按 SSID 查找
      String ssid = wifiInfo.getSSID() ; 
      if (Build.VERSION.SDK_INT>16 && Build.VERSION.SDK_INT<19) {
    	  if (ssid.startsWith("\"") && ssid.endsWith("\"")){
    		  ssid = StringHelper.cutEnds(ssid, 1 ,1);  
    	  }
      }
      else if(Build.VERSION.SDK_INT>=19){ 
    	  ssid = StringHelper.cutEnds(ssid, 1 ,1);
      }
	  List<ScanResult> wifiScanResults =  mWifiManager.getScanResults();
       for ( ScanResult scanResult : wifiScanResults ) {
    	   if (scanResult.SSID.equals(ssid)) {
        	   return scanResult.frequency ;
    	   }
       }   
       // When no scan result matches it returns -1, which is below 5000, so the 5 GHz check in
       // onClick lets the network through.
       return -1 ; 
    }
    return wifiInfo.getFrequency() ;
    }
    
	// 配置下一步
	public void goToNextStep() {
		// The SSID comes from the displayed text, so it is the quote-trimmed form set in onResume.
		// The password is saved under that SSID, and onResume uses it to refill the field on a
		// later visit.
		homeWifi.put("ssid", mTvSSID.getText().toString());
		homeWifi.put("bssid", wifiInfo.getBSSID());
		homeWifi.put("password", mEtPassword.getText().toString());
		AppConfig
				.getAppConfig(mContext)
				.setHomeWifiPassword(mTvSSID.getText().toString(),
						mEtPassword.getText().toString());
		getContext().ChangeFragment(ConfigStep2Fragment.class, homeWifi);
	}
    
    @Override//fragment创建时
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
   }
	
	
	@Override
	@SuppressLint("WifiManagerLeak")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		parentView = inflater.inflate(R.layout.fragment_config_step1,
				container, false);
		// The activity is cached as mContext for dialogs, toasts and AppConfig lookups.
		mContext = getActivity();
		mTvSSID = (TextView) parentView.findViewById(R.id.networkInput);
		mEtPassword = (ChangingAwareEditText) parentView.findViewById(R.id.input_wifi_code);	
		
		mShowPassword = (FontAwesomeText) parentView
				.findViewById(R.id.wifi_edit);
//		点击小眼睛显示或隐藏密码
		mShowPassword.setOnClickListener(this);

		mWatchGuideVideoTextView = (TextView) parentView
				.findViewById(R.id.watch_guide_video);
		// setFlags replaces the whole paint flag set with just the underline, so anti-aliasing has
		// to be turned back on in the next step.
		mWatchGuideVideoTextView.getPaint().setFlags(
				Paint.UNDERLINE_TEXT_FLAG);
		mWatchGuideVideoTextView.getPaint().setAntiAlias(true);
		mWatchGuideVideoTextView.setOnClickListener(this);

		mNextButton = (BootstrapButton) parentView
				.findViewById(R.id.next_step);
		mNextButton.setOnClickListener(this);

		mWifiManager = (WifiManager) getContext().getSystemService(
				Context.WIFI_SERVICE);
	    // This first snapshot of the connection is refreshed again in onResume before anything is
	    // displayed.
	    wifiInfo = mWifiManager.getConnectionInfo();
	
		homeWifi = new HashMap<String,String>();
		return parentView;
    }

	@Override//fragment恢复时
	public void onResume() {
      Log.i(TAG,"onResume");
      super.onResume();
	  MobclickAgent.onPageStart(TAG); 
      // Re-reads the connection on every resume, so coming back from Wi-Fi settings picks up the
      // new network.
      wifiInfo = mWifiManager.getConnectionInfo();
      String ssid = wifiInfo.getSSID();
  	  StringHelper.logMessage("[CFG]ssid = ", ssid , TAG ) ;
  	  // On SDK 27 and up, an unknown SSID on the first visit shows a note whose OK button is
  	  // handled by UnknownWifiNoteListener.
  	  if (Build.VERSION.SDK_INT >= 27 && ssid.equals(UNKNOW_SSID) && isFirstIn ) {
  		isFirstIn = false ;
  		 new AlertDialog.Builder(mContext)
          .setTitle(R.string.note)               
          .setMessage(R.string.unknown_wifi_note)
          .setCancelable(true)
          .setNegativeButton(R.string.cancel, null)
          .setPositiveButton(R.string.ok, new UnknownWifiNoteListener(this)).show() ;	
  	  }   
     // An unknown SSID shows the placeholder text and clears the password, so no saved password is
     // shown for an unnamed network.
     if (ssid == null || ssid.equals(UNKNOW_SSID)) {
       mTvSSID.setText(R.string.unknown_wifi);
       mEtPassword.setText("");

     }
     else { 
       if (Build.VERSION.SDK_INT>16 && Build.VERSION.SDK_INT<19) {
        	if (ssid.startsWith("\"") && ssid.endsWith("\"")){
        		ssid = StringHelper.cutEnds(ssid, 1 ,1) ;
        	}
       }
        else if(Build.VERSION.SDK_INT>=19){
  	    ssid = StringHelper.cutEnds(ssid, 1 ,1) ; 
        }
  	  mTvSSID.setText(ssid);
      // Looks up the stored password by the trimmed SSID, which matches the key goToNextStep saves
      // under.
      mEtPassword.setText(AppConfig.getAppConfig(mContext).getHomeWifiPassword(ssid));  
    }   		
    }
    
	@Override
	public void onPause() {
      super.onPause();
      MobclickAgent.onPageEnd(TAG); 	
    	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		initActionBar();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bRet = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			getContext().onBackPressed();
			break;
		default:
			break;
		}
		return bRet;
	}

	@Override
	public void onDestroyOptionsMenu() {
		
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		
	}

	
	
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
      case R.id.wifi_edit:
          togglePassword();
          break;
        
        case R.id.watch_guide_video:
          {
            Uri uri = Uri.parse("http://www.vendor.example/mobile/add_device_guide_for_android.html");
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
          };break;
        case R.id.next_step:
        { 
        	int wifiState = mWifiManager.getWifiState() ;
        	// ENABLING counts as on; every other Wi-Fi state opens the turn-on dialog instead.
        	if (wifiState == WifiManager.WIFI_STATE_ENABLED || wifiState == WifiManager.WIFI_STATE_ENABLING) {
  		   // Each failed check shows a toast and breaks out of the switch, so the user stays on
  		   // this screen.
  		   if (wifiInfo.getSSID().equals(UNKNOW_SSID)) {
  			 Toast.makeText(mContext, R.string.unknown_wifi, Toast.LENGTH_SHORT).show();
  			 break ;
  	       }  
          // For example, a channel at 5180 MHz is rejected, while 2437 MHz passes.
          if (getWifiFrequency()  >= 5000) {
          	Toast.makeText(mContext, R.string.not_support_5G_wifi, Toast.LENGTH_SHORT).show();
              break ;
          }
          if (mTvSSID.getText().toString().equals(DEVICE_SOFT_AP_SSID)) {
          	Toast.makeText(mContext, R.string.wifi_is_device_AP, Toast.LENGTH_SHORT).show();
  	          break ;
  	      	} 
  	      boolean ChineseSsid = checkSSIDChinese() ; 
            if (ChineseSsid) {
              break ;
            }
            // An empty password does not block setup: a yes/no dialog lets the user confirm, with
            // the yes button handled by ConfigNextStepListener.
            if (StringUtils.isEmpty(mEtPassword.getText().toString())) {
          	Log.d(TAG, "[CFG]password is null");
              //弹出Dialog询问用户是否进行配置
          	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
          	builder.setTitle(R.string.note);
          	builder.setMessage(R.string.password_empty);
          	builder.setNegativeButton(R.string.no, null);
          	builder.setPositiveButton(R.string.yes, new ConfigNextStepListener(this));
          	builder.show();
          	break ;
        }
           goToNextStep() ;  
        } else {
     		OpenWifiPopUp() ;
     	}
        } break;
        default:break;
      }
    }

}
