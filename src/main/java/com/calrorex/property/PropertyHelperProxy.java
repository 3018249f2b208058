/*
 * Turns each PropertyHelper request into a call on a ParcelableCallAdapter bound to the "property"
 * service, naming the operation by a path and wrapping arguments in PropertyOption, StringValue or
 * Location. Each call gets an FConverter that rebuilds a failed CallException as a
 * PropertyException, and where the reply is a wrapper, PromiseOperators.mapDone unwraps it. Events
 * follow a reference-counted pattern per type: the first registration subscribes a receiver on the
 * RobotContext, the last unregistration unsubscribes it, and the receiver fans each event out to
 * the listeners while holding the list's lock.
 */
package com.calrorex.property;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.calrorex.async.Consumer;
import com.calrorex.async.Function;
import com.calrorex.async.ListenerList;
import com.calrorex.async.ProgressivePromiseOperators;
import com.calrorex.async.Promise;
import com.calrorex.async.PromiseOperators;
import com.calrorex.context.RobotContext;
import com.calrorex.event.EventReceiver;
import com.calrorex.exception.CallExceptionTranslator;
import com.calrorex.master.adapter.CallAdapter;
import com.calrorex.master.adapter.ParcelableCallAdapter;
import com.calrorex.parcelable.IntValue;
import com.calrorex.parcelable.StringValue;
import com.calrorex.transport.message.CallException;

import java.util.List;

public class PropertyHelperProxy implements PropertyHelper {

    /**
     * Adapter for the "property" service; every request method below sends through this single
     * instance.
     */
    private final ParcelableCallAdapter mService;
    /**
     * Used only for event subscriptions; the adapter is handed the same context separately in the
     * constructor.
     */
    private RobotContext mRobotContext;
    /**
     * Built with a Handler on the main looper. Synchronizing on this list guards
     * mExtendInfoListenerCount and the EXTEND_INFO subscription as well.
     */
    private final ListenerList<ExtendInfoListener> mExtendInfoListeners = new
            ListenerList<>(new Handler(Looper
            .getMainLooper()));
    /**
     * One receiver instance per event type, so the object passed to unsubscribe is the same one
     * that was subscribed.
     */
    private final ExtendInfoEventReceiver mExtendInfoEventReceiver;
    /**
     * Number of register calls not yet matched by an unregister call; the EXTEND_INFO subscription
     * exists while it is above zero.
     */
    private int mExtendInfoListenerCount;
    /**
     * Same pattern as the extend-info list: its monitor guards mProtocolListenerCount and the
     * protocol-data subscription.
     */
    private final ListenerList<ProtocolDataListener> mProtocolListeners = new
            ListenerList<>(new Handler(Looper.getMainLooper()));
    private int mProtocolListenerCount;
    private final ProtocolDataEventReceiver mProtocolDataEventReceiver;
    /**
     * Its monitor guards mUwbListenerCount and the UWB subscription, as with the other two lists.
     */
    private final ListenerList<UwbListener> mUwbListeners = new
            ListenerList<>(new Handler(Looper.getMainLooper()));
    private int mUwbListenerCount;
    private final UwbEventReceiver mUwbEventReceiver;

    /**
     * Creates the three receivers eagerly but subscribes none of them; each subscription waits for
     * the first listener of its type.
     */
    public PropertyHelperProxy(RobotContext robotContext) {
        mRobotContext = robotContext;
        mService = new ParcelableCallAdapter(mRobotContext, "property");
        mExtendInfoEventReceiver = new ExtendInfoEventReceiver();
        mProtocolDataEventReceiver = new ProtocolDataEventReceiver();
        mUwbEventReceiver = new UwbEventReceiver();
    }

