/*
 * Robolectric unit tests for the app's own library helpers: the ViewModel factory builder and
 * ViewModelCreator, the RemoteStub binder base, ThreadLocalRandomProvider and
 * AnalyticsConnectorImpl. Each test builds its object directly and checks results through return
 * values, parcels, logcat (ShadowLog) or listener callbacks. The tests share no state, apart from
 * the analytics singleton that getInstance hands back.
 */
package com.cyrizo.verikode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.lifecycle.viewmodel.MutableCreationExtras;

import app.analytics.AnalyticsConnectorImpl;
import app.binder.RemoteStub;
import app.random.ThreadLocalRandomProvider;
import app.viewmodel.ViewModelCreator;
import app.viewmodel.ViewModelFactoryBuilder;

import com.google.firebase.analytics.connector.AnalyticsConnector;

import com.google.firebase.FirebaseApp;
import com.google.firebase.events.Subscriber;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

    /**
     * The stored extras show which create overload built the model: the same object means the
     * extras reached it, and null means the no-extras create(Class) path ran.
     */
    public static class Model extends ViewModel {
        final CreationExtras extras;

        Model(CreationExtras extras) {
            this.extras = extras;
        }
    }

    /**
     * Never registered with the builder, so creating it exercises the unknown-class error.
     */
    public static class Other extends ViewModel {
    }

    /** A factory compiled against an older lifecycle: the KClass overload, and without withExtras the extras one too, is missing. */
    private static ViewModelProvider.Factory older(boolean withExtras) {
        // Throwing AbstractMethodError mimics a JVM call to an interface method that the factory's
        // class never implemented. ViewModelCreator has to catch it and fall back to an older
        // overload.
        return new ViewModelProvider.Factory() {
            @Override
            public ViewModel create(KClass modelClass, CreationExtras extras) {
                throw new AbstractMethodError();
            }

            @Override
            public ViewModel create(Class modelClass, CreationExtras extras) {
                if (!withExtras) throw new AbstractMethodError();
                return new Model(extras);
            }

            @Override
            public ViewModel create(Class modelClass) {
                return new Model(null);
            }
        };
    }

    @Test
    public void viewModelFactoryMakesRegisteredModelsOnly() {
        // The builder is keyed by KClass, so the Java class is converted with Kotlin's
        // JvmClassMappingKt.
        KClass model = JvmClassMappingKt.getKotlinClass(Model.class);
        ViewModelFactoryBuilder builder = new ViewModelFactoryBuilder();
        builder.addInitializer(model, extras -> new Model((CreationExtras) extras));
        // A second initializer for the same class is rejected, and the message names the class by
        // its canonical name.
        IllegalArgumentException twice = assertThrows(IllegalArgumentException.class, () -> builder.addInitializer(model, extras -> new Model(null)));
        assertTrue(twice.getMessage().contains(Model.class.getCanonicalName()));

        ViewModelProvider.Factory factory = builder.build();
        MutableCreationExtras extras = new MutableCreationExtras();
        // assertSame proves that the extras passed to ViewModelCreator reach the registered
        // initializer as the same object.
        assertSame(extras, ((Model) ViewModelCreator.create(factory, model, extras)).extras);
        // The built factory creates only registered classes. Other throws with this exact message
        // instead of falling back to reflection.
        IllegalArgumentException unknown = assertThrows(IllegalArgumentException.class,
                () -> factory.create(Other.class, extras));
        assertEquals("No initializer set for given class " + Other.class.getCanonicalName(), unknown.getMessage());

        // With the extras overload present, the fallback keeps the extras. Without it,
        // create(Class) runs and the model gets null.
        assertSame(extras, ((Model) ViewModelCreator.create(older(true), model, extras)).extras);
        assertNull(((Model) ViewModelCreator.create(older(false), model, extras)).extras);
    }

    @Test
    public void remoteStubChecksTheTokenOfLowCodesAndDispatches() throws Exception {
        String descriptor = "app.binder.IVeriKode";
        List<Integer> dispatched = new ArrayList<>();
        // The subclass answers only code 1 by doubling an int from the parcel (21 becomes 42).
        // Every other code returns false but is still recorded in dispatched.
        RemoteStub stub = new RemoteStub(descriptor) {
            @Override
            protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
                dispatched.add(code);
                if (code != 1) return false;
                reply.writeInt(data.readInt() * 2);
                return true;
            }
        };
        // For its own descriptor the stub returns itself as the local interface, so an in-process
        // caller skips parcels.
        assertSame(stub, stub.queryLocalInterface(descriptor));

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        data.writeInt(21);
        // Binder.transact rewinds data to position 0 before onTransact, so the token written first
        // is read first.
        assertTrue(stub.transact(1, data, reply, 0));
        reply.setDataPosition(0);
        assertEquals(42, reply.readInt());

        Parcel wrong = Parcel.obtain();
        wrong.writeInterfaceToken("other.IService");
        // onTransact is called directly here, and it does not rewind the parcel, so the position
        // is reset by hand for the token to be read.
        wrong.setDataPosition(0);
        // A token that does not match throws SecurityException before dispatch, which is why code
        // 2 never appears in dispatched.
        assertThrows(SecurityException.class, () -> stub.onTransact(2, wrong, Parcel.obtain(), 0));

        // Binder answers its own interface query; an unknown high code goes to dispatch without a token
        Parcel name = Parcel.obtain();
        // INTERFACE_TRANSACTION is handled by Binder itself, which writes the descriptor; it is
        // not dispatched.
        assertTrue(stub.transact(IBinder.INTERFACE_TRANSACTION, Parcel.obtain(), name, 0));
        name.setDataPosition(0);
        assertEquals(descriptor, name.readString());
        // 0x01000001 is above IBinder.LAST_CALL_TRANSACTION (0x00ffffff), so no token is read, and
        // the dispatch's false comes back from transact.
        assertFalse(stub.transact(0x01000001, Parcel.obtain(), Parcel.obtain(), 0));
        assertEquals(List.of(1, 0x01000001), dispatched);
    }

    @Test
    public void threadLocalRandomProviderDrawsFromTheThreadsGenerator() {
        ThreadLocalRandomProvider random = new ThreadLocalRandomProvider();
        // getImpl gives the calling thread's generator, not a separate one.
        assertSame(ThreadLocalRandom.current(), random.getImpl());
        for (int i = 0; i < 50; i++) {
            // The lower bound is inclusive and the upper bound exclusive, so only 3, 4 and 5 can
            // come back; 50 draws test this range.
            int n = random.nextInt(3, 6);
            assertTrue(n >= 3 && n < 6);
        }
    }

    @Test
    public void analyticsConnectorPassesCheckedCallsToTheService() {
        Context app = RuntimeEnvironment.getApplication();
        AnalyticsConnector analytics = AnalyticsConnectorImpl.getInstance(new FirebaseApp(app, FirebaseApp.DEFAULT_APP_NAME), app, new Subscriber());
        // A second FirebaseApp with another name still gets the first instance, so the connector
        // is a process-wide singleton.
        assertSame(analytics, AnalyticsConnectorImpl.getInstance(new FirebaseApp(app, "other"), app, new Subscriber()));

        Bundle params = new Bundle();
        params.putString("kind", "nik");
        analytics.logEvent("app", "check_done", params);
        analytics.logEvent("app", "firebase_check", new Bundle());
        // Of these four calls, only the first reaches the "FA" log. The name with the "firebase_"
        // prefix, the origin "bad origin" and the int parameter are each rejected.
        analytics.logEvent("bad origin", "check_done", null);
        Bundle intParam = new Bundle();
        intParam.putInt("count", 1);
        analytics.logEvent("app", "check_done", intParam);
        List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("FA");
        assertEquals(1, logged.size());
        assertTrue(logged.get(0).msg, logged.get(0).msg.contains("name=check_done"));
        assertTrue(logged.get(0).msg, logged.get(0).msg.contains("_o=app"));

        analytics.setUserProperty("app", "tier", "gold");
        analytics.setUserProperty("app", "google_tier", "gold");
        analytics.setUserProperty("bad origin", "plan", "gold");
        // getUserProperties(false) returns only "tier", so the "google_" name and the bad origin
        // were both dropped.
        assertEquals(Map.of("tier", "gold"), analytics.getUserProperties(false));

        AnalyticsConnector.ConditionalUserProperty property = new AnalyticsConnector.ConditionalUserProperty();
        property.origin = "app";
        property.name = "premium";
        property.value = 5L;
        property.triggerEventName = "voucher_ok";
        property.triggerTimeout = 60000;
        property.timedOutEventParams = params;
        property.active = true;
        analytics.setConditionalUserProperty(property);
        AnalyticsConnector.ConditionalUserProperty rejected = new AnalyticsConnector.ConditionalUserProperty();
        rejected.origin = "app";
        rejected.name = "count";
        // Differs from the kept property in its name and in its value type (Integer 5 rather than
        // Long 5L), and it is not kept.
        rejected.value = 5;
        analytics.setConditionalUserProperty(rejected);
        // An empty name prefix matches every property of origin "app", so the single result proves
        // that only one property was stored.
        List<AnalyticsConnector.ConditionalUserProperty> kept = analytics.getConditionalUserProperties("app", "");
        assertEquals(1, kept.size());
        AnalyticsConnector.ConditionalUserProperty back = kept.get(0);
        assertEquals("premium", back.name);
        assertEquals(5L, back.value);
        assertEquals("voucher_ok", back.triggerEventName);
        assertEquals(60000, back.triggerTimeout);
        assertEquals("nik", back.timedOutEventParams.getString("kind"));
        assertTrue(back.active);

        List<String> every = new ArrayList<>(), named = new ArrayList<>();
        AnalyticsConnector.AnalyticsConnectorListener listener = (id, extras) -> every.add(extras.getString("name"));
        AnalyticsConnector.AnalyticsConnectorHandle handle = analytics.registerAnalyticsConnectorListener("app", listener);
        // A second registration for an origin that already has a listener returns null, as does a
        // registration for an origin that fails the check.
        assertNull(analytics.registerAnalyticsConnectorListener("app", listener));
        assertNull(analytics.registerAnalyticsConnectorListener("bad origin", listener));
        AnalyticsConnector.AnalyticsConnectorHandle nik = analytics.registerAnalyticsConnectorListener("verikode",
                (id, extras) -> named.add(extras.getString("name") + "/" + extras.getBundle("params").getString("_o")));
        // Once names are registered, this listener hears only those events. The callback extras
        // carry the event name and a "params" bundle whose "_o" holds the logging origin.
        nik.registerEventNames(Set.of("nik_checked"));
        analytics.logEvent("verikode", "nik_checked", new Bundle());
        analytics.logEvent("verikode", "postal_lookup", new Bundle());
        // The listener registered for "app" also hears events logged with origin "verikode", so
        // the registration origin does not filter events.
        assertEquals(List.of("nik_checked", "postal_lookup"), every);
        assertEquals(List.of("nik_checked/verikode"), named);
        // without names it hears every event again; an unregistered listener hears none
        nik.unregisterEventNames();
        handle.unregister();
        // Null params are still delivered, with "_o" set to the origin.
        analytics.logEvent("verikode", "postal_lookup", null);
        assertEquals(List.of("nik_checked/verikode", "postal_lookup/verikode"), named);
        assertEquals(2, every.size());
        // After unregister, origin "app" accepts a new listener again.
        assertNotNull(analytics.registerAnalyticsConnectorListener("app", listener));
    }
}
