/*
 * Drives NaviKing against a fake ValneVel home. Launching the activity queues a start of
 * NaviKingService, and the test creates that service itself. The service binds the home, whose
 * stub the shadowed application returns, and reports the front activity to it through
 * setCurrentMode. The test then plays the home, sending Parcel transactions to the service's
 * binder and reading int or string replies. Both tests touch static state in NaviKingService and
 * copy the map data afresh.
 */
package com.tortafen.receiver.valnevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.util.Xml;

import com.tortafen.NaviKing;
import com.tortafen.db.FavoriteDBAdapter;
import com.tortafen.receiver.TestDevice;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import tw.com.valnevel.el817tmc1.home.IHomeNaviService;

/**
 * On a ValneVel head unit NaviKing starts the service, which binds the unit's home service and tells it NaviKing is in
 * front; the home hands over an E-Where POI file through the service's binder: stored as favourites, or the first point
 * navigated to through the external command; the home reads the map data's version through it too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HeadUnitServiceTest.SaxXml.class)
public class HeadUnitServiceTest {

    /** Robolectric has no native Expat behind android.util.Xml's SAX parse: the JDK's SAX parser does it here. */
    @Implements(Xml.class)
    public static class SaxXml {
        @Implementation
        public static void parse(InputStream in, Xml.Encoding encoding, ContentHandler handler) throws Exception {
            SAXParserFactory factory = SAXParserFactory.newDefaultInstance();
            // Namespace awareness makes the JDK parser fill in local names; without it they may
            // arrive empty to the handler.
            factory.setNamespaceAware(true);
            XMLReader reader = factory.newSAXParser().getXMLReader();
            reader.setContentHandler(handler);
            InputSource source = new InputSource(in);
            source.setEncoding(encoding.name().replace('_', '-'));
            reader.parse(source);
        }
    }

    @Test
    public void homeHandsOverPoisToFavouritesAndNavigation() throws Exception {
        TestDevice.freshMapData();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.391.0.154";
        List<String> modes = new ArrayList<>();
        // Only setCurrentMode leaves a trace, appending the class name so the test can check what
        // the home was told; dial answers false and the other calls do nothing.
        IHomeNaviService.Stub home = new IHomeNaviService.Stub() {
            public void beep() {}
            public boolean dial(String number) { return false; }
            public void sendMCUData(byte id, byte[] data) {}
            public void setCurrentMode(String packageName, String className, String title) { modes.add(className); }
            public void setNaviStatus(int status) {}
            public void setNaviVolumeLevel(int level) {}
            public void setSpeaker(boolean on) {}
        };
        // Registers the home's service and an intent filter for its action, then has the shadow
        // application connect a bindService with this action-and-component intent to the stub.
        ComponentName homeService = new ComponentName("tw.com.valnevel.el817tmc1", "tw.com.valnevel.el817tmc1.home.HomeService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(homeService);
        shadowOf(app.getPackageManager()).addIntentFilterForService(homeService, new IntentFilter("tw.com.valnevel.el817tmc1.home.IHomeNaviService"));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("tw.com.valnevel.el817tmc1.home.IHomeNaviService").setComponent(homeService), homeService, home);

        // Robolectric records the service start that NaviKing's setup makes but does not run it,
        // so the test takes that intent and builds the service itself.
        Robolectric.buildActivity(NaviKing.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        Intent start = TestDevice.nextStartedService(NaviKingService.class.getName());
        NaviKingService service = Robolectric.buildService(NaviKingService.class, start).create().get();
        // The connection to the home is delivered through the main looper, so the looper must be
        // idled before the service's static home field holds the stub.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home, NaviKingService.mValneVelHomeService);
        // NaviKing, resumed before the home was bound, tells the home it is in front once bound
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(List.of(NaviKing.class.getName()), modes);

        // A single Record with name, phone, address and coordinates is written as UTF-8 to a
        // temporary file; the service receives only the file's path.
        File xml = Files.createTempFile("ewhere", ".xml").toFile();
        Files.write(xml.toPath(), ("<E-Where><QuickSpot><Record><Name>Taipei 101</Name><Phone>0281018800</Phone>"
                + "<Address>No. 7, Xinyi Rd.</Address><Latitude>25.0339</Latitude><Longitude>121.5645</Longitude></Record>"
                + "</QuickSpot></E-Where>").getBytes(StandardCharsets.UTF_8));
        IBinder binder = service.onBind(new Intent());
        // Transaction 3 answers 0 and leaves the record in the favourites database, which is read
        // back as the first entry.
        assertEquals(0, call(binder, 3, xml.getPath()));
        FavoriteDBAdapter favourites = new FavoriteDBAdapter(app).open();
        Cursor cursor = favourites.getAllEntries();
        cursor.moveToFirst();
        assertEquals("Taipei 101", favourites.getPOIData(cursor).poiName);
        cursor.close();
        favourites.close();

        // Transaction 4, with the same file, answers 0 and starts apkReceiver. STR_Point holds
        // latitude, longitude and name separated by commas.
        assertEquals(0, call(binder, 4, xml.getPath()));
        Intent command = TestDevice.nextStartedService("com.tortafen.receiver.apkReceiver");
        assertNotNull(command);
        assertEquals("Point2Navi", command.getStringExtra("CMD_Type"));
        assertEquals("25.0339,121.5645,Taipei 101", command.getStringExtra("STR_Point"));

        // the home asks for the version of the map data the app runs on
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.tortafen.receiver.valnevel.INaviKingService");
        // This transaction carries only the token. Its reply is the exception header followed by
        // one string.
        binder.transact(10, data, reply, 0);
        reply.readException();
        assertEquals("20190901", reply.readString());
    }

    /**
     * The service is created and destroyed at once. After 11 seconds of main-looper time have run,
     * getNextScheduledTaskTime answers Duration.ZERO only if no task is left queued.
     */
    @Test
    public void serviceDestroyedByTheSystemSchedulesNothingMoreOnTheMainThread() {
        TestDevice.freshMapData();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.391.0.154";
        Robolectric.buildActivity(NaviKing.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        Intent start = TestDevice.nextStartedService(NaviKingService.class.getName());
        Robolectric.buildService(NaviKingService.class, start).create().destroy();

        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        // the process lives on between the cases: the next start of NaviKing starts the service again
        NaviKingService.m_thisContext = null;
    }

    /** One call on the service's binder as the head unit's home makes it from its own process. */
    private static int call(IBinder binder, int code, String path) throws Exception {
        // The token must match the descriptor the service's stub checks before reading arguments.
        // The reply starts with the exception header, which readException consumes or throws on,
        // and then holds the int result.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.tortafen.receiver.valnevel.INaviKingService");
        data.writeString(path);
        binder.transact(code, data, reply, 0);
        reply.readException();
        int result = reply.readInt();
        data.recycle();
        reply.recycle();
        return result;
    }
}