    @NonNull
    public Promise<String, PropertyException> getProperty(@NonNull String name, @NonNull String
            defaultValue) {
        // Both name and defaultValue travel in the PropertyOption, so what comes back for a
        // missing property is decided by the service; mapDone then unwraps the StringValue reply
        // into a plain String.
        return PromiseOperators.mapDone(
                mService.call("/property/get",
                        new PropertyOption.Builder(name, defaultValue).build(),
                        StringValue.class, new CallAdapter.FConverter<PropertyException>() {
                            @Override
                            public PropertyException convertFail(CallException e) {
                                // Keeps the raw sub-code and message but maps the call's code
                                // through CallExceptionTranslator; every method below repeats this
                                // same converter.
                                return new PropertyException(CallExceptionTranslator.translate(e),
                                        e.getSubCode(), e.getMessage());
                            }
                        }),
                new Function<StringValue, String, PropertyException>() {
                    @Override
                    public String apply(StringValue stringValue) throws PropertyException {
                        return stringValue.get();
                    }
                });
    }

    @NonNull
    public Promise<Void, PropertyException> setProperty(@NonNull String name, @Nullable String
            value) {
        // No result class is passed, so the promise carries no value and only reports success or a
        // PropertyException; a null value goes straight into the builder.
        return mService.call("/property/set",
                new PropertyOption.Builder(name, value).build(), new CallAdapter.FConverter<PropertyException>() {
                    @Override
                    public PropertyException convertFail(CallException e) {
                        return new PropertyException(CallExceptionTranslator.translate(e),
                                e.getSubCode(), e.getMessage());
                    }
                });
    }

    @NonNull
    public Promise<String, PropertyException> getRosVersion() {
        // No request body is sent; the path alone identifies the query, and the StringValue reply
        // is unwrapped.
        return PromiseOperators.mapDone(mService.call("/ros/version/get", StringValue.class,
                new CallAdapter.FConverter<PropertyException>() {
                    @Override
                    public PropertyException convertFail(CallException e) {
                        return new PropertyException(CallExceptionTranslator.translate(e),
                                e.getSubCode(), e.getMessage());
                    }
                }), new Function<StringValue, String, PropertyException>() {
            @Override
            public String apply(StringValue stringValue) throws PropertyException {
                return stringValue.get();
            }
        });
    }

    @NonNull
    @Override
    public Promise<List<Module>, PropertyException> getModuleList() {
        // mapDone returns the list from the ModuleList wrapper's getModuleList, so callers never
        // see the wrapper itself.
        return PromiseOperators.mapDone(mService.call("/module/list", ModuleList.class,
                new CallAdapter.FConverter<PropertyException>() {
                    @Override
                    public PropertyException convertFail(CallException e) {
                        return new PropertyException(CallExceptionTranslator.translate(e),
                                e.getSubCode(), e.getMessage());
                    }
                }), new Function<ModuleList, List<Module>, PropertyException>() {
            @Override
            public List<Module> apply(ModuleList moduleList) throws PropertyException {
                return moduleList.getModuleList();
            }
        });
    }

    @NonNull
    @Override
    public Promise<String, PropertyException> getRosWifiIp() {
        // Same body-less, unwrap-to-String shape as getRosVersion, on the Wi-Fi path.
        return PromiseOperators.mapDone(mService.call("/ros/wifi/get", StringValue.class,
                new CallAdapter.FConverter<PropertyException>() {
                    @Override
                    public PropertyException convertFail(CallException e) {
                        return new PropertyException(CallExceptionTranslator.translate(e),
                                e.getSubCode(), e.getMessage());
                    }
                }), new Function<StringValue, String, PropertyException>() {
            @Override
            public String apply(StringValue stringValue) throws PropertyException {
                return stringValue.get();
            }
        });
    }

    @NonNull
    @Override
    public Promise<Void, PropertyException> setRosWifi(@NonNull String ssid, @NonNull String
            password) {
        // Reuses PropertyOption as a plain pair: the ssid fills the name slot and the password the
        // value slot.
        return mService.call("/ros/wifi/set",
                new PropertyOption.Builder(ssid, password).build(),
                new CallAdapter.FConverter<PropertyException>() {
                    @Override
                    public PropertyException convertFail(CallException e) {
                        return new PropertyException(CallExceptionTranslator.translate(e),
                                e.getSubCode(), e.getMessage());
                    }
                });
    }

