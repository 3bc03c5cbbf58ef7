package com.solvodor.iwds.smartlocation.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.district.DistrictItem;
import com.amap.api.services.poisearch.Photo;
import com.amap.api.services.route.District;
import com.amap.api.services.route.Doorway;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.RouteSearchCity;
import com.amap.api.services.route.WalkStep;
import com.solvodor.iwds.smartlocation.search.busline.RemoteBusLineItem;
import com.solvodor.iwds.smartlocation.search.busline.RemoteBusStationItem;
import com.solvodor.iwds.smartlocation.search.core.RemoteLatLonPoint;
import com.solvodor.iwds.smartlocation.search.core.RemotePoiItem;
import com.solvodor.iwds.smartlocation.search.district.RemoteDistrictItem;
import com.solvodor.iwds.smartlocation.search.route.RemoteDrivePath;
import com.solvodor.iwds.smartlocation.search.route.RemoteDriveStep;
import com.solvodor.iwds.smartlocation.search.route.RemoteFromAndTo;
import com.solvodor.iwds.smartlocation.search.route.RemoteRouteSearchCity;
import com.solvodor.iwds.smartlocation.search.route.RemoteWalkStep;
import com.solvodor.watchmanager.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SearchConverterTest {

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    static LatLonPoint p(double lat, double lon) {
        return new LatLonPoint(lat, lon);
    }

    static void assertPoint(double lat, double lon, RemoteLatLonPoint point) {
        assertEquals(new RemoteLatLonPoint(lat, lon), point);
    }

    /** A line with two stops; the second stop is also served by a line of its own. */
    static BusLineItem busLine() {
        BusLineItem line = new BusLineItem();
        line.setBusLineId("L1");
        line.setBusLineName("1路");
        line.setBusLineType("普通公交");
        line.setBusCompany("City Bus");
        line.setCityCode("010");
        line.setBasicPrice(1f);
        line.setTotalPrice(2f);
        line.setDistance(8500f);
        line.setOriginatingStation("North");
        line.setTerminalStation("South");
        line.setBounds(Arrays.asList(p(39.8, 116.3), p(40.0, 116.5)));
        line.setDirectionsCoordinates(Arrays.asList(p(39.9, 116.4), null));
        BusLineItem other = new BusLineItem();
        other.setBusLineId("L2");
        BusStationItem first = new BusStationItem();
        first.setBusStationId("S1");
        first.setBusStationName("North");
        first.setAdCode("110101");
        first.setCityCode("010");
        first.setLatLonPoint(p(40.0, 116.4));
        BusStationItem second = new BusStationItem();
        second.setBusStationId("S2");
        second.setBusLineItems(Arrays.asList(other));
        line.setBusStations(Arrays.asList(first, second));
        return line;
    }

    @Test
    public void busLineConvertsWithItsStations() {
        RemoteBusLineItem line = SearchConverter.toRemoteBusLineItem(busLine());

        assertEquals("L1", line.getBusLineId());
        assertEquals("1路", line.getBusLineName());
        assertEquals("普通公交", line.getBusLineType());
        assertEquals("City Bus", line.getBusCompany());
        assertEquals("010", line.getCityCode());
        assertEquals(1f, line.getBasicPrice(), 0);
        assertEquals(2f, line.getTotalPrice(), 0);
        assertEquals(8500f, line.getDistance(), 0);
        assertEquals("North", line.getOriginatingStation());
        assertEquals("South", line.getTerminalStation());
        assertPoint(40.0, 116.5, line.getBounds().get(1));
        assertEquals(2, line.getDirectionsCoordinates().size());
        assertNull(line.getDirectionsCoordinates().get(1));
        RemoteBusStationItem first = line.getBusStations().get(0);
        assertEquals("S1", first.getBusStationId());
        assertEquals("North", first.getBusStationName());
        assertEquals("110101", first.getAdCode());
        assertEquals("010", first.getCityCode());
        assertPoint(40.0, 116.4, first.getLatLonPoint());
        assertTrue(first.getBusLineItems().isEmpty());
        assertEquals("L2", line.getBusStations().get(1).getBusLineItems().get(0).getBusLineId());
    }

    static DrivePath drivePath() {
        District district = new District();
        district.setDistrictName("东城区");
        district.setDistrictAdcode("110101");
        RouteSearchCity city = new RouteSearchCity();
        city.setSearchCityName("北京市");
        city.setSearchCitycode("010");
        city.setSearchCityhAdCode("110000");
        city.setDistricts(Arrays.asList(district, null));
        DriveStep step = new DriveStep();
        step.setAction("左转");
        step.setAssistantAction("到达目的地");
        step.setDistance(120f);
        step.setDuration(30f);
        step.setInstruction("Turn left");
        step.setOrientation("东");
        step.setRoad("Ring Road");
        step.setTollDistance(100f);
        step.setTollRoad("Toll Way");
        step.setTolls(5f);
        step.setPolyline(Arrays.asList(p(39.9, 116.4), p(39.91, 116.41)));
        step.setRouteSearchCityList(Arrays.asList(city));
        DrivePath path = new DrivePath();
        path.setDistance(1200f);
        path.setDuration(600L);
        path.setStrategy("速度最快");
        path.setTolls(5f);
        path.setTollDistance(100f);
        path.setSteps(Arrays.asList(step, null));
        return path;
    }

    @Test
    public void drivePathConvertsStepsCitiesAndDistrictsKeepingNullPlaces() {
        RemoteDrivePath path = SearchConverter.toRemoteDrivePath(drivePath());

        assertEquals(1200f, path.getDistance(), 0);
        assertEquals(600L, path.getDuration());
        assertEquals("速度最快", path.getStrategy());
        assertEquals(5f, path.getTolls(), 0);
        assertEquals(100f, path.getTollDistance(), 0);
        assertEquals(2, path.getSteps().size());
        assertNull(path.getSteps().get(1));
        RemoteDriveStep step = path.getSteps().get(0);
        assertEquals("左转", step.getAction());
        assertEquals("到达目的地", step.getAssistantAction());
        assertEquals(120f, step.getDistance(), 0);
        assertEquals(30f, step.getDuration(), 0);
        assertEquals("Turn left", step.getInstruction());
        assertEquals("东", step.getOrientantion());
        assertEquals("Ring Road", step.getRoad());
        assertEquals(100f, step.getTollDistance(), 0);
        assertEquals("Toll Way", step.getTollRoad());
        assertEquals(5f, step.getTolls(), 0);
        assertPoint(39.91, 116.41, step.getPolyline().get(1));
        RemoteRouteSearchCity city = step.getRouteSearchCityList().get(0);
        assertEquals("北京市", city.getSearchCityName());
        assertEquals("010", city.getSearchCityCode());
        assertEquals("110000", city.getSearchCityAdCode());
        assertEquals("东城区", city.getDistricts().get(0).getDistrictName());
        assertEquals("110101", city.getDistricts().get(0).getDistrictAdCode());
        assertNull(city.getDistricts().get(1));
    }

    @Test
    public void poiConvertsWithEveryField() {
        PoiItem from = new PoiItem("B001", p(39.9, 116.4), "Museum", "1 Main St");
        from.setAdCode("110101");
        from.setAdName("东城区");
        from.setCityCode("010");
        from.setCityName("北京市");
        from.setProvinceCode("110000");
        from.setProvinceName("北京");
        from.setDirection("北");
        from.setDistance(250);
        from.setEmail("info@example.org");
        from.setEnter(p(39.91, 116.41));
        from.setIndoorMap(true);
        from.setPostcode("100006");
        from.setTel("010-1234");
        from.setTypeDes("博物馆");
        from.setWebsite("www.example.org");

        RemotePoiItem poi = SearchConverter.toRemotePoiItem(from);

        assertEquals("B001", poi.getPoiId());
        assertEquals("Museum", poi.getTitle());
        assertEquals("1 Main St", poi.getSnippet());
        assertPoint(39.9, 116.4, poi.getLatLonPoint());
        assertEquals("110101", poi.getAdCode());
        assertEquals("东城区", poi.getAdName());
        assertEquals("010", poi.getCityCode());
        assertEquals("北京市", poi.getCityName());
        assertEquals("110000", poi.getProvinceCode());
        assertEquals("北京", poi.getProvinceName());
        assertEquals("北", poi.getDirection());
        assertEquals(250, poi.getDistance());
        assertEquals("info@example.org", poi.getEmail());
        assertPoint(39.91, 116.41, poi.getEnter());
        assertNull(poi.getExit());
        assertTrue(poi.isIndoormap());
        assertFalse(poi.isDiscountInfo());
        assertFalse(poi.isGroupBuyInfo());
        assertEquals("100006", poi.getPostCode());
        assertEquals("010-1234", poi.getTel());
        assertEquals("博物馆", poi.getTypeDesc());
        assertEquals("www.example.org", poi.getWebSite());
    }

    @Test
    public void walkStepDistrictAndSmallTypesConvert() {
        WalkStep walk = new WalkStep();
        walk.setAction("直行");
        walk.setAssistantAction("进入主路");
        walk.setDistance(80f);
        walk.setDuration(60f);
        walk.setInstruction("Go straight");
        walk.setOrientation("南");
        walk.setRoad("Lane");
        walk.setPolyline(Arrays.asList(p(1, 2), p(3, 4)));
        RemoteWalkStep step = SearchConverter.toRemoteWalkStep(walk);
        assertEquals("直行", step.getAction());
        assertEquals("进入主路", step.getAssistantAction());
        assertEquals(80f, step.getDistance(), 0);
        assertEquals(60f, step.getDuration(), 0);
        assertEquals("Go straight", step.getInstruction());
        assertEquals("南", step.getOrientation());
        assertEquals("Lane", step.getRoad());
        assertEquals(Arrays.asList(new RemoteLatLonPoint(1, 2), new RemoteLatLonPoint(3, 4)), step.getPolyline());

        DistrictItem city = district("110000", "北京市", p(39.9, 116.4), "city");
        ArrayList<DistrictItem> subs = new ArrayList<DistrictItem>();
        subs.add(district("110101", "东城区", p(39.93, 116.42), "district"));
        city.setSubDistrict(subs);
        RemoteDistrictItem district = SearchConverter.toRemoteDistrictItem(city);
        assertEquals("110000", district.getAdCode());
        assertEquals("010", district.getCityCode());
        assertEquals("北京市", district.getName());
        assertEquals("city", district.getLevel());
        assertPoint(39.9, 116.4, district.getCenter());
        assertEquals("东城区", district.getSubDistrict().get(0).getName());
        assertPoint(39.93, 116.42, district.getSubDistrict().get(0).getCenter());

        assertEquals("Gate", SearchConverter.toRemoteDoorway(doorway()).getName());
        assertPoint(5, 6, SearchConverter.toRemoteDoorway(doorway()).getLatLonPoint());
        assertEquals("http://img", SearchConverter.toRemotePhoto(new Photo("Front", "http://img")).getUrl());
        assertEquals(7, SearchConverter.toRemoteSuggestionCity(new SuggestionCity("上海", "021", "310000", 7)).getSuggestionNum());
        assertNull(SearchConverter.toRemotePoiItem(null));
    }

    static DistrictItem district(String adCode, String name, LatLonPoint center, String level) {
        DistrictItem item = new DistrictItem();
        item.setCitycode("010");
        item.setAdcode(adCode);
        item.setName(name);
        item.setCenter(center);
        item.setLevel(level);
        return item;
    }

    static Doorway doorway() {
        Doorway doorway = new Doorway();
        doorway.setName("Gate");
        doorway.setLatLonPoint(p(5, 6));
        return doorway;
    }

    @Test
    public void fromAndToConvertsBothWays() {
        RouteSearch.FromAndTo amap = new RouteSearch.FromAndTo(p(1, 2), p(3, 4));
        amap.setStartPoiID("A");
        amap.setDestinationPoiID("B");

        RemoteFromAndTo remote = SearchConverter.toRouteFromAndTo(amap);
        assertPoint(1, 2, remote.getFrom());
        assertPoint(3, 4, remote.getTo());
        assertEquals("A", remote.getStartPoiId());
        assertEquals("B", remote.getDestinationPoiId());

        RouteSearch.FromAndTo back = SearchConverter.toRemoteFromAndTo(remote);
        assertEquals(3, back.getTo().getLatitude(), 0);
        assertEquals(2, back.getFrom().getLongitude(), 0);
        assertEquals("A", back.getStartPoiID());
        assertEquals("B", back.getDestinationPoiID());
    }
}
