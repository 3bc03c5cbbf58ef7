/*
 * Loads weather for the app's own screens. updateWeather uses stored rows when the city was
 * updated within two hours and fetches otherwise; getWeatherOfHere starts a location fix that
 * LocationCityTask turns into a city name and then a fetch. Database tasks are posted to
 * mPrivateHandler and network work runs on a private "locate_network" thread; outcomes are posted
 * to mPrivateHandler as what 1 or -1 with an arg1 code. Most queries take the unit from
 * WeatherPagerFragment.mCurrentTempUnit. unRegistCallback sets stopped, which is never reset,
 * after which network and location work ends early.
 */
package com.solvodor.watchmanager.weather;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.solvodor.watchmanager.Model;
import com.solvodor.watchmanager.db.Operator;

import java.util.List;

public class WeatherModel2 extends Model<WeatherInfo> implements BDLocationListener, WeatherFromNet.WeatherNetCallback {

    public interface WeatherCallback extends Callback<WeatherInfo> {
    }

    private Runnable databaseTask;
    private Runnable netTask;
    private Runnable locateCityTask;

    /**
     * 2 * 3,600,000 = 7,200,000 ms, well within int range.
     */
    public static int TWO_HOURS = (60 * 60 * 1000) * 2;

    /**
     * When true, a network result is not written to the database while the WeatherModel singleton
     * has a device request open; the same flag is passed to WeatherFromNet.
     */
    private boolean checkRequesting;
    private Context context;

    private HandlerThread handlerThread;
    private Handler handler;
    private LocationClient locationClient;

    private boolean stopped = false;

    private WeatherFromNet weatherFromNet;
    private City2Operator city2Operator;

    private String cityWoeid;

    public WeatherModel2(Context context, boolean checkRequesting) {
        super(context);

        this.context = context;
        Context applicationContext = context.getApplicationContext();

        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("gcj02");
        option.setScanSpan(2000);
        // Unlike WeatherModel, a 5000 ms timeout is set, and the client is built with the
        // application context.
        option.setTimeOut(5000);
        option.setIsNeedAddress(true);

        locationClient = new LocationClient(applicationContext, option);

        locationClient.registerLocationListener(this);

        weatherFromNet = new WeatherFromNet(context, checkRequesting);
        weatherFromNet.registCallback(this);

        this.checkRequesting = checkRequesting;

        if (handlerThread == null) {
            handlerThread = new HandlerThread("locate_network");
            handlerThread.start();
        }

        Looper looper = handlerThread.getLooper();

        handler = new Handler(looper);

        city2Operator = new City2Operator(context);

    }

    /**
     * The freshness check uses the stored city row with the same woeid and the current unit. A
     * missing row gives lastTime 0, so the difference is far above two hours and a fetch is
     * started; the unit always comes from mCurrentTempUnit.
     */
    public void updateWeather(City2Show city, String tempUnit) {
        this.cityWoeid = city.woeid;
        long currentTime = System.currentTimeMillis();
        City2Show weatherCity = city2Operator.query(null, "woeid=? and unit=?",
                new String[] { city.woeid, WeatherPagerFragment.mCurrentTempUnit }, null, null, null);
        long lastTime = weatherCity == null ? 0 : weatherCity.update_time;
        if (Math.abs(currentTime - lastTime) <= TWO_HOURS) {
            getWeatherFromDatabase(city.woeid);
        } else {
            getWeatherFromNet(city, WeatherPagerFragment.mCurrentTempUnit);
        }
    }

    public void getWeatherFromDatabase(String woeid) {
        cancelLocalRunnable();
        databaseTask = new DatabaseWeatherTask(woeid);
        // Posted to mPrivateHandler, where cancelLocalRunnable removes it.
        mPrivateHandler.post(databaseTask);
    }

    /**
     * Runs on the caller's thread. Rows give what 1, arg1 1000; none give what -1, arg1 -1000.
     * With no located city, no message is posted at all.
     */
    public void getLocatedWeatherFromDatabase() {
        City2Show locatedCity = city2Operator.query(null, "located=? and unit=?",
                new String[] { "1", WeatherPagerFragment.mCurrentTempUnit }, null, null, null);
        if (locatedCity != null) {
            List<WeatherInfo> list = mOperator.queryAll("woeid=? and temp_unit=?",
                    new String[] { locatedCity.woeid, WeatherPagerFragment.mCurrentTempUnit }, null);
            if (list != null && list.size() > 0)
                mPrivateHandler.obtainMessage(1, 1000, 0, list).sendToTarget();
            else
                mPrivateHandler.obtainMessage(-1, -1000, -1).sendToTarget();
        }
    }

    /**
     * Reads the unit when it runs, not when posted, and reports with the same 1000 / -1000 codes
     * as getLocatedWeatherFromDatabase.
     */
    private final class DatabaseWeatherTask implements Runnable {

        private String woeid;

        public DatabaseWeatherTask(String woeid) {
            this.woeid = woeid;
        }

