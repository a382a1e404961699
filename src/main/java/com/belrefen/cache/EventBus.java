package com.belrefen.cache;

import c.a.b_2;
import c.a.i.a_2;
import c.a.i.c_2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Description:全局RxBus
 */
public class EventBus {

    private final c_2<Object> bus;

    private final Map<Class<?>, Object> classCache = new ConcurrentHashMap<>();
    /**
     * volatile so a thread passing the unlocked first check never sees a half-built instance.
     */
    private static volatile EventBus instance;

    public EventBus() {
        bus = a_2.d().e();
    }

    public static EventBus getInstance() {
        if (instance == null) {
            synchronized (EventBus.class) {
                // Checked again under the lock so two racing callers of getInstance create one
                // instance.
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
    public <T> b_2<T> toObservable(final Class<T> eventType) {
        return bus.b(eventType);

    }



    /**
     * 发送事件
     */
    public void post(Object event) {
        bus.a_(event);
    }

}
