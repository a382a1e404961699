/*
 * Process-wide event bus over RxJava. post pushes any object into one shared subject, and
 * toObservable hands out a stream filtered to a given class.
 */
package com.belrefen.cache;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Description:全局RxBus
 */
public class EventBus {

    private final Subject<Object> bus;

    private final Map<Class<?>, Object> classCache = new ConcurrentHashMap<>();
    private static volatile EventBus instance;

    public EventBus() {
        // Serialized so that posts from several threads reach subscribers one at a time. A publish
        // subject gives subscribers only the events posted after they subscribe.
        bus = PublishSubject.create().toSerialized();
    }

    public static EventBus getInstance() {
        if (instance == null) {
            synchronized (EventBus.class) {
                if (instance == null) {
                    instance = new EventBus();
                }
            }
        }
        return instance;
    }

    /**
     * 转换为Observable
     */
    public <T> Observable<T> toObservable(final Class<T> eventType) {
        return bus.ofType(eventType);

    }



    /**
     * 发送事件
     */
    public void post(Object event) {
        bus.onNext(event);
    }

}
