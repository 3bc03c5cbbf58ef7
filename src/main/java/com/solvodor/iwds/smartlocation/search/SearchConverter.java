/*
 * Converts map library search and route results into the Parcelable Remote types used for Binder
 * calls, and turns a remote start and end back into the library's FromAndTo for a route search.
 * Each toRemote method returns null for null input and otherwise builds a new object, copying
 * plain values and converting nested points, stations, lines, steps and districts through the
 * other methods here. Lists are walked in order and a null element becomes a null entry, so a
 * remote list keeps the source's size and order. The methods keep no state.
 */
package com.solvodor.iwds.smartlocation.search;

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
import com.solvodor.iwds.smartlocation.search.core.RemoteSuggestionCity;
import com.solvodor.iwds.smartlocation.search.district.RemoteDistrictItem;
import com.solvodor.iwds.smartlocation.search.poisearch.RemotePhoto;
import com.solvodor.iwds.smartlocation.search.route.RemoteDistrict;
import com.solvodor.iwds.smartlocation.search.route.RemoteDoorway;
import com.solvodor.iwds.smartlocation.search.route.RemoteDrivePath;
import com.solvodor.iwds.smartlocation.search.route.RemoteDriveStep;
import com.solvodor.iwds.smartlocation.search.route.RemoteFromAndTo;
import com.solvodor.iwds.smartlocation.search.route.RemoteRouteSearchCity;
import com.solvodor.iwds.smartlocation.search.route.RemoteWalkStep;

import java.util.List;

/**
 * 和符合AidL的序列化Search result对象之间相互转换的类。
 */
final class SearchConverter {
    /**
     * Unlike the toRemote methods, this has no null check, so a null point throws
     * NullPointerException. toFromAndTo relies on that for both endpoints of a route.
     */
    static LatLonPoint toLatLonPoint(RemoteLatLonPoint from) {
        // Latitude comes first, the same order toRemoteLatLonPoint passes to RemoteLatLonPoint, so
        // a round trip keeps both coordinates in place.
        return new LatLonPoint(from.getLatitude(), from.getLongitude());
    }

    /**
     * Builds the map library's FromAndTo from the remote form; toRemoteFromAndTo goes the other
     * way. The POI ids are read first and copied across after the two points are built, so a null
     * id passes through unchanged.
     */
    static RouteSearch.FromAndTo toFromAndTo(RemoteFromAndTo to) {
        String destinationID = to.getDestinationPoiId();
        String startID = to.getStartPoiId();

        RouteSearch.FromAndTo _to = new RouteSearch.FromAndTo(
            toLatLonPoint(to.getFrom()),
            toLatLonPoint(to.getTo())
        );

        _to.setDestinationPoiID(destinationID);
        _to.setStartPoiID(startID);

        return  _to;
    }

    static RemoteLatLonPoint toRemoteLatLonPoint(LatLonPoint from) {
        RemoteLatLonPoint result = null;

        if (from != null) {
            // Null passes through as null, which lets callers convert optional points, such as a
            // POI's entrance and exit, without checking first.
            result = new RemoteLatLonPoint(from.getLatitude(), from.getLongitude());
        }

        return result;
    }

    /**
     * Copies the POI's identity, address, contact and type fields as plain values; the entrance,
     * exit and main coordinate go through toRemoteLatLonPoint, so each of the three may be null in
     * the result.
     */
    static RemotePoiItem toRemotePoiItem(PoiItem from) {
        RemotePoiItem result = null;

        if (from != null) {
            result = new RemotePoiItem();
            result.setAdCode(from.getAdCode());
            result.setAdName(from.getAdName());
            result.setCityCode(from.getCityCode());
            result.setCityName(from.getCityName());
            result.setDirection(from.getDirection());
            // AMap Search 9.7.1's PoiItem carries no discount or group-buy flags: both go as false.
            result.setDiscountInfo(false);
            result.setDistance(from.getDistance());
            result.setEmail(from.getEmail());
            result.setEnter(toRemoteLatLonPoint(from.getEnter()));
            result.setExit(toRemoteLatLonPoint(from.getExit()));
            result.setGroupBuyInfo(false);
            result.setIndoormap(from.isIndoorMap());
            result.setPostCode(from.getPostcode());
            result.setProvinceCode(from.getProvinceCode());
            result.setProvinceName(from.getProvinceName());
            result.setTel(from.getTel());
            result.setTypeDesc(from.getTypeDes());
            result.setWebSite(from.getWebsite());
            result.setPoiId(from.getPoiId());
            result.setTitle(from.getTitle());
            result.setSnippet(from.getSnippet());
            result.setLatLonPoint(toRemoteLatLonPoint(from.getLatLonPoint()));
        }

        return result;
    }