        @Override
        public final void run() {
            List<WeatherInfo> list = mOperator.queryAll("woeid=? and temp_unit=?",
                    new String[] { woeid, WeatherPagerFragment.mCurrentTempUnit }, null);
            if (list != null && list.size() > 0)
                mPrivateHandler.obtainMessage(1, 1000, 0, list).sendToTarget();
            else
                mPrivateHandler.obtainMessage(-1, -1000, -1).sendToTarget();
        }
    }

    /**
     * Removes only a queued fetch; one already running on the background thread still completes.
     */
    public void getWeatherFromNet(City2Show city, String tempUnit) {
        cancelGetWeather();
        netTask = new NetWeatherTask(city, tempUnit);
        handler.post(netTask);
    }

    /**
     * Starts a fix; the result arrives through onReceiveLocation.
     */
    public void getWeatherOfHere(final String tempUnit) {
        if (!locationClient.isStarted()) {
            locationClient.start();
        }
    }

    public void cancelGetCity() {
        if (locateCityTask != null) {
            handler.removeCallbacks(locateCityTask);
            locateCityTask = null;
        }
    }

    public void cancelLocalRunnable() {
        if (databaseTask != null) {
            mPrivateHandler.removeCallbacks(databaseTask);
            databaseTask = null;
        }
    }

    public void cancelGetWeather() {
        if (netTask != null) {
            handler.removeCallbacks(netTask);
            netTask = null;
        }
    }

    private final class NetWeatherTask implements Runnable {

        private City2Show city;
        private String tempUnit;

        public NetWeatherTask(City2Show city, String tempUnit) {
            this.city = city;
            this.tempUnit = tempUnit;
        }

        @Override
        public final void run() {
            // stopped is checked before and after the blocking fetch, so a result that arrives
            // after unRegistCallback is dropped without a message or write.
            if (stopped)
                return;
            List<WeatherInfo> list = weatherFromNet.getWeathersOfCity(city, tempUnit);
            if (stopped)
                return;

            // WeatherFromNet has reported a null list; a list with fewer than five entries is
            // reported here as a network error.
            if (list == null || list.size() < 5) {
                if (list != null)
                    onNetworkError();
            } else {
                // arg1 100 marks a network result, as opposed to 1000 for one read from the
                // database.
                mPrivateHandler
                        .obtainMessage(1, 100, 0, list).sendToTarget();
                // The old rows stay when the write is skipped.
                boolean write = !checkRequesting || !WeatherModel.getInstance(context).isRequesting();
                // Delete then insert keeps one set of rows per woeid and unit; a null woeid skips
                // the delete and only adds rows.
                if (write && city != null && city.woeid != null) {
                    mOperator.delete("woeid=? and temp_unit=?", new String[] {
                            city.woeid, tempUnit });
                }
                if (write)
                    for (WeatherInfo item : list) {
                        writeToDatabase(item);
                    }
            }
        }
    }

    @Override
    public Operator<WeatherInfo> getOperator(Context context) {
        return new WeatherOperator(context);
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location != null) {
            // After stopped, fixes are ignored. Otherwise the first fix stops scanning and queues
            // one city lookup, replacing a pending one.
            if (!stopped) {
                locationClient.stop();
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                cancelGetCity();
                locateCityTask = new LocationCityTask(latitude, longitude);
                handler.post(locateCityTask);
            }
        }
    }

    private final class LocationCityTask implements Runnable {

        private double latitude;
        private double longitude;

        public LocationCityTask(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        public final void run() {
            // A null city name, or stopped, ends the chain without any error message.
            String cityName = weatherFromNet.getCity(latitude, longitude);
            if (!stopped && cityName != null) {
                getWeatherFromNet(new City2Show(cityName), WeatherPagerFragment.mCurrentTempUnit);
            }
        }
    }

    @Override
    public void onCityError() {
        // Local error codes: -101 for a city failure, -100 for a network failure, -1000 for no
        // stored rows.
        mPrivateHandler.obtainMessage(-1, -101, -1).sendToTarget();
    }

    @Override
    public void onNetworkError() {
        mPrivateHandler.obtainMessage
                (-1,
                        -100, -1).sendToTarget();
    }

    @Override
    public void onCitySuccess(String woeid) {
        this.cityWoeid = woeid;
    }

    @Override
    protected void finalize() throws Throwable {
        cancelGetCity();
        cancelGetWeather();
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
        super.finalize();
    }

    /**
     * An exception from the query is printed and treated like "no located city", returning null.
     */
    public City2Show getLocatedCity() {
        City2Show locatedCity = null;
        try {
            locatedCity = city2Operator.query(null, "located=? and unit=?",
                    new String[] { "1", WeatherPagerFragment.mCurrentTempUnit }, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return locatedCity;
    }

    public City2Show getCityByWoeid(String woeid) {
        return city2Operator.queryCity(woeid);
    }

    /**
     * Beyond the base removal, this detaches from WeatherFromNet and the location client and sets
     * stopped. Queued Runnables are not removed; the network and location tasks check stopped when
     * they run, but DatabaseWeatherTask does not.
     */
    @Override
    public void unRegistCallback(Model.Callback<WeatherInfo> callback) {
        super.unRegistCallback(callback);
        weatherFromNet.removeCallback();
        locationClient.unRegisterLocationListener(this);
        locationClient.stop();
        stopped = true;
    }

}
