/*
 * Shows the screen that gets the user ready to add a device, before the connect step. Its links
 * open a guide web page in a browser or a dialog of animated device images, and its confirm button
 * moves on to ConfigConnectFragment. The dialog is a ViewPager with one dot per page, and a
 * page-change listener keeps the dots in step with the pager. The dialog reference is kept so
 * onDestroyView can dismiss it, and onResume and onPause report page start and end to the
 * analytics agent under TAG.
 */
package com.telraria.smarthome.ui.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.umeng.analytics.MobclickAgent;
import com.telraria.smarthome.R;
import com.telraria.smarthome.app.AppConfig;
import com.telraria.smarthome.common.Log;
import com.telraria.smarthome.ui.activity.BeadFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ClickCountResetTask;
import unnamed.ConfigClickListener;
import unnamed.GuidePagerAdapter;

public class ConfigPrepareFragment extends BeadFragment implements View.OnClickListener{
	/**
	 * The simple class name is used both as the log tag and as the analytics page key, so onResume
	 * and onPause report the same page.
	 */
	public final String TAG = ConfigPrepareFragment.class.getSimpleName();
	public View parentView ;
	public TextView mWatchGuideVideoTextView ;
	public TextView mDeviceConfigStateTextView ;
	public ViewPager viewPager;
	public List<View> viewList;// 把需要滑动的页卡添加到这个list中
	public ImageView[] imageViews;//装载点点图片的容器
	public BootstrapButton mPrepareOkButton ;
	public ImageView prepareImage ;
	/**
	 * None of this class's own methods read clickNum, mHandler or initNum; initNum wraps this
	 * fragment in a ClickCountResetTask.
	 */
	public int clickNum = 0 ;
	public Handler mHandler = new Handler();
	public Runnable initNum = new ClickCountResetTask(this) ;
	/**
	 * Holds the latest guide dialog; each showDeviceConfigState call replaces it, and
	 * onDestroyView dismisses it and clears it.
	 */
	private AlertDialog mStateDialog ;
	
