/*
 * Holds the process-wide state for the app: onCreate initialises Frontia, creates the AppManager,
 * and publishes this instance and the application context through static getters. It then builds
 * the Session and the global object cache, configures the shared ImageLoader with a disc cache,
 * and replaces the channel source with a manifest meta-data value. Callers share two key/value
 * maps, a device list and a CubicBLEDevice list through this object. getInstance, getContext,
 * cache, get and remove depend on onCreate having run, because their fields are set there;
 * quickCache and popCache work from construction.
 */
package com.calsalio.bluetoothcup.application;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.baidu.frontia.FrontiaApplication;
import com.calsalio.app.model.CupInfoModel;
import com.calsalio.app.model.DeviceModel;
import com.calsalio.ble.manager.AppManager;
import com.calsalio.ble.manager.CubicBLEDevice;
import com.calsalio.bluetoothcup.utils.Utils;
import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.cache.disc.impl.FileCountLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BluetoothCupApplication extends Application {

    public static final String RFSTAR_DEVICE= "rfstar_device";

    /**
     * Assigned only in onCreate, so getInstance returns null before the Application has been
     * created.
     */
    private static BluetoothCupApplication instance = null;
    private static Context appContext = null;
    private HashMap<String, Object> globalObjCache;
    private Session session;
    /**
     * Separate from globalObjCache and created with the object, so quickCache/popCache work even
     * before onCreate.
     */
    private HashMap<String, Object> cache = new HashMap<String, Object>();
    /**
     * Starts as "het" and is overwritten in onCreate by the manifest meta-data string under
     * "BluetoothCup", which Bundle.getString yields as null when that key is absent.
     */
    public String mChannelSource = "het";
    public HashMap<String,CupInfoModel> scanResMap;

    /** 系统ImageLoader的配置信息 */
    private ImageLoaderConfiguration config;

    public static final String TAG = "_TAG";

    public static BluetoothCupApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * 判断手机系统，是否支持BLE资源
     * @param context
     * @return
     */
    public static boolean isBlePhone(Context context) {
        boolean ret = false;
        // BLE APIs exist only from API 18 (JELLY_BEAN_MR2), so an API 17 phone returns false
        // without querying the PackageManager; from API 18 the result is whether the device
        // reports FEATURE_BLUETOOTH_LE.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return ret;
        }
        PackageManager pm = context.getPackageManager();
        if (pm
                .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            ret = true;
        }

        return ret;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        FrontiaApplication.initFrontiaApplication(this);
        // Created before instance and appContext are published, so AppManager gets the application
        // context directly rather than via getContext().
        manager=new AppManager(getApplicationContext());
        instance = this;
        appContext = getApplicationContext();
        this.session = new Session(this);
        // Initial capacity 10 only sizes the table; the map grows past ten keys as needed.
        this.globalObjCache = new HashMap<String, Object>(10);
        initImageLoader(this);
        mChannelSource=getMetaData();
    }

    /**
     * The GET_META_DATA flag is what makes ApplicationInfo.metaData populated; without it the
     * bundle read below would not be filled.
     */
    private String getMetaData(){
       ApplicationInfo appInfo = null;
       try {
           appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
       } catch (PackageManager.NameNotFoundException e) {
           e.printStackTrace();
       }
      return appInfo.metaData.getString("BluetoothCup");

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.out.println("low...");
    }

    /**
     * @return the session
     */
    public Session getSession() {
        return session;
    }

    /**
     * 将数据缓存到全局缓存中
     * @param key
     * @param value
     */
    public void cache(String key, Object value) {
        // A second put with the same key replaces the earlier value.
        globalObjCache.put(key, value);
    }

    /**
     * 从全局缓存中删除数据
     * @param key
     * @return
     */
    public Object remove(String key) {
        // Returns the value that was stored, or null when the key had none.
        return globalObjCache.remove(key);
    }

    public Object get(String key) {
        return globalObjCache.get(key);
    }

    /**
     * [初始化ImageLoader的配置信息]
     * @param context
     */
    private void initImageLoader(Context context) {
        try {
            File cacheDir = Utils.getDiskCacheDir(context, "blueToothCup_cache");
            if (!cacheDir.exists()) {
                // mkdir creates only the last path level, so the parent returned by
                // Utils.getDiskCacheDir has to exist already.
                cacheDir.mkdir();
            }
            @SuppressWarnings("deprecation")
            DiscCacheAware discCache = new FileCountLimitedDiscCache(cacheDir, new Md5FileNameGenerator(), 100);
            // Loader threads run at NORM_PRIORITY - 2 (5 - 2 = 3), the memory cache keeps one
            // decoded size per image URI, and LIFO order starts the most recently queued load
            // first.
            config = new ImageLoaderConfiguration.Builder(context)
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .denyCacheImageMultipleSizesInMemory()
                    .discCache(discCache)
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .build();

            // Any exception during setup is caught silently, in which case ImageLoader stays
            // uninitialised and getImageLoaderConfig may return null.
            ImageLoader.getInstance().init(config);
        } catch (Exception e) {
        }
    }

    public ImageLoaderConfiguration getImageLoaderConfig() {
        return config;
    }


    /** 静态缓存数据 */
    public void quickCache(String key, Object value) {
        cache.put(key, value);
    }


    /**
     * 取出并从静态cache中删除数据的数据
     * @param key
     * @return
     */
    public Object popCache(String key) {
        // Get-and-remove in one step: a second popCache with the same key returns null unless it
        // was cached again.
        return cache.remove(key);
    }

    public List<DeviceModel> getDevicelist() {
        return devicelist;
    }

    public void setDevicelist(List<DeviceModel> devicelist) {
        this.devicelist = devicelist;
    }

    /**
     * Starts empty and is shared app-wide; BindFridgeBiz appends newly bound devices to this same
     * list.
     */
    private List<DeviceModel> devicelist=new ArrayList<DeviceModel>();

    //蓝牙数据通道类型
    public static final int BLUETOOTH_DATA_CHANNEL = 0x00;

    //串口数据通道类型
    public static final int SERIAL_DATA_CHANNEL =0x01;

    //ADC数据通道类型
    public static final int ADC_INPUT =0x02;

    //RSSI数据通道类型
    public static final int RSSI_REPORT =0x03;

    //PWM数据通道类型
    public static final int PWM_OUTPUT =0x04;

    //电池电量数据通道类型
    public static final int BATTERY_REPORT =0x05;

    //定时输出数据通道类型
    public static final int TURNIMING_OUTPUT =0x06;

    //电平统计脉冲数据通道类型
    public static final int LEVEL_COUNTING_PULSE =0x07;

    //端口定时事件设置类型
    public static final int PORT_TIMING_EVENTS_CONFIG =0x08;

    //通用IO配置通道类型
    public static final int PROGRAMM_ABLEIO =0x09;

    //设备信息管理通道类型
    public static final int DEVICE_INFORMATION =0x0A;

    /**
     * Channel type codes continue the sequence above with 0x0B and 0x0C.
     */
    public static final int MODULE_PARAMETER=0x0B;

    public static final int ANTI_HIJACKINGKEY=0x0C;


	public List<CubicBLEDevice> mCubicBLEDeviceList = new ArrayList<CubicBLEDevice>();
	/**
	 * Null until onCreate assigns it.
	 */
	public AppManager manager=null;
}