    @NonNull
    @Override
    public Promise<Void, PropertyException> zeroSetting() {
        // Neither body nor reply value: the promise resolves empty on success or fails with a
        // PropertyException.
        return mService.call("/ros/zero/set", new CallAdapter
                .FConverter<PropertyException>() {
            @Override
            public PropertyException convertFail(CallException e) {
                return new PropertyException(CallExceptionTranslator.translate(e), e.getSubCode(),
                        e.getMessage());
            }
        });
    }

    @NonNull
    @Override
    public Promise<Void, PropertyException> fingerAdjust(String hand) {
        // The hand string is wrapped in a StringValue as the request body and is not validated
        // here.
        return mService.call("/ros/finger/adjust", new StringValue(hand)
                , new CallAdapter.FConverter<PropertyException>() {
                    @Override
                    public PropertyException convertFail(CallException e) {
                        return new PropertyException(CallExceptionTranslator.translate(e),
                                e.getSubCode(), e.getMessage());
                    }
                });
    }

    @NonNull
    @Override
    public Promise<Void, PropertyException> fingerRelease(String hand) {
        // Same request shape as fingerAdjust; only the path differs.
        return mService.call("/ros/finger/release", new StringValue(hand), new
                CallAdapter.FConverter<PropertyException>() {
                    @Override
                    public PropertyException convertFail(CallException e) {
                        return new PropertyException(CallExceptionTranslator.translate(e),
                                e.getSubCode(), e.getMessage());
                    }
                });
    }

    @NonNull
    @Override
    public Promise<Void, PropertyException> startPS3joy() {
        // Like zeroSetting, a command with no body and no reply value.
        return mService.call("/ros/start/ps3", new CallAdapter
                .FConverter<PropertyException>() {
            @Override
            public PropertyException convertFail(CallException e) {
                return new PropertyException(CallExceptionTranslator.translate(e), e.getSubCode(),
                        e.getMessage());
            }
        });
    }

    @NonNull
    @Override
    public Promise<Void, PropertyException> startPS3joyMove() {
        return mService.call("/ros/start/ps3move", new CallAdapter
                .FConverter<PropertyException>() {
            @Override
            public PropertyException convertFail(CallException e) {
                return new PropertyException(CallExceptionTranslator.translate(e), e.getSubCode(),
                        e.getMessage());
            }
        });
    }

    @NonNull
    @Override
    public Promise<String, PropertyException> getConnectStatus() {
        return PromiseOperators.mapDone(mService.call("/ros/connect/status", StringValue.class,
                new CallAdapter.FConverter<PropertyException>() {
                    @Override
                    public PropertyException convertFail(CallException e) {
                        return new PropertyException(CallExceptionTranslator.translate(e),
                                e.getSubCode(), e.getMessage());
                    }
                }), new Function<StringValue, String, PropertyException>() {
            @Override
            public String apply(StringValue stringValue) throws PropertyException {
                return stringValue.get();
            }
        });
    }

    @NonNull
    @Override
    public Promise<Odometer, PropertyException> getCurrentOdmInfo() {
        // Odometer is itself the reply type, so no mapDone step is needed.
        return mService.call("/ros/odm/info/get", Odometer.class, new CallAdapter
                .FConverter<PropertyException>() {
            @Override
            public PropertyException convertFail(CallException e) {
                return new PropertyException(CallExceptionTranslator.translate(e), e.getSubCode(),
                        e.getMessage());
            }
        });
    }

    @NonNull
    @Override
    public Promise<Void, PropertyException> optionalFunction(@NonNull String name, @NonNull String
            option) {
        // name and option travel as a PropertyOption pair, the same carrier setProperty uses.
        return mService.call("/ros/optional/function", new PropertyOption.Builder(name, option).build(),
                new CallAdapter.FConverter<PropertyException>() {
                    @Override
                    public PropertyException convertFail(CallException e) {
                        return new PropertyException(CallExceptionTranslator.translate(e),
                                e.getSubCode(), e.getMessage());
                    }
                });
    }