    /**
     * Converts the district and, by calling itself for each child, the whole tree beneath it,
     * depth first and in source order.
     */
    static RemoteDistrictItem toRemoteDistrictItem(DistrictItem from) {
        RemoteDistrictItem result = null;

        if (from != null) {
            result = new RemoteDistrictItem();

            result.setAdCode(from.getAdcode());
            result.setCenter(toRemoteLatLonPoint(from.getCenter()));
            result.setCityCode(from.getCitycode());
            result.setLevel(from.getLevel());
            result.setName(from.getName());

            List<DistrictItem> subDistrictItems = from.getSubDistrict();
            // A null child list adds nothing; a null child adds a null entry, since the recursive
            // call returns null for it.
            if (subDistrictItems != null) {
                for (DistrictItem item : subDistrictItems) {
                    RemoteDistrictItem remoteDistrictItem = toRemoteDistrictItem(item);
                    // Appends to the list the new item already holds, so getSubDistrict on a fresh
                    // RemoteDistrictItem has to return a list that accepts adds.
                    result.getSubDistrict().add(remoteDistrictItem);
                }
            }
        }

        return result;
    }

    static RemoteSuggestionCity toRemoteSuggestionCity(SuggestionCity from) {
        RemoteSuggestionCity result = null;

        if (from != null) {
            // The four values are passed by position, so they must stay in the order of the
            // RemoteSuggestionCity constructor's parameters.
            result = new RemoteSuggestionCity(
                    from.getCityName(),
                    from.getCityCode(),
                    from.getAdCode(),
                    from.getSuggestionNum()
            );
        }

        return result;
    }

    static RemotePhoto toRemotePhoto(Photo from) {
        RemotePhoto result = null;

        if (from != null) {
            // Only the title and URL are carried over.
            result = new RemotePhoto();
            result.setTitle(from.getTitle());
            result.setUrl(from.getUrl());
        }

        return result;
    }

    /**
     * Converts the station and each bus line serving it; toRemoteBusLineItem in turn converts that
     * line's stations with this method, so the two calls nest as deep as the source data does.
     */
    static RemoteBusStationItem toRemoteBusStationItem(BusStationItem from) {
        RemoteBusStationItem result = null;
        if (from != null) {
            result = new RemoteBusStationItem();

            result.setAdCode(from.getAdCode());
            List<BusLineItem> busLineItems = from.getBusLineItems();
            if (busLineItems != null) {
                for (BusLineItem item : busLineItems) {
                    // A null line gives a null entry, keeping the list's positions.
                    RemoteBusLineItem remoteBusLineItem = toRemoteBusLineItem(item);
                    result.getBusLineItems().add(remoteBusLineItem);
                }
            }
            // Station id, name, city code and point are set after the lines; the line conversion
            // reads only the source objects, so this order does not change the result.
            result.setBusStationId(from.getBusStationId());
            result.setBusStationName(from.getBusStationName());
            result.setCityCode(from.getCityCode());
            result.setLatLonPoint(toRemoteLatLonPoint(from.getLatLonPoint()));
        }
        return result;
    }

