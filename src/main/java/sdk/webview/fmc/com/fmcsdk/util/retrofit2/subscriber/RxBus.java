/*
 * Event bus over a PublishSubject wrapped in a SerializedSubject, so send may be called from
 * several threads without overlapping onNext calls. Subscribers get only events sent after they
 * subscribe. toObservable filters those events to instances of the given class or its subclasses.
 */
package sdk.webview.fmc.com.fmcsdk.util.retrofit2.subscriber;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * 事件总线：send 发送事件，toObservable 按类型订阅
 */
public class RxBus {

    private static volatile RxBus defaultInstance;
    private final Subject<Object, Object> bus;

    public RxBus() {
        bus = new SerializedSubject<Object, Object>(PublishSubject.create());
    }

    public static RxBus getDefault() {
        if (defaultInstance == null) {
            synchronized (RxBus.class) {
                // Double-checked locking on the volatile field creates one shared bus; the public
                // constructor still allows separate buses.
                if (defaultInstance == null) {
                    defaultInstance = new RxBus();
                }
            }
        }
        return defaultInstance;
    }

    public void send(Object o) {
        bus.onNext(o);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        return bus.ofType(eventType);
    }
}