    @NonNull
    @Override
    public Promise<String, PropertyException> getOptionInfo(@NonNull String name) {
        // Sends the option name as a StringValue body and unwraps the StringValue reply.
        return PromiseOperators.mapDone(mService.call("/ros/get/option/info", new StringValue(name), StringValue.class,
                new CallAdapter.FConverter<PropertyException>() {
                    @Override
                    public PropertyException convertFail(CallException e) {
                        return new PropertyException(CallExceptionTranslator.translate(e),
                                e.getSubCode(), e.getMessage());
                    }
                }), new Function<StringValue, String, PropertyException>() {
            @Override
            public String apply(StringValue stringValue) throws PropertyException {
                return stringValue.get();
            }
        });
    }

    @NonNull
    @Override
    public Promise<IntValue, PropertyException> syncToRos(float x, float y, float w) {
        // x, y and w are packed by Location.Builder; unlike setProtocolData, the IntValue reply is
        // handed back still wrapped.
        return mService.call("/ros/location/sync/to", new Location.Builder(x, y, w).build(),
                IntValue.class, new CallAdapter.FConverter<PropertyException>() {
                    @Override
                    public PropertyException convertFail(CallException e) {
                        return new PropertyException(CallExceptionTranslator.translate(e),
                                e.getSubCode(), e.getMessage());
                    }
                });
    }

    @NonNull
    @Override
    public Promise<Integer, PropertyException> setProtocolData(@NonNull String data) {
        // The data text goes as a StringValue, and the IntValue reply is unwrapped into an
        // Integer.
        return PromiseOperators.mapDone(mService.call("/ros/set/protocol/data", new StringValue(data),
                IntValue.class, new CallAdapter.FConverter<PropertyException>() {
                    @Override
                    public PropertyException convertFail(CallException e) {
                        return new PropertyException(CallExceptionTranslator.translate(e),
                                e.getSubCode(), e.getMessage());
                    }
                }), new Function<IntValue, Integer, PropertyException>() {
            @Override
            public Integer apply(IntValue intValue) throws PropertyException {
                return intValue.get();
            }
        });
    }

    @NonNull
    @Override
    public Promise<String, PropertyException> getProtocolData(@NonNull String num) {
        // num is sent as text in a StringValue and not parsed here; the reply is unwrapped to a
        // String.
        return PromiseOperators.mapDone(mService.call("/ros/get/protocol/data", new StringValue(num),
                StringValue.class, new CallAdapter.FConverter<PropertyException>() {
                    @Override
                    public PropertyException convertFail(CallException e) {
                        return new PropertyException(CallExceptionTranslator.translate(e),
                                e.getSubCode(), e.getMessage());
                    }
                }), new Function<StringValue, String, PropertyException>() {
            @Override
            public String apply(StringValue stringValue) throws PropertyException {
                return stringValue.get();
            }
        });
    }

    @NonNull
    @Override
    public Promise<String, PropertyException> setHandPush(@NonNull String hand) {
        // Unlike fingerAdjust and fingerRelease, this hand request expects a StringValue reply,
        // which is unwrapped.
        return PromiseOperators.mapDone(mService.call("/ros/set/hand_push", new StringValue(hand),
                StringValue.class, new CallAdapter.FConverter<PropertyException>() {
                    @Override
                    public PropertyException convertFail(CallException e) {
                        return new PropertyException(CallExceptionTranslator.translate(e),
                                e.getSubCode(), e.getMessage());
                    }
                }), new Function<StringValue, String, PropertyException>() {
            @Override
            public String apply(StringValue stringValue) throws PropertyException {
                return stringValue.get();
            }
        });
    }

