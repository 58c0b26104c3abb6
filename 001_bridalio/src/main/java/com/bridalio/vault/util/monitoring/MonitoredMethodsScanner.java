/*
 * Registers a key for every public method carrying Monitor on each bean Spring passes in before
 * initialization, and later builds a fresh map with empty statistics under each registered key.
 * Join-point keys use the same format, so aspect code can find scanned methods in that map. Maps
 * created before scanning ends lack the later keys.
 */
package com.bridalio.vault.util.monitoring;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import org.aspectj.lang.ProceedingJoinPoint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;

/**
 * A spring bean post processor that finds all methods labeled by {@link Monitor} annotation, builds
 * up a collection of these methods and is able to create theirs statistics.
 *
 * @see Monitor
 */
public class MonitoredMethodsScanner implements BeanPostProcessor {

    private static final Logger total_logger = LoggerFactory.getLogger("payment.statistics.total");

    private ArrayList<String> methods = new ArrayList<String>();

    public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {

        // getMethods yields public methods, inherited ones included, so non-public annotated
        // methods are never registered.
        for(Method method: bean.getClass().getMethods()) {
            if(method.isAnnotationPresent(Monitor.class)) {
                String key = createMethodKey(bean.getClass(), method);
                total_logger.info("Monitoring: " + key);

                // Overloads share one key because parameters are omitted, so the list can hold
                // duplicates; the map keeps one entry each.
                methods.add(key);
            }
        }

        return bean;
    }

    public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
        return bean;
    }


    public ConcurrentHashMap<String, PeriodMethodStatistics> createPeriodStatisticsNewInstance() {
        ConcurrentHashMap<String, PeriodMethodStatistics> ret = new ConcurrentHashMap<String, PeriodMethodStatistics>();
        for(String method: methods) {
            ret.put(method, new PeriodMethodStatistics());
        }
        return ret;
    }

    private String createMethodKey(Class<?> beanClass, Method method) {
        // For class com.x.Foo and method pay this gives "com.x.Foo::pay()".
        return String.format("%s::%s()", beanClass.getName(), method.getName());
    }

    public String createMethodKey(ProceedingJoinPoint pjp) {
        // Same format as the private overload, taking the class from the join point's target
        // object.
        return String.format("%s::%s()", pjp.getTarget().getClass().getName(), pjp.getSignature().getName());
    }

}