	/**
	 * setDisplayOptions(options, mask) changes only the bits in the mask, so OR-ing into the
	 * current options turns on the logo and home-as-up and leaves every other display flag as it
	 * was.
	 */
	private void initActionBar() {
		ActionBar actionBar = getContext().getSupportActionBar();	
		actionBar.setDisplayOptions(
				  actionBar.getDisplayOptions()
				| ActionBar.DISPLAY_USE_LOGO
				| ActionBar.DISPLAY_HOME_AS_UP,
				  ActionBar.DISPLAY_USE_LOGO
				| ActionBar.DISPLAY_HOME_AS_UP
				);
		actionBar.setTitle(getContext().getBaseContext().getString(R.string.add_device));
		actionBar.setSubtitle(getContext().getString(R.string.prepare_config_subtitle)); 
	}
    /**
     * Inflates a fresh dialog layout on each call and builds two animated pages plus one indicator
     * dot per page. It then wires the adapter and page listener and shows the dialog, keeping it
     * in mStateDialog.
     */
    private void showDeviceConfigState() {
		BeadFragmentActivity context = getContext() ;
    	View guideView = LayoutInflater.from(context).inflate(R.layout.device_config_state, null);
    	
		viewPager = (ViewPager)  guideView.findViewById(R.id.viewpager);
		ViewGroup group = (ViewGroup) guideView.findViewById(R.id.viewGroup);
		
		ImageView doorbellImageView = new ImageView(context);
		doorbellImageView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The AnimationDrawable cast below needs this resource to be an animation list, or it
		// throws ClassCastException; the animation is started before the view is shown.
		doorbellImageView.setImageResource(R.drawable.guide_config_doorbell);
		((AnimationDrawable)doorbellImageView.getDrawable()).start();
		
		ImageView peepholeImageView = new ImageView(context);
		peepholeImageView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		peepholeImageView.setImageResource(R.drawable.guide_config_peephole);
		((AnimationDrawable)peepholeImageView.getDrawable()).start();
		
		viewList = new ArrayList<View>();// 将要分页显示的View装入数组中
		viewList.add(doorbellImageView);
		viewList.add(peepholeImageView);

		

		// 创建一个点点图片个数的数组
		imageViews = new ImageView[viewList.size()];

		// 每一页对应一个指示点
		for (int i = 0; i < viewList.size(); i++) {
			ImageView imageView = new ImageView(context);
			// The 30 by 30 size is in raw pixels, so the dots look smaller on denser screens.
			imageView.setLayoutParams(new ViewGroup.LayoutParams(30, 30));
			imageViews[i] = imageView;
			if (i == 0) {
				// 默认选中第一张图片
				imageViews[i].setBackgroundResource(R.drawable.page_selected);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.page_noselect);
			}
			group.addView(imageViews[i]);
		}
		GuidePagerAdapter pagerAdapter = new GuidePagerAdapter(this) ;
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new PageChangeListener());
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(guideView);
		mStateDialog = builder.show();
	}
	
	
	class PageChangeListener implements ViewPager.OnPageChangeListener {
		public PageChangeListener() {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Every pass marks the selected dot and clears the others. With two dots and page 1
			// selected: i=0 marks dot 1 and clears dot 0, then i=1 marks dot 1 again, leaving only
			// dot 1 selected.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[arg0].setBackgroundResource(R.drawable.page_selected);
				if (arg0 != i) {
					imageViews[i].setBackgroundResource(R.drawable.page_noselect);
				}
			}
		}
	}

	  @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		  parentView = inflater.inflate(R.layout.fragment_config_prepare,container, false);
          Log.i(TAG,"onCreateView");
          mWatchGuideVideoTextView  = (TextView) parentView.findViewById(R.id.watch_guide_video);
          // setFlags replaces the paint's whole flag set, so the underline is added to the
          // existing flags.
          mWatchGuideVideoTextView.getPaint().setFlags(mWatchGuideVideoTextView.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG); 
          mWatchGuideVideoTextView.setOnClickListener(this);

          mDeviceConfigStateTextView = (TextView) parentView.findViewById(R.id.device_config_state);
          mDeviceConfigStateTextView.getPaint().setFlags(mDeviceConfigStateTextView.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG); 
          mDeviceConfigStateTextView.setOnClickListener(this);
          
          mPrepareOkButton = (BootstrapButton) parentView.findViewById(R.id.prepare_ok);
          mPrepareOkButton.setOnClickListener(this);
          prepareImage = (ImageView) parentView.findViewById(R.id.config_indicator);
          // The indicator image only takes clicks when AppConfig.debugMode is on.
          if (AppConfig.debugMode) {
          	prepareImage.setOnClickListener(new ConfigClickListener(this));
          }
          return parentView;
	      }
	  
	    @Override//fragment创建时
		public void onCreate(Bundle savedInstanceState) {	
			super.onCreate(savedInstanceState);
			// Without this flag the system never calls onCreateOptionsMenu, so initActionBar would
			// not run.
			setHasOptionsMenu(true);
	    }
		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
			initActionBar();
		}
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			boolean bRet = false;
			switch (item.getItemId()) {
			case android.R.id.home:
				getContext().onBackPressed() ;
				break;
			default:
				break;
			}
			// Returns false in every case, even after the home button has triggered the activity's
			// back press.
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
		case R.id.watch_guide_video:
			Uri uri = Uri.parse("http://www.vendor.example/mobile/doorbell_config_guide_for_android.html");
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
			break ;
		case R.id.device_config_state:
			showDeviceConfigState() ;			
			break ;
		case R.id.prepare_ok:
			// The confirm button replaces this screen with ConfigConnectFragment.
			getContext().ChangeFragment(ConfigConnectFragment.class, false) ;
			
			break ;
		default:
			break;
		}
	}
	
    @Override
    public void onDestroyView() {
      // The dialog is dismissed before the view is destroyed so it does not outlive the fragment's
      // window; it is nulled so a second call does nothing.
      if (mStateDialog != null) {
        mStateDialog.dismiss();
        mStateDialog = null;
      }
      super.onDestroyView();
    }

    @Override
    public void onPause() {
      super.onPause();
      // Closes the analytics page opened in onResume under the same TAG.
      MobclickAgent.onPageEnd(TAG); 
    
}

    @Override
    public void onResume() {	
      super.onResume();
      MobclickAgent.onPageStart(TAG);
    }

	
}