    @NonNull
    @Override
    public Promise<Void, PropertyException> firmwareUpgrade() {
        // No body and no reply value; the promise only reports completion or failure.
        return mService.call("/ros/firmware_upgrade", new CallAdapter
                .FConverter<PropertyException>() {
            @Override
            public PropertyException convertFail(CallException e) {
                return new PropertyException(CallExceptionTranslator.translate(e), e.getSubCode(),
                        e.getMessage());
            }
        });
    }

    @NonNull
    @Override
    public Promise<List<UwbStation>, PropertyException> getUwbStations() {
        // The reply uses the same UwbStationList wrapper as the UWB event payload; only its inner
        // list is returned.
        return PromiseOperators.mapDone(mService.call("/ros/get/uwb_stations", UwbStationList.class,
                new CallAdapter.FConverter<PropertyException>() {
                    @Override
                    public PropertyException convertFail(CallException e) {
                        return new PropertyException(CallExceptionTranslator.translate(e),
                                e.getSubCode(), e.getMessage());
                    }
                }), new Function<UwbStationList, List<UwbStation>, PropertyException>() {
            @Override
            public List<UwbStation> apply(UwbStationList uwbStationList) throws PropertyException {
                return uwbStationList.getUwbStationList();
            }
        });
    }

    @NonNull
    public Promise<Void, PropertyException> setPropertyWithoutTimeout(@NonNull String name,
                                                                      @Nullable String value) {
        // Uses callStickily instead of call, with StringValue as both of its value types, and maps
        // the result through mapDoneProgress; both mapping functions return null, so callers learn
        // of progress and completion but never see the values. This method is not declared by
        // PropertyHelper.
        return ProgressivePromiseOperators.mapDoneProgress(
                mService.callStickily("/property/set",
                        new PropertyOption.Builder(name, value).build(),
                        StringValue.class, StringValue.class,
                        new CallAdapter.FConverter<PropertyException>() {
                            @Override
                            public PropertyException convertFail(CallException e) {
                                return new PropertyException(CallExceptionTranslator.translate(e),
                                        e.getSubCode(), e.getMessage());
                            }
                        }),
                new Function<StringValue, Void, PropertyException>() {
                    @Override
                    public Void apply(StringValue stringValue) throws PropertyException {
                        return null;
                    }
                },
                new Function<StringValue, Void, PropertyException>() {
                    @Override
                    public Void apply(StringValue stringValue) throws PropertyException {
                        return null;
                    }
                });
    }

