/*
 * Hosts the Cocos2d-x game activity and bridges it to ad and analytics SDKs: native code sends a
 * command string to MrNCallJava, and results go back to native code through MrNCallC as an integer
 * code. onCreate starts a retry loop that waits for MimoSdk to be ready, then builds a bottom
 * banner and a rewarded video worker, whose first load follows 3000 ms later. A video request
 * stores a reward code in the shared static Reward_num, reloads the worker and shows it 800 ms
 * later; on success that code is passed to native code. When the Mimo video fails, the Ksyun
 * VideoAd is shown or loaded instead.
 */
package jp.co.zenrerix.hunter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ksc.ad.sdk.ui.KsyunApplication;
import com.ksc.ad.sdk.ui.KsyunParams;
import com.ksc.ad.sdk.ui.VideoEventListener;
import com.miui.zeus.mimo.sdk.MimoSdk;
import com.miui.zeus.mimo.sdk.ad.AdWorkerFactory;
import com.miui.zeus.mimo.sdk.ad.IAdWorker;
import com.miui.zeus.mimo.sdk.ad.IRewardVideoAdWorker;
import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.commonsdk.UMConfigure;
import com.veltatra.client.ads.internals.adviews.video.VideoAd;
import com.xiaomi.ad.common.pojo.AdType;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.cocos2dx.cpp.LocalNotification;
import org.cocos2dx.lib.Cocos2dxActivity;

public class StarsMainActivity extends Cocos2dxActivity {
	/**
	 * Reward code of the last video request: 0 after onCreate, then 1 to 4 once MrNCallJava picks
	 * a video. Both reward callbacks send it unchanged, and nothing clears it after it is sent.
	 */
	private static int Reward_num;
	public static boolean bannerONOFF=true; //banner开关 true开 fales关
	
	public static final String TAG="Mr";
	/**
	 * Set in onCreate; the static handlers and static methods reach the instance only through this
	 * field, so anything they run before onCreate finds null.
	 */
	public static Activity mActivity;
	private static final String PORTRAIT_POS_ID="YOUR_PORTRAIT_POS_ID";
	private static final String BANNER_POS_ID = "YOUR_BANNER_POS_ID"; //banner广告
	
