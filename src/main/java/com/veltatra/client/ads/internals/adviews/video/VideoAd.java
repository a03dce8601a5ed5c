/*
 * Runs one video ad slot. It asks the ad server for ad data, stores the result in AdTracker,
 * downloads the video into the cache directory and starts the configured player Activity. Each
 * request passes through doRequestAd, which enforces a 30-second gap and a daily cap of 30.
 * onResponse parses the reply, and handleVideoResponse then reports, caches or shows the ad
 * depending on its type. Listener calls are made on the main thread: code running elsewhere posts
 * a Notify task to the main-looper handler. release clears both the listener and any tasks still
 * queued.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.veltatra.client.ads.internals.AdConfig;
import com.veltatra.client.ads.internals.DeviceInfo;
import com.veltatra.client.ads.internals.entity.AdInfo;
import com.veltatra.client.ads.internals.protocol.RequestBuilder;
import com.veltatra.client.ads.internals.protocol.ResponseParser;
import com.veltatra.client.ads.internals.sdkbridge.AdTracker;
import com.veltatra.client.ads.internals.sdkbridge.ListenerBridge;
import com.veltatra.client.ads.internals.sdkbridge.VideoAdCallback;
import com.veltatra.client.ads.internals.sdkbridge.VideoAdController;
import com.veltatra.client.ads.internals.sdkbridge.VideoAdPresenter;
import com.veltatra.client.ads.internals.utils.LogUtils;
import com.veltatra.client.ads.internals.utils.NetworkUtils;
import com.veltatra.client.ads.internals.utils.PreferenceUtils;
import com.veltatra.client.ads.internals.utils.ScreenUtils;
import com.veltatra.client.http.ErrorInfo;
import com.veltatra.client.http.HttpExecutor;
import com.veltatra.client.http.HttpRequest;
import com.veltatra.client.http.HttpResponse;
import com.veltatra.client.http.SafeRunnable;

import java.io.File;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoAd implements VideoAdController
{
    /**
     * Slot id read from the constructor params; it is the key for every AdTracker call made here.
     */
    String adSlotId;
    /**
     * Set to a ListenerBridge in the constructor and set to null by release, so each direct use
     * checks it for null first.
     */
    VideoAdCallback listener;
    /**
     * A PreloadHandler on the main looper, so runnables posted here run on the main thread.
     */
    Handler handler;
    private Context appContext;

    /**
     * Copied from AdConfig after the params are read, so it stays null when the constructor
     * returns early.
     */
    private String cacheDir;
    //视频请求是否在请求中
    private AtomicBoolean loading = new AtomicBoolean(false);
    //视频窗口关闭按钮
    private boolean closeShow = true;

    /**
     * Reads adSlotId, the sdkListener map and an optional closeShow flag from params. A wrongly
     * typed value or a null map throws inside the try; the error is logged and construction ends
     * early, with no listener, no cache dir and no first request. Only an Activity context
     * triggers an immediate request for a type-5 ad with autoCache true.
     */
    public VideoAd(Context context, Map<String, Object> params)
    {
        //视频密度选择
        AdConfig config = AdConfig.getInstance();
        //屏幕较小时使用低清视频
        if (ScreenUtils.getScreenHeight(context)< 1920)
        {
            // Field initializers run before the constructor body, so this LD value is not
            // overwritten by the SD default declared below. For example, a 1280-pixel-high screen
            // gets LD and a 1920-pixel one keeps SD.
            this.quality = VideoQuality.LD;
        }
        this.appContext = context.getApplicationContext();
        // Created before the try, so the handler exists even when reading the params fails and
        // release can still clear it.
        handler = new PreloadHandler(this, Looper.getMainLooper(),context);
        try
        {
            adSlotId = (String) params.get("adSlotId");
            Map initParam = (Map) params.get("sdkListener");
            Object closeShowObj = params.get("closeShow");
            if (closeShowObj != null)
            {
                // Unboxes a Boolean; a value of any other type throws here and is caught below.
                closeShow = (boolean)closeShowObj;
            }
            listener = new ListenerBridge(initParam, handler);
        }
        catch (Throwable e)
        {
            LogUtils.error(String.format("VideoAd init param miss %s", "10001"));
            return;
        }
        cacheDir = config.videoCacheDir;
        //此处为实例化完成 尝试渐进性拉取视频缓存
        if (context instanceof Activity)
        {
            // Runs before resetDailyRequestTime, and checkDailyLimit counts this first request
            // against today's key.
            requestAd(context, createAdEntity(5), true);
        }
        // Runs on each construction and removes only yesterday's request counter.
        resetDailyRequestTime();
    }
    //上次广告请求成功的时间(秒)
    private long lastRequestTime;

    /**
     * LD is chosen for screens under 1920 pixels high, and handleVideoResponse uses it to swap an
     * SD video URL for its LD variant.
     */
    enum VideoQuality
    {LD, SD, HD}
    /* video max quality */
    private VideoQuality quality = VideoQuality.SD;
     @Override
     public void onPause()
     {

     }
     @Override
     public void onResume()
     {

     }
    /**
     * Synchronized with showVideo on this instance, and a null activity does nothing. The state
     * from checkAdState decides the action: 2 leaves the ready ad alone, 1 starts downloading the
     * stored ad's video, and 0 asks the server for a new type-5 ad without auto-caching.
     */
    @Override
    public synchronized void loadAd(Activity activity)
    {
        if (activity != null)
        {
            //尝试去缓存广告素材.
            switch (checkAdState(activity))
            {
                case 2:
                    LogUtils.info(String.format("slotId %s call loadAd but already have ad  and video file  exists! ", adSlotId));
                    break;
                case 1:
                    LogUtils.info(String.format("slotId %s call loadAd have ad but video file not exists, caching... ",adSlotId));
                    AdInfo adInfo = AdTracker.getAd(adSlotId);
                    if(adInfo != null){
                        cacheVideo(adInfo.getAdKey());
                    }
                    break;
                case 0:
                    LogUtils.info(String.format("slotId %s call loadAd have no ad , try call server... ",adSlotId));
                    requestAd(activity, createAdEntity(5), false);
                    break;
            }
        }
    }
    /**
     * Folds getCacheStatus into three states. 0 means no usable ad: none stored, a null lookup, an
     * expired ad or one playing. 1 means the ad's video file is missing. 2 means the file exists
     * or the ad has no video. An expired ad is also removed from AdTracker here.
     */
    @Override
    public int checkAdState(final Activity activity){
        int state = 0;
        int adCnt = AdTracker.getAdCount(adSlotId);
        if (adCnt <= 0) //无可用
        {
            state = 0;
        }
        else
        {
            final AdInfo adInfo = AdTracker.getAd(adSlotId);
            if (adInfo != null)
            {
                state = getCacheStatus(adInfo);
                if (state == 3)
                {
                    AdTracker.removeAd(adSlotId);
                    state = 0;
                }
                else if (state == 4)
                {
                    state = 0;  // 播放中按无可用广告处理
                }
            }
        }
        return state;
    }
    /*
     * 0 广告信息失效,1 广告信息有,视频不存在2 视频都存在 3 视频过期 4 视频正在播放
     * */
    private int getCacheStatus(AdInfo adInfo){
    	// Starts at 2, so an ad with no video, or whose file exists, reads as ready. The checks
    	// run in order: expiry wins over playing, and playing wins over file presence.
    	int status = 2;
        if (adInfo != null)
        {
        	//视频是否过期
        	if(adInfo.isExpired())
        	{
        		LogUtils.debug(String.format("video:%s is expire!", adInfo.getAdKey()));
        		status = 3;
        	}
        	else if (adInfo.isPlaying())
        	{
        		LogUtils.debug(String.format("video:%s is playing!", adInfo.getAdKey()));
        		status = 4;
        	}
        	else if (adInfo.hasVideo())
        	{
				String url = adInfo.getVideoUrl();
				if (!TextUtils.isEmpty(url))
				{
					// Uses the same FileNameFormatter and cacheDir as handleVideoResponse, so this
					// is the same file the download is renamed to.
					String videoName = (new FileNameFormatter()).generate(url);
					File videoFile = new File(cacheDir, videoName);
					if (videoFile.exists()){
						return status;
					}
				}
				// Reached for an ad with video whose URL is empty or whose file is missing.
				status = 1;
        	}
        }
        else
        {
        	status = 0;
        }
		
		return status;
	}
    /**
     * Resets the slot's play state, drops the listener and removes every pending callback and
     * message from the handler. Queued Notify tasks and preload messages then never run. The
     * object keeps its slot and can still send requests, but the results reach no listener.
     */
    @Override
    public void release(){
        LogUtils.debug("slotId "+ adSlotId + " videoAd release");
        //视频不在播放
        AdTracker.resetPlayState(true, "",adSlotId);
        if (listener != null){
            listener = null;
        }
        if (handler != null ){
            handler.removeCallbacksAndMessages(null);
        }
    }
    /*
    * 发送请求到服务器 尝试获取视频数据 返回播放远程信息
    * @param context 播放上下文环境
    * */
    final void requestAd(Context context, AdInfo adInfo, boolean autoCache)
    {
        // Entry point used by the constructor, loadAd, showVideo and PreloadHandler; it passes an
        // empty type string to doRequestAd.
        String type = "";
        doRequestAd(context,type, adInfo, autoCache);
    }

    /**
     * Checks a request against three gates in order: the 30-second gap since the last HTTP 200, a
     * non-empty IMEI, and the daily cap. It then submits the request asynchronously. A gate that
     * fails returns with only a log line and no listener callback.
     */
    private void doRequestAd(final Context context,String type, final AdInfo adInfo, final boolean autoCache)
    {
        //两次请求间隔需大于30秒
        if (lastRequestTime > 0 && (System.currentTimeMillis() / 1000L - lastRequestTime ) < 30)
        {
            LogUtils.info(String.format("slotId %s VideoAd request ad too quickly,try next minute.",adSlotId));
            return;
        }
        if (TextUtils.isEmpty(DeviceInfo.getInstance().getImei()))
        {
            LogUtils.info("slotId "+ adSlotId +" get ad error, error code  40002");
            return;
        }
        loading.set(true);
        // POST (method 1), 3000 ms timeout
        HttpRequest request = new HttpRequest(AdConfig.getInstance().adServerUrl, 1, 3000);
        request.setContentType("application/json");
        request.setBody(RequestBuilder.getInstance().build(context,adSlotId,9));
        // checkDailyLimit counts this request as soon as it allows it, before the server is
        // reached.
        if (!checkDailyLimit()){
            LogUtils.info("appId  " + AdConfig.getInstance().appId + " request limit .");
            return;
        }
        // ResponseListener and ErrorListener bring this request's AdInfo, context and autoCache
        // flag back into onResponse or onRequestError.
        HttpExecutor.submitRequest(
                request,
                ResponseListener.create(this, adInfo, context, autoCache),
                ErrorListener.create(this));
    }

    /**
     * A non-200 status reports failure and leaves lastRequestTime unchanged, so a retry is not
     * held back by the 30-second gap. On HTTP 200 the body is parsed into adInfo. A non-zero error
     * code reports failure and logs which case it was, and an empty video URL only logs. Any other
     * result reports success and continues in handleVideoResponse.
     */
    void onResponse(AdInfo adInfo, Context context, boolean autoCache,HttpResponse response)
    {
        LogUtils.debug(String.format("slotId %s VideoAd getResponse: %s", adSlotId, response.getBodyString()));
        loading.set(false);
        if (response.getCode() != HttpURLConnection.HTTP_OK)
        {
            LogUtils.info("slotId "+ adSlotId + " videoAd http response error, 20001");
            notifyResult(false, -1);
        }
        else
        {
            // Stamped on every HTTP 200, even when the parsed body then carries an error code.
            lastRequestTime = System.currentTimeMillis() / 1000L ;
            // Fills this request's own AdInfo, whose error code and video URL are read next.
            ResponseParser.getInstance().parse(adInfo, response.getBody(),adSlotId);
            long resultCode = adInfo.getErrorCode();
            if (resultCode != 0L)
            {
                notifyResult(false, resultCode);
                if (resultCode == 400000L)
                {
                    LogUtils.error(String.format("slotId: %s not match adType or appId: %s,please check %s", adSlotId, AdConfig.getInstance().appId, "40001"));
                }
                else if (resultCode == 200000L)
                {
                    LogUtils.info("slotId " + adSlotId + " videoAd response have no ad fill 20000");
                }
                else
                {
                    LogUtils.info("slotId " + adSlotId + " get ad error, error code = [" + resultCode + "] 20003");
                }
            }
            else if (TextUtils.isEmpty(adInfo.getVideoUrl()))
            {
                LogUtils.error("slotId " + adSlotId + " response video url is null 30003");
            }
            else
            {
                notifyResult(true, adInfo.getErrorCode());
                handleVideoResponse(context, response, adInfo, autoCache);
            }
        }
    }

    /**
     * Turns the error type into a code for the message. TIMEOUT gives 20002, STATUSCODE gives
     * 20001, and any other type keeps 20003.
     */
    void onRequestError(ErrorInfo errorInfo)
    {
        loading.set(false);
        String errorCode = "20003";
        if (  errorInfo.getErrorType() == ErrorInfo.ErrorType.STATUSCODE)
        {
            errorCode = "20001";
        }
        // 网络连接超时
        if ( errorInfo.getErrorType() == ErrorInfo.ErrorType.TIMEOUT)
        {
            errorCode = "20002";
        }
        String errMsg = String.format("slotId %s GetResponse error %s", adSlotId, errorCode);
        // Off the main thread the message goes through NotifyErrorMessageTask, whose notifyError
        // makes the same two listener calls as the else branch.
        if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()){
            handler.post(new SafeRunnable(NotifyErrorMessageTask.create(this, errMsg)));
        }else {
            if(listener != null){
                listener.onError(errMsg);
                listener.onAdResult(false, -1L);
            }
        }
    }

    /**
     * Runs on the main thread via NotifyErrorMessageTask. It reports the message first and then a
     * failed ad result.
     */
    final void notifyError(String errMsg){
        if(listener != null){
            listener.onError(errMsg);
            listener.onAdResult(false, -1L);
        }
    }

    /**
     * Saves the ad to AdTracker and then branches. An ad without video only reports cache success.
     * A type-5 ad either reports its already cached file or starts a download. A type-4 ad is
     * shown at once when the network is up and the context is an Activity. Ads of any other type
     * are only saved.
     */
    private void handleVideoResponse(Context context, HttpResponse response, AdInfo adInfo, boolean autoCache)
    {
        String url = adInfo.getVideoUrl();
        // Saved before any download, because cacheVideo reads the ad back from AdTracker by its
        // key instead of taking adInfo directly.
        AdTracker.saveAd(adInfo,adSlotId);
        //未填充广告,使用缓存之前的.
        if (!adInfo.hasVideo())
        {
            if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()){
                handler.post(new SafeRunnable(NotifyLoadSuccessTask.create(this)));
            }else {
                if(listener != null) listener.onCacheResult(true);
            }
        }
        else
        {
            /*处理正确接收到视频数据*/
            // ld option: replace sd_ with ld_
            if(quality == VideoQuality.LD && url.contains("video.cdn.media-host.example") && url.contains("/sd_")){
                url = url.replace("sd_","ld_");
                adInfo.setVideoUrl(url);
            }
            // The file name is generated from the possibly rewritten URL.
            String videoName = new FileNameFormatter().generate(url);
            File videoFile = new File(cacheDir, videoName);
            // This stored path matches the File built above; cacheVideo tags its request with this
            // path plus .download, and CacheCallback renames that file to this path.
            adInfo.setVideoPath(cacheDir + File.separator + videoName);
            //接收到广告位
            // 设置默认广告
            if (adInfo.getAdType() == 5)
            {
                // A file left by an earlier download is reused without fetching it again.
                if (videoFile.exists()){
                    LogUtils.info("slotId "+ adSlotId + " videoAd cache video success " + adInfo.getAdKey());
                    adInfo.setCached(true);
                    if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()){
                        handler.post(new SafeRunnable(NotifySplashTask.create(this, adInfo)));
                    }else {
                        if(listener != null) listener.onFirstFrame(extractFrame(adInfo, listener));
                    }
                }
                else
                {
                    if (canCache())
                    {
                        cacheVideo(adInfo.getAdKey());
                    }
                    else
                    {
                        adInfo.setCached(false);
                        if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()){
                            handler.post(new SafeRunnable(NotifyLoadFailedTask.create(this)));
                        }else {
                            if(listener != null) listener.onCacheResult(false);
                        }
                    }
                }
            }
            //设置主动接收广告
            else if (adInfo.getAdType() == 4)
            {
                // 网络正常的情况下
                if( NetworkUtils.isConnected(context)
                        && ( context instanceof Activity )){
                    showVideo((Activity)context);
                }else{
                    if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()){
                        handler.post(new SafeRunnable(NotifyNetErrorTask.create(this)));
                    }else {
                        if(listener != null) listener.onNoNetwork("slotId " + adSlotId + " videoAd net is not ok30005");
                    }
                }
            }
        }
    }

    /**
     * notifyLoadSuccess and the notify methods below are the main-thread targets of the Notify
     * tasks. Each checks the listener, because release may have cleared it after the task was
     * posted.
     */
    final void notifyLoadSuccess(){
        if(listener != null) listener.onCacheResult(true);
    }

    /**
     * extractFrame runs while the argument is built, so the listener gets onCacheResult before
     * onFirstFrame.
     */
    void notifySplashImage(AdInfo adInfo){
        if(listener != null) listener.onFirstFrame(extractFrame(adInfo, listener));
    }

    final void notifyLoadFailed(){
        if(listener != null) listener.onCacheResult(false);
    }

    final void notifyNetError(){
        if(listener != null) listener.onNoNetwork("slotId " + adSlotId + " videoAd net is not ok30005");
    }
    /**
     * Sends the success flag to onAdResult, posting NotifyShowResultTask when called off the main
     * thread.
     */
    private void notifyResult(boolean isSuccess, long errorCode)
    {
        if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()){
            handler.post(new SafeRunnable(NotifyShowResultTask.create(this, isSuccess)));
        }else {
            if(listener != null) listener.onAdResult(isSuccess, -1L);
        }
    }

    final void notifyShowResult(boolean isSuccess){
        if(listener != null) listener.onAdResult(isSuccess, -1L);
    }

    /**
     * With no stored ad it requests a type-4 ad, which handleVideoResponse shows when it arrives.
     * With a stored ad: a null lookup only logs, an expired ad is removed with no callback, a
     * missing network reports onError, and otherwise the player Activity starts with the ad's key
     * and slot as extras.
     */
    @Override
    public synchronized void showVideo(final Activity activity)
    {
        if(AdTracker.getAdCount(adSlotId) == 0){
            requestAd(activity, createAdEntity(4), false);
        }else if (AdTracker.getAdCount(adSlotId) > 0){
            final AdInfo adInfo = AdTracker.getAd(adSlotId);
            if ( adInfo == null )
            {
                LogUtils.debug("showVideo is null");
            }
            // 判断视频是否过期，如果过期，则清除视频
            else if(adInfo.isExpired())
            {
                AdTracker.removeAd(adSlotId);
                LogUtils.verbose(String.format("video:%s is expire!", adInfo.getAdKey()));
            }
            else if(!NetworkUtils.isConnected(activity))
            {
                if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()){
                    handler.post(new SafeRunnable(NotifyNetErrorMessageTask.create(this)));
                }else {
                    if(listener != null) listener.onError("slotId "+ adSlotId + " VideoAd net is not ok30005");
                }

            }
            else
            {
                // Type 3 marks the ad as requested by the user and handed to the player.
                adInfo.setAdType(3); // 更改此广告的状态为主动请求
                Intent intent = new Intent(activity, AdConfig.getInstance().activityClass);
                intent.putExtra("videoAdKey", adInfo.getAdKey());
                intent.putExtra("videoSlotid",adSlotId);
                // Hands the listener and the close-button flag to VideoAdPresenter before the
                // Activity is started.
                VideoAdPresenter.configure(listener, closeShow);
                // Records when playback starts, in milliseconds, under the playSt preference.
                PreferenceUtils.putLong(activity.getApplicationContext(), "playSt", System.currentTimeMillis());
                activity.startActivity(intent);
                // Uses the platform fade animations for the switch between Activities.
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }
    }

    final void notifyNetErrorMessage(){
        if(listener != null) listener.onError("slotId "+ adSlotId + " VideoAd net is not ok30005");
    }
    /**
     * 开始缓存视频
     * @param adKey     视频key
     */
    final void cacheVideo(String adKey)
    {
        // Downloads the stored video for an ad key unless that URL is already downloading for this
        // slot. An empty key only logs. The request tag is the video path plus .download, which is
        // the name CacheCallback renames, on the main looper, to the final path.
        if( TextUtils.isEmpty(adKey)){
            LogUtils.debug(String.format("adkey is empty %s", adKey));
        }
        else
        {
            final AdInfo adInfo = AdTracker.getAdInfo(adKey,adSlotId);
            LogUtils.debug("slotId "+ adSlotId + " will cacheAdVideo, url:" + adInfo.getVideoUrl() );
            // The timeout is 600000 ms, which is ten minutes.
            HttpRequest request = new HttpRequest(adInfo.getVideoUrl(), 0, 600000);
            request.setTag(adInfo.getVideoPath() + ".download");
            // Cleared before the duplicate check, so an ad whose download is already running also
            // reads as not cached.
            adInfo.setCached(false);
            //避免重复下载
            if (AdTracker.isDownloading(adInfo.getVideoUrl(), adSlotId))
            {
                LogUtils.info(String.format("slotId %s : videofile %s is loading",adSlotId, adInfo.getVideoUrl()));
                return;
            }
            else
            {
                // Marked before the request is submitted; CacheCallback clears the mark with
                // markDownloaded.
                AdTracker.markDownloading(adInfo.getVideoUrl(), adSlotId);  // 标示此广告正在下载中
            }
            // 发送下载请求
            HttpExecutor.submitRequestWithHandler(request, new CacheCallback(this, adInfo),
                    new VideoCacheListener(this, adInfo),
                    // 使得response回调执行在主线程
                    new Handler(Looper.getMainLooper()));
        }
    }
    //创建广告实体类
    final AdInfo createAdEntity(int adType)
    {
        // Builds an empty request entity whose id is the current time in milliseconds as text. Its
        // type, 5 from preload and loadAd or 4 from showVideo, later steers handleVideoResponse.
        AdInfo adInfo = new AdInfo();
        adInfo.setAdId(String.valueOf(System.currentTimeMillis()));
        adInfo.setAdType(adType);
        return adInfo;
    }
    /**
     * 提取视频首帧
     * @param adInfo	视频表示
     * @param callback	回调
     * @return	视频首帧图片
     */
    Bitmap extractFrame(AdInfo adInfo, VideoAdCallback callback)
    {
        // Reads a frame from the local video path and returns null on failure. It also reports the
        // outcome through callback.onCacheResult, so every caller that gets a frame signals cache
        // success or failure as well.
        Bitmap bitmap = null;
        String url = adInfo.getVideoPath();
        // Uses MediaMetadataRetriever on API levels above GINGERBREAD; older levels use
        // ThumbnailUtils, where a null thumbnail counts as failure.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD)
        {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try
            {
                mmr.setDataSource(url);
                bitmap = mmr.getFrameAtTime();
                mmr.release();
                if(callback != null)
                {
                    callback.onCacheResult(true);
                }
            }
            catch (Exception e)
            {
                bitmap = null;
                if(callback != null)
                {
                    callback.onCacheResult(false);
                }
                //发生异常的时候 应该删除文件 下次重新启动请求.
                File file = new File(url);
                // Deleting the unreadable file makes getCacheStatus return 1 next time, so loadAd
                // downloads the video again.
                file.delete();
                LogUtils.debug("getVideoSplash " + e.getMessage());
            } finally {
                // release() declares IOException from API 29 on.
                try { mmr.release(); } catch (Exception e) { LogUtils.debug("release " + e.getMessage()); } }
        }
        else
        {
            bitmap = ThumbnailUtils.createVideoThumbnail(url, MediaStore.Images.Thumbnails.MINI_KIND);
            if (bitmap != null)
            {
                if(callback != null)
                {
                    callback.onCacheResult(true);
                }
            }
            else
            {
                if(callback != null)
                {
                    callback.onCacheResult(false);
                }
            }
        }
        return bitmap;
    }
    //判断是否可以缓存
    final boolean canCache(){
        return  true;
    }
    /**
     * Counter keys are the local date as yyyyMMdd followed by requestTime. This removes only the
     * key dated 24 hours before now.
     */
    private void resetDailyRequestTime() {
        //清除上一天的请求次数
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        Date yesterday = new Date(System.currentTimeMillis() - (24*3600*1000));
        String date = formatter.format(yesterday);
        String requestTimeKey = date+"requestTime";
        PreferenceUtils.remove(appContext,requestTimeKey);
    }

    /**
     * Allows at most 30 requests per local calendar day. A stored count of 29 passes and is saved
     * as 30, while a count of 30 is refused and left unchanged. A new day reads a new key, which
     * starts at 0.
     */
    private boolean checkDailyLimit(){
        int requestTimesCount = 0;
        boolean canRequestAd = false;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        String date = formatter.format(new Date());
        String requestTimeKey = date+"requestTime";
        requestTimesCount = PreferenceUtils.getInt(appContext,requestTimeKey,0);
        if(requestTimesCount < 30){
            canRequestAd = true;
            requestTimesCount++;
            PreferenceUtils.putInt(appContext,requestTimeKey,requestTimesCount);
        }
        return  canRequestAd;

    }
}