    @NonNull
    @Override
    public String getRobotId(@NonNull Context context) {
        // Starts as the empty string so that any exception from ConfigureUtil.getRobotId leaves
        // the method returning "" instead of throwing; the exception is only printed.
        String robotId = "";
        try {
            robotId = ConfigureUtil.getRobotId(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return robotId;
    }

    @Override
    public void registerExtendInfoListener(ExtendInfoListener listener) {
        // Locks the same monitor the receiver holds around forEach, so registration and fan-out do
        // not interleave.
        synchronized (mExtendInfoListeners) {
            mExtendInfoListeners.register(listener);
            // Post-increment, so only the call that finds the count at 0 subscribes. Example: the
            // first call takes it from 0 to 1 and subscribes, the second from 1 to 2 and returns
            // early.
            if (mExtendInfoListenerCount++ > 0) {
                return;
            }
            // Subscribes the one shared receiver to the EXTEND_INFO action, decoding payloads as
            // ExtendInfoEvent.
            mRobotContext.subscribe(mExtendInfoEventReceiver,
                    ExtendInfoEvent.class, "event.action.EXTEND_INFO_CALLBACK");
        }
    }

    @Override
    public void unregisterExtendInfoListener(ExtendInfoListener listener) {
        synchronized (mExtendInfoListeners) {
            mExtendInfoListeners.unregister(listener);
            // Pre-decrement, so the subscription is dropped only when the count falls to 0 or
            // lower. Example: with two registrations, the first unregister takes 2 to 1 and
            // returns, the second takes 1 to 0 and unsubscribes.
            if (--mExtendInfoListenerCount > 0) {
                return;
            }
            mRobotContext.unsubscribe(mExtendInfoEventReceiver);
        }
    }

    @Override
    public void registerProtocolDataListener(ProtocolDataListener listener) {
        synchronized (mProtocolListeners) {
            mProtocolListeners.register(listener);
            // Same counting as the extend-info pair: subscribe on the step from 0 to 1.
            if (mProtocolListenerCount++ > 0) {
                return;
            }
            mRobotContext.subscribe(mProtocolDataEventReceiver, ProtocolDataEvent.class,
                    "event.action.PROTOCOL_DATA_CALLBACK");
        }
    }

    @Override
    public void unregisterProtocolDataListener(ProtocolDataListener listener) {
        synchronized (mProtocolListeners) {
            mProtocolListeners.unregister(listener);
            // Unsubscribes only once the count reaches 0, as in unregisterExtendInfoListener.
            if (--mProtocolListenerCount > 0) {
                return;
            }
            mRobotContext.unsubscribe(mProtocolDataEventReceiver);
        }
    }

    @Override
    public void registerUwbListener(UwbListener listener) {
        synchronized (mUwbListeners) {
            mUwbListeners.register(listener);
            if (mUwbListenerCount++ > 0) {
                return;
            }
            // The UWB payload is decoded straight into UwbStationList, the same type
            // getUwbStations receives as its reply.
            mRobotContext.subscribe(mUwbEventReceiver, UwbStationList.class,
                    "event.action.UWB_CALLBACK");
        }
    }

    @Override
    public void unregisterUwbListener(UwbListener listener) {
        synchronized (mUwbListeners) {
            mUwbListeners.unregister(listener);
            if (--mUwbListenerCount > 0) {
                return;
            }
            mRobotContext.unsubscribe(mUwbEventReceiver);
        }
    }

    /**
     * Shared receiver for EXTEND_INFO events; robotContext and eventAction are ignored and the
     * event object is passed unchanged to every registered listener.
     */
    private class ExtendInfoEventReceiver implements EventReceiver<ExtendInfoEvent> {

        @Override
        public void onReceive(RobotContext robotContext, String
                eventAction, final ExtendInfoEvent event) {
            // Holding the list lock keeps register and unregister calls out while forEach runs
            // over the listeners.
            synchronized (mExtendInfoListeners) {
                mExtendInfoListeners.forEach(new Consumer<ExtendInfoListener>() {
                    @Override
                    public void accept(ExtendInfoListener listener) {
                        listener.onCallBack(event);
                    }
                });
            }
        }
    }

    /**
     * Same fan-out as ExtendInfoEventReceiver, calling onProtocolData with the received event.
     */
    private class ProtocolDataEventReceiver implements EventReceiver<ProtocolDataEvent> {

        @Override
        public void onReceive(RobotContext robotContext, String eventAction, final ProtocolDataEvent
                protocolDataEvent) {
            synchronized (mProtocolListeners) {
                mProtocolListeners.forEach(new Consumer<ProtocolDataListener>() {
                    @Override
                    public void accept(ProtocolDataListener protocolDataListener) {
                        protocolDataListener.onProtocolData(protocolDataEvent);
                    }
                });
            }
        }
    }

    /**
     * Unlike the other receivers, hands listeners the unwrapped station list rather than the event
     * object itself.
     */
    private class UwbEventReceiver implements EventReceiver<UwbStationList> {

        @Override
        public void onReceive(RobotContext robotContext, String eventAction, final
        UwbStationList uwbStationList) {
            synchronized (mUwbListeners) {
                mUwbListeners.forEach(new Consumer<UwbListener>() {
                    @Override
                    public void accept(UwbListener uwbListener) {
                        uwbListener.onReceive(uwbStationList.getUwbStationList());
                    }
                });
            }
        }
    }
}
