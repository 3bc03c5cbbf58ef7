/*
 * Fetches weather forecasts, place ids, city suggestions and reverse-geocoded city names over
 * HTTP, and reads the XML replies through DOM. Each network method opens a connection with
 * openConnection, parses it with parseDocument, reads nodes by tag name and disconnects in its
 * finally block. getWeathersOfCity first resolves the city through getWoeid and only then requests
 * the forecast. The optional callback receives failure and success notices, and its presence also
 * decides whether resolved cities and update times are written through City2Operator.
 */
package com.solvodor.watchmanager.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;

import com.solvodor.watchmanager.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class WeatherFromNet {
	private Resources mResources;
	/**
	 * Null means failures are silent and nothing is persisted; see getWoeid and getWeathersOfCity.
	 */
	private WeatherNetCallback mCallback;
	private Context mContext;
	/**
	 * When true, cities resolved by getWoeid are flagged as located unless the queried city is the
	 * default one.
	 */
	private boolean mIsCityLocated;
	
	public interface WeatherNetCallback{
		public void onNetworkError();
		
		public void onCityError();
		
		public void onCitySuccess(String woeid);
	}
	
	public WeatherFromNet(Context context,boolean isCityLocated){
		mResources = context.getResources();
		mContext = context;
		mIsCityLocated = isCityLocated;
	}
	
	public void registCallback(WeatherNetCallback callback){
		mCallback = callback;
	}
	
	public void removeCallback(){
		mCallback = null;
	}
	
	/**
	 * Returns null when the city cannot be resolved, the connection or parse fails, any expected
	 * node or attribute is missing, or the reply has no forecast entries. Each failure is also
	 * reported, once, to the callback.
	 */
	public List<WeatherInfo> getWeathersOfCity(City2Show city, String tempUnit) {
		// Replaces the caller's city with the freshly resolved record; getWoeid has already
		// notified on failure, so no second notice is sent here.
		city = getWoeid(city);
		if (city == null)
			return null;
		
		HttpURLConnection connection = null;
		List<WeatherInfo> weathers = new ArrayList<WeatherInfo>();
		
		try{
			// tempUnit goes into the query unchanged and is copied onto every returned entry.
			URL url = new URL("http://xml.weather.yahoo.com/forecastrss?w=" + city.woeid + "&u=" + tempUnit);
			connection = openConnection(url);
			if (connection == null) {
				notifyNetworkError();
				return null;
			}
			
			Document doc = parseDocument(connection);
			if (doc == null) {
				notifyNetworkError();
				return null;
			}

			// A missing condition node or attribute throws NullPointerException, which the catch
			// below reports as a network error.
			org.w3c.dom.Node current =  doc.getElementsByTagName("yweather:condition").item(0);
			NamedNodeMap attr = current.getAttributes();
			WeatherInfo info = new WeatherInfo();
			String code = attr.getNamedItem("code").getNodeValue();
			info.weatherCode = code;
			info.weather = localizeWeather(code, attr.getNamedItem("text").getNodeValue());
	        String str = attr.getNamedItem("temp").getNodeValue();
	        info.currentTemp = Integer.parseInt(str);
	        
	        str = attr.getNamedItem("date").getNodeValue();
	        // Weekday, day, English month, year and 12-hour time with AM/PM;
	        // DateFormat.parse(String) ignores text after the matched part, and the result is read
	        // in the device time zone.
	        SimpleDateFormat format = new SimpleDateFormat("E, dd MMM yyyy h:mm a", Locale.ENGLISH);
			Date current_date = format.parse(str);    
			Calendar cal = Calendar.getInstance();
			cal.setTime(current_date);     
			// Calendar numbering runs from 1 for Sunday to 7 for Saturday; each forecast entry is
			// matched against this value.
			int today = cal.get(Calendar.DAY_OF_WEEK);
			cal.clear();
			
			// With a callback registered, the city is stamped with the current time and the stored
			// unit preference (defaulting to "c") and its update time is written.
			if (mCallback != null) {
				long time  = System.currentTimeMillis();
				
				SharedPreferences sp = mContext.getSharedPreferences("weather", Context.MODE_PRIVATE);
				
				City2Operator operator = new City2Operator(mContext);
				
				city.update_time = time;
				city.tempUnit = sp.getString("temp_unit", "c");
				
				if (mCallback != null) {
					operator.updateTime(city);					
				}
			}

			format = new SimpleDateFormat("MM/dd HH:mm", Locale.getDefault());

			// Produces text such as "03/05 14:30", split at the space into the date part and the
			// time part.
			String[] timeStr = format.format(current_date).split(" ");
			info.date = timeStr[0];
			info.updateTime = timeStr[1];
	        
	        org.w3c.dom.NodeList forecast= doc.getElementsByTagName("yweather:forecast");
	        int len = forecast.getLength();
	        
	        // A reply without forecast entries counts as a network error.
	        if (len <= 0) {
	        	notifyNetworkError();
	        	return null;
	        }
	        
	        // the current conditions are reused for today's forecast entry
	        WeatherInfo todayInfo = info;
	        
	        // the first is yesterday
	        for (int i = 0; i < len; ++i) {
	        	org.w3c.dom.Node node = forecast.item(i);
	        	
	        	attr = node.getAttributes();
	        	str = attr.getNamedItem("date").getNodeValue();
	        	
	        	format = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
				Date date = format.parse(str);    
				cal = Calendar.getInstance();
				cal.setTime(date);     
				int entryDay = cal.get(Calendar.DAY_OF_WEEK);
				cal.clear();
				
	        	// Entries on another weekday get a fresh record; the entry matching today reuses
	        	// the current-conditions record, so today's row keeps the current temperature and
	        	// condition text and gains the day's low and high.
	        	if (today != entryDay) {
	        		info = new WeatherInfo();
	        		
		        	// compute current day
		        	String[] days = mResources.getStringArray(R.array.day_of_week);
		        	// The first entry is labelled yesterday whatever its weekday; the others index
		        	// day_of_week by DAY_OF_WEEK minus one, so index 0 is Sunday.
		        	if (i == 0)
		        		info.dayOfWeek = mResources.getString(R.string.yesterday);
		        	else
		        		info.dayOfWeek = days[entryDay - 1];
		        	
		        	format = new SimpleDateFormat("MM/dd", Locale.getDefault());
		        	info.date = format.format(date);
		        	
		        	str = attr.getNamedItem("text").getNodeValue();
		        	code = attr.getNamedItem("code").getNodeValue();
		        	info.weatherCode = code;
		        	info.weather = localizeWeather(code, str);		        	
				} else {
					info = todayInfo;
					info.dayOfWeek = mResources.getString(R.string.today);
				}
				
				// Wraps into the next week: today Friday (6) and entry Monday (2) gives 2 + 7 - 6
				// = 3.
				if (entryDay < today)
					entryDay += 7;
				
	        	info.dayIndex = entryDay - today;
	        	
	        	str = attr.getNamedItem("low").getNodeValue();
	        	info.minimumTemp = Integer.parseInt(str);
	        	
	        	str = attr.getNamedItem("high").getNodeValue();
	        	info.maximumTemp = Integer.parseInt(str);
	        	
	        	info.city = city.name;
	        	info.woeid = city.woeid;
	        	info.tempUnit = tempUnit;
	        	
	        	weathers.add(info);
	        }
		}catch (Exception e) {
			e.printStackTrace();
			notifyNetworkError();
			return null;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
        
		return weathers;
	}
	
	/**
	 * Connects with 5 second connect and read timeouts and an Accept-Language such as en-US from
	 * the default locale; on failure it disconnects and returns null, which callers report as a
	 * network error.
	 */
	private static HttpURLConnection openConnection(URL url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			Locale locale = Locale.getDefault();
			if (locale != null) {
				connection.setRequestProperty("Accept-Language", locale.toString().replace("_", "-"));
			}
			connection.connect();
		} catch (Exception e) {
			e.printStackTrace();
			if (connection != null) {
				connection.disconnect();
				connection = null;
			}
		}
		return connection;
	}
	
	/**
	 * The DOCTYPE feature is skipped if the parser does not support it; on any parse failure the
	 * connection is dropped and null is returned.
	 */
	private static Document parseDocument(HttpURLConnection connection) {
		Document doc = null;
		if (connection != null) {
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// reject DOCTYPE declarations so no external entities are resolved
				try {
					factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException ignored) {
				}
				DocumentBuilder db = factory.newDocumentBuilder();
		        doc = db.parse(connection.getInputStream());
		        doc.normalize();
			} catch (Exception e) {
				e.printStackTrace();
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
		return doc;
	}
	
	/**
	 * A null or empty name returns null without notifying the callback.
	 */
	public City2Show getWoeid(String city) {
		if (city == null || city.equals(""))
			return null;
		
		City2Show queryInfo = new City2Show(city);
		
		return getWoeid(queryInfo);
	}
	
	/**
	 * A known woeid is looked up directly; otherwise the lookup goes by city name. Returns null on
	 * every failure; the city is saved only when a callback is registered.
	 */
	public City2Show getWoeid(City2Show city) {
		
		City2Show info = null;
		if (city == null)
			return info;

		HttpURLConnection connection = null;
		try{
			URL url = null;
			// A known woeid is fetched as a single place; otherwise the encoded name is sent as a
			// place query.
			if(city.woeid != null){
				url = new URL("http://where.yahooapis.com/v1/place/" + Uri.encode(city.woeid)
				 + "?appid=YOUR_YAHOO_APP_ID");
			}else{
				url = new URL("http://where.yahooapis.com/v1/places.q('" + Uri.encode(city.name) 
				 + "')?appid=YOUR_YAHOO_APP_ID");
			}
			
			connection = openConnection(url);
			if (connection == null) {
				notifyNetworkError();
				return info;
			}
			Document doc = parseDocument(connection);
			if (doc == null) {
				notifyNetworkError();
				return info;
			}
			// A missing woeid, name or place node throws NullPointerException, reported below as a
			// city error; timezone alone is optional and defaults to an empty string.
			String woeid = doc.getElementsByTagName("woeid").item(0).getFirstChild().getNodeValue();
			String name = doc.getElementsByTagName("name").item(0).getFirstChild().getNodeValue();
			String timezone ="";
			NodeList tz = doc.getElementsByTagName("timezone");
			if(tz!=null && tz.getLength()>0){
				timezone = tz.item(0).getFirstChild().getNodeValue();
			}
			org.w3c.dom.Node place = doc.getElementsByTagName("place").item(0);
	        String lang = place.getAttributes().getNamedItem("xml:lang").getNodeValue();
	        if(woeid == null){
	        	notifyCityError();
	        }else{
	        	// onCitySuccess fires before the city is saved.
	        	if(mCallback != null){
	        		mCallback.onCitySuccess(woeid);
	        	}
	        		City2Operator operator = new City2Operator(mContext);
		    
					info = new City2Show();
					info.woeid = woeid;
					info.name = name;
					info.timezone = timezone;
					info.lang = lang;
					// The unit comes from the fragment's shared static, not from any argument.
					info.tempUnit = WeatherPagerFragment.mCurrentTempUnit;
					// The default city a located lookup refreshes stays a saved city.
					if(mIsCityLocated && !city.isDefault){
						info.isLocated = true;
					}
					if(mCallback != null){
						// One row is saved per unit: with current unit "c", the city is saved as
						// "c" and then as "f", so the returned object ends up carrying the
						// opposite unit.
						operator.save(info);
						info.tempUnit = WeatherPagerFragment.mCurrentTempUnit.equals("c") ? "f" : "c";
						operator.save(info);
					}
					
	        }
	        
		}catch(Exception e){
			e.printStackTrace();
			// Null pointers here come from missing nodes in the reply, so they count as city
			// errors; every other exception counts as a network error.
			if(e instanceof NullPointerException){
				notifyCityError();
			}else{
				notifyNetworkError();
			}
			
		}finally{
			if (connection != null)
				connection.disconnect();
		}
		
		return info;
	}
	
	/**
	 * Returns the feed text unless the locale is Simplified or Traditional Chinese; then the
	 * numeric code indexes R.array.weather, and a code past its end yields wrong_weather, while a
	 * non-numeric code always keeps the feed text.
	 */
	private String localizeWeather(String code, String weather) {
		int index;
		
		try {
			index = Integer.parseInt(code);
		} catch (Exception e) {
			return weather;
		}
		
		Locale locale = Locale.getDefault();
		if (locale.equals(Locale.SIMPLIFIED_CHINESE)
				|| locale.equals(Locale.TRADITIONAL_CHINESE)) {
			final String weatherPattern[] = mResources
					.getStringArray(R.array.weather);
			if (index >= weatherPattern.length)
				weather = mResources.getString(R.string.wrong_weather);
			else
				weather = weatherPattern[index];
		}
		
		return weather;
	}
	
	/**
	 * Returns woeids of suggested places, or null when nothing matches or the request fails; the
	 * callback is never notified here.
	 */
	public List<String> queryCitys(String matchString) {
		List<String> citys = null;
		String urlBuff = "http://sugg.us.search.yahoo.net/gossip-gl-location/?appid=weather&output=xml&command=" 
					+ Uri.encode(matchString);
		HttpURLConnection connection = null;
		try{
			URL url = new URL(urlBuff);
			connection = openConnection(url);
			if (connection == null)
				return null;
			Document doc = parseDocument(connection);
			if (doc == null)
				return null;
			NodeList nList = doc.getElementsByTagName("s");
			int length = nList.getLength();
			if (length <= 0) {
				return null;
			}
			
			citys = new ArrayList<String>();
			for (int i = 0; i < length; i ++) {
				org.w3c.dom.Node current =  nList.item(i);
				NamedNodeMap attr = current.getAttributes();
				String v = attr.getNamedItem("d").getNodeValue();
				String[] params = v.split("&");
				
	            // Takes the value of the last &-separated parameter, e.g. "a=1&woeid=123" gives
	            // "123"; an exception partway through returns the entries collected so far.
	            String woeid = params[params.length - 1].split("=")[1];
	            citys.add(woeid);
			}
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null)
				connection.disconnect();
		}
		
		return citys;
	}
	
	public List<QueryCity> queryCitysByName(String matchString) {
		List<QueryCity> citys = null;
		
		String lang = Locale.getDefault().getLanguage();
		
		// The trailing * makes the name a prefix match, and lang is the locale's language code
		// such as "en".
		String urlBuff = "http://query.yahooapis.com/v1/public/yql?q="
				+ "select*from%20geo.places%20where%20text=%22"
				+ Uri.encode(matchString) + "*%22"
				+ "%20and%20lang=%22" + lang +"%22&format=xml";

		HttpURLConnection connection = null;
		try{
			URL url = new URL(urlBuff);
			connection = openConnection(url);
			if (connection == null)
				return null;
			Document doc = parseDocument(connection);
			if (doc == null)
				return null;
			NodeList nList = doc.getElementsByTagName("place");
			
			if(nList == null || nList.getLength() <= 0){
				return null;
			}
			
			citys = new ArrayList<QueryCity>();
			for (int i = 0; i < nList.getLength(); i ++) {
				org.w3c.dom.Node node = nList.item(i);
				
				QueryCity w_city = new QueryCity();
				
				NodeList chdnodes = node.getChildNodes();
				// Children are matched by element name; fields absent from a place stay at their
				// defaults, and an exception mid-loop returns the places collected so far.
				for(int j = 0;j < chdnodes.getLength();j++){
					org.w3c.dom.Node chdnode = chdnodes.item(j);
					
		            if(chdnode.getNodeName().equals("woeid")){
		            	w_city.woeid = chdnode.getTextContent();
					}else if(chdnode.getNodeName().equals("name")){
						w_city.name = chdnode.getTextContent();
					}else if(chdnode.getNodeName().equals("country")){
						w_city.country = chdnode.getTextContent();
					}else if(chdnode.getNodeName().equals("admin1")){
						w_city.admin1 = chdnode.getTextContent();
					}else if(chdnode.getNodeName().equals("timezone")){
						w_city.timezone = chdnode.getTextContent();
					}
				}
				
	            citys.add(w_city);
			}
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null)
				connection.disconnect();
		}
		return citys;
	}

	//using baidu geocoder api to get city name
	public String getCity(double latitude,double longitude){
		String city = null;
		HttpURLConnection connection = null;
		String urlBuff="http://api.map.baidu.com/geocoder?output=xml&location="+String.valueOf(latitude)+","+String.valueOf(longitude)+"&key=YOUR_BAIDU_API_KEY";
		try{
			URL url = new URL(urlBuff);
			connection = openConnection(url);
			if (connection == null){
				notifyNetworkError();
				return city;
			}
			Document doc = parseDocument(connection);
			if (doc == null){
				notifyNetworkError();
				return city;
			}
			doc.normalize();
			String status = doc.getElementsByTagName("status")
					.item(0).getFirstChild().getNodeValue();
			// A non-OK status is a city error, but a missing status node throws and is reported as
			// a network error.
			if ("OK".equalsIgnoreCase(status)) {				
				org.w3c.dom.NodeList cityNode = doc.getElementsByTagName("city");
				city = cityNode.item(0).getFirstChild().getNodeValue();
				if(city!=null){
					// Drops the final character of the returned city name.
					city = city.substring(0, city.length()-1);
				}
			} else {
				notifyCityError();
			}
		}catch(Exception e){
			notifyNetworkError();
			e.printStackTrace();
			city = null;
		}finally{
			if (connection != null){
				connection.disconnect();
			}
		}
		return city;
	}
	
	/**
	 * Does nothing when no callback is registered; the same holds for notifyCityError.
	 */
	private void notifyNetworkError(){
		if(mCallback != null){
			mCallback.onNetworkError();
		}
	}
	
	private void notifyCityError(){
		if(mCallback != null){
			mCallback.onCityError();
		}
	}
}