    /**
     * RemoteBusLineItem starts bounds, directionsCoordinates and busStations as empty ArrayLists,
     * so the loops below append to those lists and a null source list leaves the remote one empty
     * rather than null.
     */
    static RemoteBusLineItem toRemoteBusLineItem(BusLineItem from) {
        RemoteBusLineItem result = null;
        if (from != null) {
            result = new RemoteBusLineItem();

            result.setBasicPrice(from.getBasicPrice());
            List<LatLonPoint> bounds = from.getBounds();
            if (bounds != null) {
                for (LatLonPoint latLonPoint : bounds) {
                    RemoteLatLonPoint remoteLatLonPoint = toRemoteLatLonPoint(latLonPoint);
                    result.getBounds().add(remoteLatLonPoint);
                }
            }

            // On-road coordinates are copied point by point in source order; a null point stays a
            // null entry.
            List<LatLonPoint> directionsCoordinates = from.getDirectionsCoordinates();
            if (directionsCoordinates != null) {
                for (LatLonPoint latLonPoint : directionsCoordinates) {
                    RemoteLatLonPoint remoteLatLonPoint = toRemoteLatLonPoint(latLonPoint);
                    result.getDirectionsCoordinates().add(remoteLatLonPoint);
                }
            }

            result.setBusCompany(from.getBusCompany());
            result.setBusLineId(from.getBusLineId());
            result.setBusLineName(from.getBusLineName());
            result.setBusLineType(from.getBusLineType());

            List<BusStationItem> busStations = from.getBusStations();
            if (busStations != null) {
                for (BusStationItem busStationItem : busStations) {
                    // Each station is built as its own object, so a station listed on two lines
                    // becomes two separate remote copies.
                    RemoteBusStationItem remoteBusStationItem = toRemoteBusStationItem(busStationItem);
                    result.getBusStations().add(remoteBusStationItem);
                }
            }
            result.setCityCode(from.getCityCode());
            result.setDistance(from.getDistance());
            result.setOriginatingStation(from.getOriginatingStation());
            result.setTerminalStation(from.getTerminalStation());
            result.setTotalPrice(from.getTotalPrice());
        }
        return result;
    }

    /**
     * Reverse of toFromAndTo. Here null input gives null, and null endpoints stay null.
     */
    static RemoteFromAndTo toRemoteFromAndTo(RouteSearch.FromAndTo fromAndTo) {
        RemoteFromAndTo result = null;

        if (fromAndTo != null) {
            result = new RemoteFromAndTo();

            // Both POI ids are copied as they are, null included; only the endpoints pass through
            // a conversion.
            result.setDestinationPoiId(fromAndTo.getDestinationPoiID());
            result.setFrom(toRemoteLatLonPoint(fromAndTo.getFrom()));
            result.setStartPoiId(fromAndTo.getStartPoiID());
            result.setTo(toRemoteLatLonPoint(fromAndTo.getTo()));
        }

        return  result;
    }

    /**
     * Copies the walking step's text and number fields and then its polyline, point by point in
     * order.
     */
    static RemoteWalkStep toRemoteWalkStep(WalkStep walkStep) {
        RemoteWalkStep result = null;

        if (walkStep != null) {
            result = new RemoteWalkStep();

            result.setAction(walkStep.getAction());
            result.setAssistantAction(walkStep.getAssistantAction());
            result.setDiatance(walkStep.getDistance());
            result.setDuration(walkStep.getDuration());
            result.setInstruction(walkStep.getInstruction());
            result.setOrientation(walkStep.getOrientation());
            result.setRoad(walkStep.getRoad());

            List<LatLonPoint> polyline = walkStep.getPolyline();
            // A null polyline adds no points, so the remote step's polyline stays as the new
            // object provided it.
            if (polyline != null) {
                for (LatLonPoint latLonPoint : polyline) {
                    result.getPolyline().add(toRemoteLatLonPoint(latLonPoint));
                }
            }
        }

        return result;
    }

    static RemoteDoorway toRemoteDoorway(Doorway doorway) {
        RemoteDoorway result = null;

        if (doorway != null) {
            result = new RemoteDoorway();
            // Converts the doorway's point, which stays null when the doorway has none.
            result.setLatLonPoint(toRemoteLatLonPoint(doorway.getLatLonPoint()));
            result.setName(doorway.getName());
        }

        return result;
    }