	/**
	 * Created with no explicit looper, so all three handlers run their messages on the looper of
	 * the thread that first initializes this class. Any failure of load, including a worker that
	 * is not yet created, is caught and only logged.
	 */
	static Handler RewardLoadHandler=new Handler(){//延迟加载激励视频广告
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
         	Log.d("qygad", "-------------------showYCad");
 			try {
 				mPortraitVideoAdWorker.load();
 			} catch (Exception e) {
 				Log.e("MrN", "ShowADf");
 			}//视频广告加载
         	
         	Log.d("Mr.N", "-------------------showYCad");
        }
    };
    
    /**
     * The null check skips the show both before initRewardVideo has run and after onDestroy has
     * cleared the worker.
     */
    static Handler RewardShowHandler=new Handler(){//延迟显示激励视频广告
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
			Log.d("qygad", "-------------------showYCad");
			if(mPortraitVideoAdWorker!=null){
				try{
					Log.e("MrN", "tryloadAD");
					mPortraitVideoAdWorker.show();
				} catch(Exception e){
					Log.e("MrN", "loadADf");
				}
			}
    	}
    };
    
    /**
     * The cast holds because mActivity is only ever set by onCreate of this class.
     */
    static Handler MrNInitAD=new Handler(){//初始化BANNER广告和激励视频广告
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			((StarsMainActivity) StarsMainActivity.mActivity).initbanner();	//初始化BANNER广告
        	Log.d("Mr.N", "-------------------MrNInitAD");
        }
    };
    
    
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	/**
	 * Implemented in native code; it receives reward codes 1 to 4 from the video callbacks and 50
	 * for the Quit command.
	 */
	public static native void MrNCallC(int num);

	public static interface OnResumeListener {   
	   	public void onResume();
	}

	/**
	 * Single listener slot: a later setOnResumeListener replaces the earlier listener, and passing
	 * null stops the call from onResume.
	 */
	private OnResumeListener onResumeListener = null;

	public void setOnResumeListener(OnResumeListener l) {
		   onResumeListener = l;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity= this; 		//mActivity在回调激励视频广告时 需要用到
		UMConfigure.init(this,null/*友盟key*/,null,UMConfigure.DEVICE_TYPE_PHONE,null);//友盟统计SDK
    	LocalNotification.setLocalNotificationChannelId(this);
    	KsyunInit();//Ksyun广告SDK初始化
		((qxactivity) qxactivity.m_qxactivity).des();
    	// Starts at 0, so no reward code is pending until MrNCallJava sets one.
    	Reward_num=0;
    	// Only starts the 2000 ms timer, so the banner and the reward worker do not yet exist when
    	// onCreate returns.
    	MrNInitAD(); // 延迟初始化广告
	}			
	
	@Override
	protected void onDestroy() {
		//Banner广告释放
		if(mBannerAd!=null){
			try{
				mBannerAd.recycle();
			}catch(Exception e){}
		}
		//激励视频广告释放
		if(mPortraitVideoAdWorker!=null){
			try{
				mPortraitVideoAdWorker.recycle();
			}catch(Exception e){}
			// Clearing the static worker makes RewardShowHandler skip any show still queued; the
			// banner field keeps its value.
			mPortraitVideoAdWorker=null;
		}
		
		super.onDestroy();
	}


	@Override
	protected void onPause() {
		UMGameAgent.onPause(this);
		super.onPause();
	}
	@Override
	protected void onResume() {
		UMGameAgent.onResume(this);
		super.onResume();
		// Called after super.onResume and the analytics call, so the listener sees an activity
		// that has already resumed.
		if(onResumeListener != null) onResumeListener.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/*-----------------<< KSYUN SDK >>-----------------*/
	
	public static String adslot_id="YOUR_AD_SLOT_ID";
	public static String ksyun_Ad_Appid = "YOUR_KSYUN_APP_ID";
	
	private VideoAd videoAd;
	private void KsyunInit(){
		KsyunApplication.getInstance().init(StarsMainActivity.this, ksyun_Ad_Appid, true);
		KsyunParams adParams = new KsyunParams();
		adParams.setLogSwitch(true)
                .setmAdSlotId(adslot_id)
                .setCloseShow(false)
                .setVideoEventListener(new VideoEventListener() {
                    @Override
                    public void onAdExist(boolean isAdExist,long code) {
                    	Log.d("Mr.N", "-------------------onAdExist--" + code);
                        String exist = isAdExist ? "有广告" : "没有广告";
                        System.out.println(exist);
                    }

                    @Override
                    public void onVideoCached(boolean isCached) {//发起视频缓存时，是否缓存成功，bool返回
                        System.out.println(isCached ? "已缓存广告视频" : "缓存广告视频失败");
                    }

                    @Override
                    public void onVideoStart() {//视频播放开始
                        System.out.println("开始播放");
                    }

                    @Override
                    public void onVideoCompletion(boolean isLookBack) {//完整播放视频并关闭视频的时候回调，bool：看回存视频 true 看完发送奖励 false
                        // A false flag means the video was watched to the end: the pending reward
                        // code goes to native code and the reward message is printed.
                        if(!isLookBack){
                        	MrNCallC(Reward_num);
                        	System.out.println("奖励已发放");
                        }
                    	
                    }

                    @Override
                    public void onVideoClose(int i) {//关闭广告视频 int：当前进度
                        // The progress is divided by 1000 with integer division, so 15400 prints
                        // as 15 seconds.
                        System.out.println("关闭广告视频，当前进度[" + i / 1000 + "]秒");
                    }

                    @Override
                    public void onVideoError(String s) {//播放或加载视频异常，错误
                    }

                    @Override
                    public void onLandingPageClose(boolean b) {//落地页关闭
                        System.out.println("落地页关闭");
                    }

                    @Override
                    public void onDownloadStart() {//开始下载
                        System.out.println("开始下载");
                    }

                    @Override
                    public void onNetRequestError(String s) {//广告请求 网络请求错误：返回错误信息
                        System.out.println("网络请求错误，错误信息[" + s + "]");
                    }
                });
                // Built once here; ksyunVideoShow uses it without a null check, so it depends on
                // onCreate having run KsyunInit.
                videoAd = new VideoAd(StarsMainActivity.this,adParams);
	}
	/**
	 * Fallback player for Mimo failures: a checkAdState result of 2 is the only case that shows a
	 * video, and any other result starts a load, so a freshly loaded video plays only on a later
	 * call.
	 */
	private void ksyunVideoShow(){
		//已缓存则播放，否则加载
		if(videoAd.checkAdState(StarsMainActivity.this) == 2) {
            videoAd.showVideo(StarsMainActivity.this);
        }else {
            videoAd.loadAd(StarsMainActivity.this);
        }
	}

	
	
	IAdWorker mBannerAd;
	/**
	 * Adds a new FrameLayout over the game view, anchored bottom-centre and 50 dp high, for the
	 * Mimo banner worker to render into. A failure to create or load the worker is printed and
	 * leaves the empty container in place.
	 */
	private void initXiaomiBanner(){
		//------------Mimo BannerAd InitView-------------

		ViewGroup container = new FrameLayout(StarsMainActivity.this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,dip2px(StarsMainActivity.this, 50)); //Banner广告高度50
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL; 	//设置默认底部居中显示
        addContentView(container, params);
        
		try {
			Log.d("Mr.N", "-------------------bannertry");
			mBannerAd = AdWorkerFactory.getAdWorker(StarsMainActivity.this, container, 
					new MimoAdListener() {
				@Override
				public void onAdPresent() {
					Log.d("Mr.N", "-------------------onAdPresent");
				}

				@Override
				public void onAdClick() {
					Log.d("Mr.N", "-------------------onAdClick");
				}

				@Override
				public void onAdDismissed() {

					Log.d("Mr.N", "-------------------onAdDismissed");
				}

				@Override
				public void onAdFailed(String s) {
					Log.d("Mr.N", "-------------------onAdFailed-- " + s);
					

				}

				@Override
				public void onAdLoaded(int i) {
					Log.d("Mr.N", "-------------------onAdLoaded" + i);
				}

				@Override
				public void onStimulateSuccess() {
				Log.d("Mr.N", "-------------------onStimulateSuccess");
				}
				
			}, AdType.AD_BANNER);
			
			Log.d("Mr.N", "-------------------loadAndShow  start");
			mBannerAd.loadAndShow(BANNER_POS_ID);
			Log.d("Mr.N", "-------------------loadAndShow" );


		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Converts dp to pixels using the display density and truncates the result: 50 dp at density
	 * 2.75 gives 137.5, cast to 137.
	 */
	private int dip2px(Context context, float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dpValue, context.getResources().getDisplayMetrics());
    }

	/**
	 * With bannerONOFF false this returns at once, and neither the banner nor the reward worker is
	 * created, so later video requests find no worker.
	 */
	private void initbanner(){
		if(bannerONOFF){
			 // If the SDK is not ready at this moment, the banner and the reward worker are
			 // created on a later try, 2000 ms on.
			 if(MimoSdk.isSdkReady()){
			        // The banner adds a view to the activity, so both workers are built on the UI
			        // thread, the banner first and then the reward worker.
			        runOnUiThread(new Runnable() {
			            @Override
			            public void run() {
			            	Log.e(TAG, "\u0421\ufffd\ufffdbanner \ufffd\ufffdin in 111 ");
			            	initXiaomiBanner();			            	
			            	initRewardVideo();
			            	Log.e(TAG, "\u0421\ufffd\ufffdbanner \ufffd\ufffdin in 222 ");
			            }
			        });
			    }else{
			    	MrNInitAD();
			    }
		}
	}
	static IRewardVideoAdWorker mPortraitVideoAdWorker;
	private void initRewardVideo(){//激励视频广告加载
		try{
           	// Uses mActivity rather than this; both refer to the same instance once onCreate has
           	// run.
           	mPortraitVideoAdWorker=AdWorkerFactory.getRewardVideoAdWorker(mActivity,PORTRAIT_POS_ID,AdType.AD_REWARDED_VIDEO);
        	MimoRewardVideoListener adlistener = new MimoRewardVideoListener() {
        	    @Override
        	   public void onVideoStart() {
        	        Log.i(TAG, "onVideoStart");
        	   }
        	   @Override
        	  public void onVideoPause() {
        	         Log.i(TAG, "onVideoPause");
        	  }
        	   @Override
        	  public void onVideoComplete() {
        	       Log.i(TAG, "onVideoComplete");
         	     }
        	   @Override
        	  public void onAdPresent() {
        	         Log.i(TAG, "onAdPresent");
        	   }
        	   @Override
        	   public void onAdClick() {
        	       Log.i(TAG, "onAdClick");
        	   }
        	   @Override
        	  public void onAdDismissed() {
        	         Log.i(TAG, "onAdDismissed");
        	  }
        	   @Override
        	 public void onAdFailed(String s) {
        	        Log.e(TAG, "onAdFailed : " + s);
                    ((StarsMainActivity)StarsMainActivity.mActivity).ksyunVideoShow();
        	  }
        	    @Override
        	    public void onAdLoaded(int i) {
        	       Log.i(TAG, "onAdLoaded : " + i);
        	    }
        	   @Override
        	    public void onStimulateSuccess() {
        	        Log.i(TAG, "onStimulateSuccess");
        	        // Sends the code stored by MrNCallJava; Reward_num is left as it is, so a
        	        // later success repeats the same code unless a new request changes it.
        	        MrNCallC(Reward_num);
        	   }
        	};
        	mPortraitVideoAdWorker.setListener(adlistener);
        	// Queues the first load 3000 ms after the worker and its listener exist.
        	MrNCallC_();
		}catch(Exception e){
        	Log.e("MrN","Video Ad Worker e : ",e);
        }
	}
	
	/**
	 * Each call queues a fresh message, so repeated calls lead to repeated loads.
	 */
	public static void MrNCallC_(){//激励视频广告
		final Message msg=Message.obtain();
		RewardLoadHandler.sendMessageDelayed(msg,3000);
	}
	public static void MrNCallC3_(){//激励视频广告
		final Message msg=Message.obtain();
		// The show runs 800 ms after the load started in MrNCallJava, whether or not that load has
		// finished.
		RewardShowHandler.sendMessageDelayed(msg,800);
	}
	public static void MrNInitAD(){//激励视频广告
		final Message msg=Message.obtain();
		// Shares its name with the Handler field MrNInitAD; this static method posts to that
		// handler.
		MrNInitAD.sendMessageDelayed(msg,2000);
	}
		 
	/**
	 * Entry point for commands from native code, compared exactly and case-sensitively. The four
	 * ShowVideo commands act only with a network: each sets its code, restarts the load and queues
	 * a show. For example, ShowVideo_Item sets 2, loads, shows 800 ms later, and
	 * onStimulateSuccess then sends 2. ShowSplash and start only log, Quit sends 50 even offline,
	 * an unknown string does nothing, and a null string throws.
	 */
	public static void MrNCallJava(String s){
		if(isNetworkConnected(mActivity)){//有网络进入
			if(s.equals("ShowVideo_InfoChara")){
	            // The pending reward (1 to 4) goes to native code only when a video has been
	            // watched (onStimulateSuccess or onVideoCompletion).
	            Reward_num=1;
	           	try{
	 				mPortraitVideoAdWorker.load();
	 			}catch(Exception e){
	 				Log.e("MrN","ShowADf");
	 			}//视频广告加载
	            MrNCallC3_();
	        }
			if(s.equals("ShowVideo_Item")){
				Reward_num=2;
				try{
					mPortraitVideoAdWorker.load();
				}catch(Exception e){
					Log.e("MrN","ShowADf");
				}//视频广告加载
				MrNCallC3_();	       
			}
			if(s.equals("ShowVideo_Talk")){
            	Reward_num=3;
    			try{
    				mPortraitVideoAdWorker.load();
    			} catch(Exception e){
    				Log.e("MrN","ShowADf");
    			}//视频广告加载
            	MrNCallC3_();	   
			}
			if(s.equals("ShowVideo_Exp")){
				Reward_num=4;
				try{
				mPortraitVideoAdWorker.load();
				}catch(Exception e){
					Log.e("MrN","ShowADf");
				}//视频广告加载
				MrNCallC3_();
			}
		}						
		if(s.equals("ShowSplash")){
			Log.d("Mr.N", "-------------------ShowSplash");
					
		}
		if(s.equals("start")){
			Log.d("Mr.N", "-------------------start");
				
		}
		if(s.equals("Quit")){
			MrNCallC(50);
		}
	}
	
	/**
	 * Returns false for a null context or when there is no active network; otherwise it returns
	 * isAvailable of the active network.
	 */
	public static boolean isNetworkConnected(Context context) {  
	    if (context != null) {  
	        ConnectivityManager mConnectivityManager = (ConnectivityManager) context  
	                .getSystemService(Context.CONNECTIVITY_SERVICE);  
	        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();  
	        if (mNetworkInfo != null) {  
	            return mNetworkInfo.isAvailable();  
	        }  
	    }
	    return false;  
	}  
	
	/**
	 * Names each thread with its factory's pool number, a count within that factory and a count
	 * across all factories. For example, after the first factory made one thread, the second
	 * factory's first thread is pool-id-2-thread-id-1-total-thread-num2.
	 */
	public static class AdThreadFactory implements ThreadFactory {
        private static final AtomicInteger POOL_NUMBER = new AtomicInteger(1);
        private static final AtomicInteger TOTAL_THREAD_NUMBER = new AtomicInteger(1);
        private final ThreadGroup group;
        private final AtomicInteger threadNumber;
        private final String namePrefix;

        public AdThreadFactory() {
           
            threadNumber = new AtomicInteger(1);
            // Threads join the security manager's group when one is installed, otherwise the group
            // of the thread that builds the factory.
            SecurityManager s = System.getSecurityManager();
            group = (s != null) ? s.getThreadGroup() :
                                  Thread.currentThread().getThreadGroup();
            namePrefix = "pool-id-" + POOL_NUMBER.getAndIncrement();
        }
        @Override
		public Thread newThread(Runnable r) {
            // A stack size of 0 leaves the choice to the runtime.
            Thread t = new Thread(group, r,
                namePrefix + "-thread-id-"
                                  + threadNumber.getAndIncrement() +"-total-thread-num" +TOTAL_THREAD_NUMBER.getAndIncrement(),
                                  0);
            // New threads inherit daemon state and priority from the creating thread, so both are
            // reset here, making every thread non-daemon with normal priority.
            if (t.isDaemon())
                t.setDaemon(false);
            if (t.getPriority() != Thread.NORM_PRIORITY)
                t.setPriority(Thread.NORM_PRIORITY);
            return t;
        }
    }
}
