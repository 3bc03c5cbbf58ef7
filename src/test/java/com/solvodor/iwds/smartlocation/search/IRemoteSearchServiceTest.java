/*
 * Sends a drive route query through a proxy over the IRemoteSearchService stub and checks
 * parcelling in both directions. The Service stub records the device string and query it was
 * given. It then answers at once through the callback with a result built from that query. The
 * test checks that the query arrived as a separate but equal object, and that the result,
 * including the query inside it, came back intact.
 */
package com.solvodor.iwds.smartlocation.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.os.RemoteException;

import com.solvodor.iwds.CrossProcess;
import com.solvodor.iwds.smartlocation.search.busline.*;
import com.solvodor.iwds.smartlocation.search.core.RemoteLatLonPoint;
import com.solvodor.iwds.smartlocation.search.district.*;
import com.solvodor.iwds.smartlocation.search.geocoder.*;
import com.solvodor.iwds.smartlocation.search.help.*;
import com.solvodor.iwds.smartlocation.search.poisearch.*;
import com.solvodor.iwds.smartlocation.search.route.*;
import com.solvodor.watchmanager.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IRemoteSearchServiceTest {

    /** The far side: answers a drive route query with its start and a taxi cost. */
    static class Service extends IRemoteSearchService.Stub {
        /**
         * These fields hold the last request the stub saw, so the test can inspect it after the
         * call.
         */
        String mac;
        Object query;

        /**
         * Builds the result from the received query: its start point, the query itself and a fixed
         * taxi cost of 31. It answers with error code 0 before returning, so the result is already
         * stored when the proxy call returns.
         */
        public void requestDriveRouteSearch(IRemoteDriveRouteSearchCallback c, String m, RemoteDriveRouteQuery q)
                throws RemoteException {
            mac = m;
            query = q;
            RemoteDriveRouteResult result = new RemoteDriveRouteResult();
            result.setStartPos(q.getFromAndTo().getFrom());
            result.setDriveQuery(q);
            result.setTaxiCost(31f);
            c.onDriveRouteSearched(result, 0);
        }

        public void registerRemoteStatusListener(String m, IRemoteStatusCallback c) { }
        public void unregisterRemoteStatusListener(String m) { }
        public void requestGeocodeSearch(IRemoteGeocodeSearchCallback c, String m, RemoteGeocodeQuery q) { }
        public void requestRegeocodeSearch(IRemoteRegeocodeSearchCallback c, String m, RemoteRegeocodeQuery q) { }
        public void requestDistrictSearch(IRemoteDistrictSearchCallback c, String m, RemoteDistrictQuery q) { }
        public void requestPoiSearch(IRemotePoiSearchCallback c, String m, RemotePoiQuery q) { }
        public void requestPoiDetailSearch(IRemotePoiDetailSearchCallback c, String m, String poiId) { }
        public void requestInputtips(IRemoteInputtipsCallback c, String m, RemoteInputQuery q) { }
        public void requestBusLineSearch(IRemoteBusLineSearchCallback c, String m, RemoteBusLineQuery q) { }
        public void requestBusStationSearch(IRemoteBusStationSearchCallback c, String m, RemoteBusStationQuery q) { }
        public void requestBusRouteSearch(IRemoteBusRouteSearchCallback c, String m, RemoteBusRouteQuery q) { }
        public void requestWalkRouteSearch(IRemoteWalkRouteSearchCallback c, String m, RemoteWalkRouteQuery q) { }
    }

    private final Service service = new Service();
    /**
     * CrossProcess hides the local stub, so asInterface yields a proxy and every argument is
     * written to and read from a parcel.
     */
    private final IRemoteSearchService proxy = IRemoteSearchService.Stub.asInterface(CrossProcess.remote(service));

    @After
    public void tearDown() {
        TestSupport.resetSingletons();
    }

    @Test
    public void driveRouteQueryReachesTheServiceAndItsResultArrivesWhole() throws Exception {
        RemoteFromAndTo ends = new RemoteFromAndTo();
        ends.setFrom(new RemoteLatLonPoint(39.9, 116.4));
        ends.setTo(new RemoteLatLonPoint(31.2, 121.5));
        ends.setStartPoiId("A");
        RemoteDriveRouteQuery query = new RemoteDriveRouteQuery();
        query.setFromAndTo(ends);
        query.setMode(2);
        // A one-element array lets the anonymous callback pass its result out of the inner class.
        final RemoteDriveRouteResult[] got = new RemoteDriveRouteResult[1];

        proxy.requestDriveRouteSearch(IRemoteDriveRouteSearchCallback.Stub.asInterface(CrossProcess.remote(
                new IRemoteDriveRouteSearchCallback.Stub() {
                    public void onDriveRouteSearched(RemoteDriveRouteResult result, int errorCode) {
                        got[0] = result;
                    }
                })), "00:11", query);

        assertEquals("00:11", service.mac);
        RemoteDriveRouteQuery received = (RemoteDriveRouteQuery) service.query;
        // A different object with equal contents shows that the query was parcelled rather than
        // passed by reference.
        assertNotSame(query, received);
        assertEquals(2, received.getMode());
        assertEquals(ends, received.getFromAndTo());
        RemoteDriveRouteResult result = got[0];
        assertEquals(31f, result.getTaxiCost(), 0);
        // The start point made the round trip out in the query and back in the result.
        assertEquals(ends.getFrom(), result.getStartPos());
        assertEquals(ends, result.getDriveQuery().getFromAndTo());
    }
}