    /**
     * Builds the driving path in one method: steps, each step's route-search cities and each
     * city's districts are converted inline in three nested loops, not through separate helpers.
     * At every level a null source entry is appended as null, so for steps [s1, null, s2] the
     * result holds [r1, null, r2].
     */
    static RemoteDrivePath toRemoteDrivePath(DrivePath drivePath) {
        RemoteDrivePath result = null;

        if (drivePath != null) {
            result = new RemoteDrivePath();
            result.setDistance(drivePath.getDistance());
            result.setDuration(drivePath.getDuration());

            List<DriveStep> steps = drivePath.getSteps();
            if (steps != null) {
                for (DriveStep step : steps) {
                    // The step is appended only after all its fields are set, or as null when the
                    // source step is null.
                    List<RemoteDriveStep> _steps = result.getSteps();
                    RemoteDriveStep _step = null;

                    if (null != step) {
                        _step = new RemoteDriveStep();
                        _step.setAction(step.getAction());
                        _step.setAssitantAction(step.getAssistantAction());
                        _step.setDistance(step.getDistance());
                        _step.setDuration(step.getDuration());
                        _step.setInstruction(step.getInstruction());
                        _step.setOrientantion(step.getOrientation());

                        // Each polyline point goes through toRemoteLatLonPoint, so null points
                        // stay null.
                        if (step.getPolyline() != null) {
                            for (LatLonPoint point : step.getPolyline()) {
                                _step.getPolyline().add(toRemoteLatLonPoint(point));
                            }
                        }

                        _step.setRoad(step.getRoad());

                        // A null city list adds nothing; each city is built with its districts
                        // first and its codes and name after, then appended.
                        if (step.getRouteSearchCityList() != null) {
                            for (RouteSearchCity routeSearchCity : step.getRouteSearchCityList()) {
                                List<RemoteRouteSearchCity> remoteRouteSearchCityList =
                                        _step.getRouteSearchCityList();
                                // Starts as null and stays null when the source city is null, so
                                // the append below still fills that position.
                                RemoteRouteSearchCity remoteRouteSearchCity = null;

                                if (null != routeSearchCity) {
                                    remoteRouteSearchCity = new RemoteRouteSearchCity();

                                    if (routeSearchCity.getDistricts() != null) {
                                        for (District d : routeSearchCity.getDistricts()) {
                                            List<RemoteDistrict> remoteDistrictList =
                                                    remoteRouteSearchCity.getDistricts();
                                            RemoteDistrict remoteDistrict = null;

                                            // District area code and name are the only district
                                            // fields carried over.
                                            if (null != d) {
                                                remoteDistrict = new RemoteDistrict();
                                                remoteDistrict.setDistrictAdCode(d.getDistrictAdcode());
                                                remoteDistrict.setDistrictName(d.getDistrictName());
                                            }

                                            remoteDistrictList.add(remoteDistrict);
                                        }
                                    }

                                    remoteRouteSearchCity.
                                            setSearchCityAdCode(routeSearchCity.getSearchCityAdCode());
                                    remoteRouteSearchCity.
                                            setSearchCityCode(routeSearchCity.getSearchCitycode());
                                    remoteRouteSearchCity.
                                            setSearchCityName(routeSearchCity.getSearchCityName());
                                }

                                remoteRouteSearchCityList.add(remoteRouteSearchCity);
                            }
                        }

                        // Step-level toll fields are set last, once polyline and cities are done.
                        _step.setTollDistance(step.getTollDistance());
                        _step.setTollRoad(step.getTollRoad());
                        _step.setTolls(step.getTolls());
                    }

                    _steps.add(_step);
                }
            }

            // Path-level strategy and toll totals are set after all steps have been appended.
            result.setStrategy(drivePath.getStrategy());
            result.setTollDistance(drivePath.getTollDistance());
            result.setTolls(drivePath.getTolls());
        }

        return result;
    }
}
