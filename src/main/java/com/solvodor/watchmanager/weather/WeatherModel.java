/*
 * Supplies weather to a connected device when it asks, and keeps a local copy in the database.
 * onRequest chooses the default city, then the located city, and otherwise starts a location fix;
 * refreshWeather then uses stored rows or a network fetch depending on the city's update time.
 * Network fetches and location-to-city lookups run as Runnables on one background HandlerThread,
 * and each new one removes a pending task of the same kind. The volatile requesting flag marks an
 * open device request, and results reach the device only while it is set. Obtain the object
 * through getInstance, because the constructor is private.
 */
package com.solvodor.watchmanager.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.solvodor.iwds.DeviceDescriptor;
import com.solvodor.iwds.datatransactor.DataTransactor;
import com.solvodor.iwds.datatransactor.elf.WeatherInfoArray;
import com.solvodor.iwds.datatransactor.elf.WeatherTransactionModel;
import com.solvodor.watchmanager.Model;
import com.solvodor.watchmanager.db.Operator;
import com.solvodor.watchmanager.util.UUIDS;

import java.util.List;

public class WeatherModel extends Model<WeatherInfo> implements
        BDLocationListener, WeatherTransactionModel.WeatherInfoTransactionModelCallback,
        WeatherFromNet.WeatherNetCallback {

    /**
     * Static and created only when still null, so every construction after the first reuses the
     * same transaction model and callback target.
     */
    private static WeatherTransactionModel transactionModel;
    public interface WeatherCallback extends Callback<WeatherInfo> {
    }

    /**
     * netTask and locationTask hold the last posted Runnable so the cancel methods can remove it
     * while it is still queued; a task that is already running is not stopped.
     */
    private Runnable netTask;
    private Runnable locationTask;
    /**
     * The value is 2 * 60 * 60 * 1000 = 7,200,000 ms, two hours; cached weather younger than this
     * is reused.
     */
    public final static long TWO_HOURS = 2 * 60 * 60 * 1000;

    public final static String SP_WEATHER = "weather";

    private HandlerThread handlerThread;

    private Handler handler;
    private LocationClient locationClient;
    private WeatherFromNet weatherFromNet;

    private Context context;
    /**
     * Woeid of the city in use, set by onRequest or onCitySuccess; onCityError, onNetworkError and
     * a failed location lookup answer the device from this city's stored rows.
     */
    private String cityWoeid;
    private City2Operator city2Operator;
    /**
     * Written from the request and link callbacks and read by tasks on the "network" thread, hence
     * volatile. It is set only in onRequest and cleared by every reply from
     * sendWeatherFromDatabase, by any send result, and when the link or channel goes down.
     */
    private volatile boolean requesting = false;

    private static WeatherModel instance;
    /**
     * Unit used to filter stored rows; onRequest overwrites it from preferences and
     * getWeatherOfHere sets it from its argument.
     */
    private String tempUnit = "c";

    /**
     * Synchronized lazy singleton: only the context passed on the first call is kept, and later
     * calls ignore their argument.
     */
    public static synchronized WeatherModel getInstance(Context context) {
        if (instance == null) {
            instance = new WeatherModel(context);
        }
        return instance;
    }

    private WeatherModel(Context context) {
        super(context);

        this.context = context;
        Context applicationContext = context.getApplicationContext();


        weatherFromNet = new WeatherFromNet(applicationContext, true);
        weatherFromNet.registCallback(this);



        if (transactionModel == null) {
            transactionModel = new WeatherTransactionModel(
                    context,
                    this,
                    UUIDS.WEATHER);
        }
        // High-accuracy fixes in gcj02 coordinates with an address, scanning every 2000 ms;
        // onReceiveLocation stops the client at the first non-null fix.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("gcj02");
        option.setScanSpan(2000);
        option.setIsNeedAddress(true);

        locationClient = new LocationClient(context, option);

        locationClient.registerLocationListener(this);

        if (handlerThread == null) {
            handlerThread = new HandlerThread("network");
            handlerThread.start();
        }

        // getLooper waits until the started thread has its looper, so every Runnable posted to
        // handler runs on the "network" thread.
        Looper looper = handlerThread.getLooper();

        handler = new Handler(looper);

        city2Operator = new City2Operator(context);

    }

    /**
     * Removes queued tasks before quitting the looper, so no posted work runs once the thread
     * ends.
     */
    @Override
    protected void finalize() throws Throwable {
        cancelLocationTask();
        cancelNetTask();
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
        super.finalize();
    }

    public void startTransaction() {
        transactionModel.start();
    }

    public void stopTransaction() {
        transactionModel.stop();
    }

    /**
     * Filters by the tempUnit field, so the unit last set by onRequest or getWeatherOfHere decides
     * which rows match.
     */
    public List<WeatherInfo> getWeatherFromDatabase(String woeid) {
        return mOperator.queryAll("woeid=? and temp_unit=?",
                new String[] { woeid, tempUnit }, null);
    }

    /**
     * Replaces any queued fetch, so only the latest city and unit are fetched; the work runs on
     * the background thread.
     */
    public void getWeatherFromNet(City2Show city, String tempUnit) {
        cancelNetTask();
        netTask = new WeatherFetchTask(city, tempUnit);
        handler.post(netTask);
    }

    private final class WeatherFetchTask implements Runnable {

        private City2Show city;
        private String tempUnit;

        public WeatherFetchTask(City2Show city, String tempUnit) {
            this.city = city;
            this.tempUnit = tempUnit;
        }

        @Override
        public final void run() {
            // A missing list, or one with fewer than five entries, counts as a failure. For
            // example, 4 entries leave the stored rows untouched, and an open request is answered
            // from the database instead.
            List<WeatherInfo> list = weatherFromNet.getWeathersOfCity(city,
                    tempUnit);
            if (list == null || list.size() < 5) {
                if (requesting) {
                    sendWeatherFromDatabase(city.woeid);
                }
            } else {
                // The local listeners get the list as message what 1, whether or not a device
                // request is open.
                mPrivateHandler.obtainMessage(
                        1, list).sendToTarget();
                if (requesting) {
                    WeatherInfoArray.WeatherInfo[] weatcherInfos = list
                            .toArray(new WeatherInfoArray.WeatherInfo[0]);
                    WeatherInfoArray weatherInfoA = new WeatherInfoArray(
                            weatcherInfos);
                    transactionModel.send(weatherInfoA);
                }
                // Old rows for this city and unit are deleted before the new list is written, so
                // only the latest set is kept; with a null woeid the delete is skipped and the
                // rows are only added.
                if (city != null && city.woeid != null) {
                    mOperator.delete("woeid=? and temp_unit=?", new String[] {
                            city.woeid, tempUnit });
                }
                for (WeatherInfo item : list) {
                    writeToDatabase(item);
                }
            }
        }
    }
	/**
	 * Device request entry point: reads "temp_unit" (default "c") from the "weather" preferences,
	 * then serves the default city for that unit, else the located city, else starts a location
	 * fix. For example, with no default city but a located one, its woeid is stored and
	 * refreshWeather decides the source.
	 */
	@Override
    public void onRequest() {
		requesting = true;
		SharedPreferences preferences = context.getSharedPreferences(SP_WEATHER,
		        Context.MODE_PRIVATE);
		tempUnit = preferences.getString("temp_unit", "c");
		City2Show city = city2Operator.query(null,
		            "isdefault=? and unit=?",
		            new String[] { String.valueOf(1), this.tempUnit },
		            null, null, null);
		if (city != null) {
			this.cityWoeid = city.woeid;
			refreshWeather(city);
			return;
		}
		    
		City2Show locatedCity = city2Operator.query(null,
		            "located=? and unit=?",
		            new String[] { String.valueOf(1), this.tempUnit },
		            null, null, null);
		if (locatedCity != null) {
			this.cityWoeid = locatedCity.woeid;
			refreshWeather(locatedCity);
			return;
		}

		// The answer then comes later through onReceiveLocation and CityFromLocationTask.
		if (!locationClient.isStarted()) {
			locationClient.start();
		}
	}
    /**
     * Does not set requesting, so the result is sent to the device only if a request is already
     * open.
     */
    public void getWeatherOfHere(final String tempUnit) {
        this.tempUnit = tempUnit;
        if (!locationClient.isStarted()) {
            locationClient.start();
        }
    }

    @Override
    public Operator<WeatherInfo> getOperator(Context context) {
        return new WeatherOperator(context);
    }


    /**
     * Data at most TWO_HOURS old, in either direction so a clock moved backwards also counts, is
     * served from the database; anything older is fetched.
     */
    private void refreshWeather(City2Show city) {
        long currentTimeMillis = System.currentTimeMillis();
        long updateTime = city.update_time;
        // Worked example: an update 90 minutes ago gives 5,400,000 ms, which is within the limit,
        // so stored rows are used; one 3 hours ago gives 10,800,000 ms, so a fetch is started.
        if (Math.abs(currentTimeMillis - updateTime) <= TWO_HOURS) {
            sendWeatherFromDatabase(city.woeid);
        } else {
            getWeatherFromNet(city, tempUnit);
        }
    }

    @Override
    public void onRequestFailed() {
    }

    @Override
    public void onObjectArrived(WeatherInfoArray data) {
    }

    private void sendWeatherFromDatabase(String woeid) {
        // A null or empty woeid always ends the request with a failure notice, even if requesting
        // was already false.
        if ((woeid == null || woeid.equals(""))) {
            transactionModel.notifyRequestFailed();
            requesting = false;
            return;
        }
        // Otherwise it acts only during an open request: no stored rows means a failure notice,
        // and rows are sent as one WeatherInfoArray. Both branches clear requesting.
        if (requesting) {
            List<WeatherInfo> list = getWeatherFromDatabase(woeid);
            if (list == null || list.size() <= 0) {
                transactionModel.notifyRequestFailed();
                requesting = false;
            } else {
                WeatherInfoArray.WeatherInfo[] weatcherInfos = list.toArray(new WeatherInfoArray.WeatherInfo[0]);
                WeatherInfoArray weatherInfoA = new WeatherInfoArray(
                        weatcherInfos);
                transactionModel.send(weatherInfoA);
                requesting = false;
            }
        }
    }

    @Override
    public void onLinkConnected(
            DeviceDescriptor descriptor,
            boolean connected) {
        // Losing the link or the channel drops the open request, so later results are not pushed
        // to the device.
        if (!connected) {
            requesting = false;
        }
    }

    @Override
    public void onChannelAvailable(boolean available) {
        if (!available) {
            requesting = false;
        }
    }

    @Override
    public void onSendResult(DataTransactor.DataTransactResult result) {
        // Any send result, successful or not, ends the request.
        requesting = false;
        result.getResultCode();
    }


	@Override
    public void onCityError() {
		// Posts error what -1 with arg1 -101 to local listeners before falling back to stored
		// data.
		mPrivateHandler.obtainMessage(-1,
		        -101, -1).sendToTarget();
		// cityWoeid is the woeid kept by onRequest or onCitySuccess.
		sendWeatherFromDatabase(cityWoeid);
	}


    @Override
    public void onCitySuccess(String woeid) {
        this.cityWoeid = woeid;
    }


    @Override
    public void onNetworkError() {
        // Same fallback as onCityError, but the local error code is -100.
        mPrivateHandler.obtainMessage(
                -1,
                -100, -1).sendToTarget();
        sendWeatherFromDatabase(cityWoeid);
    }

    private final class CityFromLocationTask implements Runnable {

        private double latitude;
        private double longitude;

        public CityFromLocationTask(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        public final void run() {
            // Reverse lookup on the background thread. A null name falls back to cityWoeid's rows
            // during a request; otherwise a fetch for a City2Show built from the name is queued,
            // replacing any pending fetch.
            String cityName = weatherFromNet.getCity(latitude, longitude);
            if (cityName == null) {
                if (requesting) {
                    sendWeatherFromDatabase(cityWoeid);
                }
            } else {
                getWeatherFromNet(new City2Show(cityName), tempUnit);
            }
        }
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // Null fixes are ignored and the client keeps scanning; the first real fix stops it and
        // queues one lookup, dropping a pending earlier one.
        if (location != null) {
            locationClient.stop();
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            cancelLocationTask();
            locationTask = new CityFromLocationTask(latitude, longitude);
            handler.post(locationTask);
        }
    }

    private void cancelLocationTask() {
        if (locationTask != null) {
            handler.removeCallbacks(locationTask);
            locationTask = null;
        }
    }

    private void cancelNetTask() {
        if (netTask != null) {
            handler.removeCallbacks(netTask);
            netTask = null;
        }
    }

    /**
     * WeatherModel2 reads this to skip database writes while a device request is open.
     */
    public boolean isRequesting() {
        return requesting;
    }


}
