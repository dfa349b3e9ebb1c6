/*
 * Process-wide registry that maps component names to implementation classes and is created lazily
 * through getInstance. A class is registered under its SceneComponent annotation value, or under
 * its simple name when it has no annotation, and is later looked up by that name. Registration and
 * lookup both log any exception and swallow it.
 */
package com.vallania.sdk.flow;

import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.flow.components.SceneComponent;

import j$.util.Objects;

import java.util.HashMap;

public final class ComponentRegistry {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance;
     * the second null check inside the lock keeps two threads from creating separate registries.
     */
    public static volatile ComponentRegistry instance;

    // 存储组件名称和实现类
    public final HashMap components = new HashMap<>();

    public static ComponentRegistry getInstance() {
        if (instance == null) {
            synchronized (ComponentRegistry.class) {
                if (instance == null) {
                    instance = new ComponentRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * 注册组件实现类
     * @param componentClass 实现类
     */
    public void registerComponent(Class componentClass) {
        try{
            String name;
            if (componentClass.isAnnotationPresent(SceneComponent.class)) {
                SceneComponent annotation = (SceneComponent) componentClass.getAnnotation(SceneComponent.class);
                Objects.requireNonNull(annotation);
                name = annotation.value();
            }else{
                name=componentClass.getSimpleName();
            }
           // A later registration under the same name replaces the class stored earlier.
           components.put(name, componentClass);
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,"Registered component: " + name);
        }catch (Exception e){
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,"    >> [ComponentRegistry] "+" registerComponent Failed: "+e);
        }

    }

    /**
     * 获取组件实现类
     * @return 实现类
     */
    public Class getComponent(String componentName) {
        try{
            // Returns null for a name that was never registered.
            return (Class) components.get(componentName);
        }catch (Exception e){
            VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM,"    >> [ComponentRegistry] "+" getComponent Failed: "+e);
            return null;
        }
    }
}
