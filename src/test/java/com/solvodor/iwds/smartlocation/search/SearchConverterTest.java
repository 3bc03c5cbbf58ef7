/*
 * Checks SearchConverter, which turns the map library's bus, route, POI, district and endpoint
 * objects into their Remote parcelable counterparts, and turns endpoints back. Each test fills a
 * library object with distinct values, converts it and compares field by field. Several strings
 * are often joined into one assertion, so a swapped field changes the text. Lists that hold null
 * keep null in the same slot, and nested stations, steps, cities and sub-districts are converted
 * too.
 */
package com.solvodor.iwds.smartlocation.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.district.DistrictItem;
import com.amap.api.services.route.*;
import com.solvodor.iwds.smartlocation.search.busline.*;
import com.solvodor.iwds.smartlocation.search.core.*;
import com.solvodor.iwds.smartlocation.search.district.RemoteDistrictItem;
import com.solvodor.iwds.smartlocation.search.route.*;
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

    /**
     * Library point; it is paired with r so that each expected value mirrors its source
     * coordinates.
     */
    static LatLonPoint p(double lat, double lon) {
        return new LatLonPoint(lat, lon);
    }

    /**
     * Remote point with the same coordinates as p, compared by equality in the assertions.
     */
    static RemoteLatLonPoint r(double lat, double lon) {
        return new RemoteLatLonPoint(lat, lon);
    }

    /** A line with two stops; the second stop is also served by a line of its own. */
    static BusLineItem busLine() {
        BusLineItem line = new BusLineItem();
        line.setBusLineId("L1");
        line.setBusLineName("1路");
        line.setBusLineType("bus");
        line.setBusCompany("Co");
        line.setCityCode("010");
        line.setBasicPrice(1f);
        line.setTotalPrice(2f);
        line.setDistance(8500f);
        line.setOriginatingStation("N");
        line.setTerminalStation("S");
        line.setBounds(Arrays.asList(p(1, 2)));
        // The trailing null checks that conversion keeps an empty slot in the coordinate list.
        line.setDirectionsCoordinates(Arrays.asList(p(3, 4), null));
        // This line is reached only through the second station, so it checks that conversion
        // follows the nesting from line to station to line.
        BusLineItem other = new BusLineItem();
        other.setBusLineId("L2");
        // The first station sets no bus lines, and its converted list is expected to be empty
        // rather than null.
        BusStationItem first = new BusStationItem();
        first.setBusStationId("S1");
        first.setBusStationName("North");
        first.setAdCode("110101");
        first.setCityCode("010");
        first.setLatLonPoint(p(5, 6));
        BusStationItem second = new BusStationItem();
        second.setBusLineItems(Arrays.asList(other));
        line.setBusStations(Arrays.asList(first, second));
        return line;
    }

    @Test
    public void busLineConvertsWithItsStations() {
        // The whole tree, with its stations and their lines, converts in this one call.
        RemoteBusLineItem line = SearchConverter.toRemoteBusLineItem(busLine());

        // The fields are joined in setter order, so one mismatch shows which field moved.
        assertEquals("L1 1路 bus Co 010 N S", line.getBusLineId() + " " + line.getBusLineName() + " "
                + line.getBusLineType() + " " + line.getBusCompany() + " " + line.getCityCode() + " "
                + line.getOriginatingStation() + " " + line.getTerminalStation());
        assertEquals(1f, line.getBasicPrice(), 0);
        assertEquals(2f, line.getTotalPrice(), 0);
        assertEquals(8500f, line.getDistance(), 0);
        assertEquals(Arrays.asList(r(1, 2)), line.getBounds());
        assertEquals(Arrays.asList(r(3, 4), null), line.getDirectionsCoordinates());
        RemoteBusStationItem first = line.getBusStations().get(0);
        assertEquals("S1 North 110101 010", first.getBusStationId() + " " + first.getBusStationName() + " "
                + first.getAdCode() + " " + first.getCityCode());
        assertEquals(r(5, 6), first.getLatLonPoint());
        assertTrue(first.getBusLineItems().isEmpty());
        assertEquals("L2", line.getBusStations().get(1).getBusLineItems().get(0).getBusLineId());
    }

    /**
     * Builds one path whose step list ends in null and whose single city's district list ends in
     * null, so both nested levels are checked for keeping null slots.
     */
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
        step.setAssistantAction("到达");
        step.setDistance(120f);
        step.setDuration(30f);
        step.setInstruction("Turn");
        step.setOrientation("东");
        step.setRoad("Ring");
        step.setTollDistance(100f);
        step.setTollRoad("Toll Way");
        step.setTolls(5f);
        step.setPolyline(Arrays.asList(p(1, 2), p(3, 4)));
        step.setRouteSearchCityList(Arrays.asList(city));
        DrivePath path = new DrivePath();
        path.setDistance(1200f);
        path.setDuration(600L);
        path.setStrategy("fast");
        path.setTolls(6f);
        path.setTollDistance(90f);
        path.setSteps(Arrays.asList(step, null));
        return path;
    }

    @Test
    public void drivePathConvertsStepsCitiesAndDistrictsKeepingNullPlaces() {
        RemoteDrivePath path = SearchConverter.toRemoteDrivePath(drivePath());

        assertEquals(1200f, path.getDistance(), 0);
        assertEquals(600L, path.getDuration());
        assertEquals("fast", path.getStrategy());
        assertEquals(6f, path.getTolls(), 0);
        assertEquals(90f, path.getTollDistance(), 0);
        // The null step stays at index 1 instead of being dropped or filled.
        assertNull(path.getSteps().get(1));
        RemoteDriveStep step = path.getSteps().get(0);
        assertEquals("左转 到达 Turn 东 Ring Toll Way", step.getAction() + " " + step.getAssistantAction() + " "
                + step.getInstruction() + " " + step.getOrientantion() + " " + step.getRoad() + " " + step.getTollRoad());
        assertEquals(120f, step.getDistance(), 0);
        assertEquals(30f, step.getDuration(), 0);
        assertEquals(100f, step.getTollDistance(), 0);
        assertEquals(5f, step.getTolls(), 0);
        assertEquals(Arrays.asList(r(1, 2), r(3, 4)), step.getPolyline());
        RemoteRouteSearchCity city = step.getRouteSearchCityList().get(0);
        assertEquals("北京市 010 110000", city.getSearchCityName() + " " + city.getSearchCityCode() + " "
                + city.getSearchCityAdCode());
        assertEquals("东城区", city.getDistricts().get(0).getDistrictName());
        assertEquals("110101", city.getDistricts().get(0).getDistrictAdCode());
        // The null district likewise survives at index 1.
        assertNull(city.getDistricts().get(1));
    }

    @Test
    public void poiConvertsWithEveryField() {
        // The constructor supplies id, location, title and snippet; every other field is set
        // below, each to a different value.
        PoiItem from = new PoiItem("B001", p(1, 2), "Museum", "1 Main St");
        from.setAdCode("a");
        from.setAdName("b");
        from.setCityCode("c");
        from.setCityName("d");
        from.setProvinceCode("e");
        from.setProvinceName("f");
        from.setDirection("g");
        from.setEmail("h");
        from.setPostcode("i");
        from.setTel("j");
        from.setTypeDes("k");
        from.setWebsite("l");
        from.setDistance(250);
        from.setEnter(p(3, 4));
        from.setIndoorMap(true);

        RemotePoiItem poi = SearchConverter.toRemotePoiItem(from);

        assertEquals("B001 Museum 1 Main St", poi.getPoiId() + " " + poi.getTitle() + " " + poi.getSnippet());
        // Each of the twelve string fields carries one letter, so the joined text reads a to l
        // only if every getter returns the field set in the same order.
        assertEquals("abcdefghijkl", poi.getAdCode() + poi.getAdName() + poi.getCityCode() + poi.getCityName()
                + poi.getProvinceCode() + poi.getProvinceName() + poi.getDirection() + poi.getEmail()
                + poi.getPostCode() + poi.getTel() + poi.getTypeDesc() + poi.getWebSite());
        assertEquals(250, poi.getDistance());
        assertEquals(r(1, 2), poi.getLatLonPoint());
        assertEquals(r(3, 4), poi.getEnter());
        // Fields never set on the source come out null or false.
        assertNull(poi.getExit());
        assertTrue(poi.isIndoormap());
        assertFalse(poi.isDiscountInfo() || poi.isGroupBuyInfo());
        assertNull(SearchConverter.toRemotePoiItem(null));
    }

    @Test
    public void walkStepAndDistrictTreeConvert() {
        // The five text fields get the letters a to e, so the joined result checks their order.
        WalkStep walk = new WalkStep();
        walk.setAction("a");
        walk.setAssistantAction("b");
        walk.setInstruction("c");
        walk.setOrientation("d");
        walk.setRoad("e");
        walk.setDistance(80f);
        walk.setDuration(60f);
        walk.setPolyline(Arrays.asList(p(1, 2), p(3, 4)));
        RemoteWalkStep step = SearchConverter.toRemoteWalkStep(walk);
        assertEquals("abcde", step.getAction() + step.getAssistantAction() + step.getInstruction()
                + step.getOrientation() + step.getRoad());
        assertEquals(80f, step.getDistance(), 0);
        assertEquals(60f, step.getDuration(), 0);
        assertEquals(Arrays.asList(r(1, 2), r(3, 4)), step.getPolyline());

        // A city with one sub-district, to check that the child list is converted as well.
        DistrictItem city = district("110000", "北京市", "city");
        ArrayList<DistrictItem> subs = new ArrayList<DistrictItem>();
        subs.add(district("110101", "东城区", "district"));
        city.setSubDistrict(subs);
        // Converting the city converts its sub-districts along with it.
        RemoteDistrictItem item = SearchConverter.toRemoteDistrictItem(city);
        // City code 010 and center (1, 2) come from the shared district helper.
        assertEquals("110000 010 北京市 city", item.getAdCode() + " " + item.getCityCode() + " " + item.getName()
                + " " + item.getLevel());
        assertEquals(r(1, 2), item.getCenter());
        assertEquals("东城区", item.getSubDistrict().get(0).getName());
    }

    /**
     * Every district it builds shares city code 010 and center (1, 2); only ad code, name and
     * level vary.
     */
    static DistrictItem district(String adCode, String name, String level) {
        DistrictItem item = new DistrictItem();
        item.setCitycode("010");
        item.setAdcode(adCode);
        item.setName(name);
        item.setCenter(p(1, 2));
        item.setLevel(level);
        return item;
    }

    @Test
    public void fromAndToConvertsBothWays() {
        RouteSearch.FromAndTo amap = new RouteSearch.FromAndTo(p(1, 2), p(3, 4));
        amap.setStartPoiID("A");
        amap.setDestinationPoiID("B");

        // Converting to the Remote form keeps both points and both POI ids.
        RemoteFromAndTo remote = SearchConverter.toRemoteFromAndTo(amap);
        assertEquals(r(1, 2), remote.getFrom());
        assertEquals(r(3, 4), remote.getTo());
        assertEquals("A B", remote.getStartPoiId() + " " + remote.getDestinationPoiId());

        // Converting back checks one coordinate of each end plus both POI ids: the latitude of the
        // end point, 3, and the longitude of the start point, 2.
        RouteSearch.FromAndTo back = SearchConverter.toFromAndTo(remote);
        assertEquals(3, back.getTo().getLatitude(), 0);
        assertEquals(2, back.getFrom().getLongitude(), 0);
        assertEquals("A B", back.getStartPoiID() + " " + back.getDestinationPoiID());
    }
}
