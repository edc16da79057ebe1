/*
 * Keeps, for each enum event type, a list of listener methods on target objects ordered by
 * priority, and calls them by reflection when an event of that type is dispatched. Listeners
 * registered by name are looked up through the target's class hierarchy. When no parameter class
 * is given, the event class comes from the second type argument that the dispatcher's concrete
 * subclass passes to EventDispatcher, resolved by getTypeArguments. Lists are copied before
 * iteration, so listeners may be added or removed while an event is being dispatched.
 */
package com.galvitix.electroserver5.client.events;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventDispatcher<I extends Enum, E extends Event> {

    /**
     * A list is created on the first registration for its type and stays in the map after its last
     * listener is removed.
     */
    private Map<I, List<EventListener>> listeners = new HashMap<I, List<EventListener>>();

    @SuppressWarnings("unchecked")
	public void addEventListener(I type, Object target, String methodName, Class instanceClass, int priority) {
        Method method = null;
        try {
            Class<? extends Object> currentClass = target.getClass();
            NoSuchMethodException noSuchException = null;
            // search the target's class hierarchy for the listener method
            while (method == null && !currentClass.equals(Object.class)) {
                try {
                    if (instanceClass==null){
                        // Index 1 is the E argument; for example, a subclass declared as extending
                        // EventDispatcher<Kind, MyEvent> yields MyEvent.class.
                        instanceClass = getTypeArguments(EventDispatcher.class, getClass()).get(1);
                        method = currentClass.getDeclaredMethod(methodName, instanceClass);
                    } else {
                        method = currentClass.getDeclaredMethod(methodName, instanceClass);
                    }
                    break;
                } catch (NoSuchMethodException ex) {
                    // The first failure, for the target's own class, is the one rethrown when no
                    // class in the hierarchy declares the method.
                    if (noSuchException == null) {
                        noSuchException = ex;
                    }
                    currentClass = currentClass.getSuperclass();
                }
            }
            if (method == null) {
                throw noSuchException;
            }
        } catch (NoSuchMethodException ex) {
            // Wrapped in an Error, so an unknown method name makes registration fail with an
            // unchecked throw.
            throw new Error(ex);
        }
        addEventListener(type, target, method, priority);
    }
    
    @SuppressWarnings("unchecked")
	public void addEventListener(I type, Object target, String methodName, Class instanceClass){
    	addEventListener(type, target, methodName, instanceClass, 0);
    }

    public void addEventListener(I type, Object target, String methodName, int priority){
    	addEventListener(type, target, methodName, null, priority);
    }
    
    public void addEventListener(I type, Object target, String methodName){
    	addEventListener(type, target, methodName, 0);
    }

    protected void addEventListener(I type, Object target, Method method) {
        addEventListener(type, target, method, 0);
    }

    protected void addEventListener(I type, Object target, Method method, int priority) {
        List<EventListener> list = listeners.get(type);
        if (list == null) {
            list = new ArrayList<EventListener>();
            listeners.put(type, list);
        }
        // Lets dispatchEvent invoke private or otherwise inaccessible listener methods.
        method.setAccessible(true);
        list.add(new EventListener(target, method, priority));
        // higher priorities first
        Collections.sort(list, new Comparator<EventListener>() {
            @Override
            public int compare(EventListener first, EventListener second) {
                if (first.priority == second.priority) {
                    return 0;
                }
                if (first.priority < second.priority) {
                    return 1;
                }
                return -1;
            }
        });
    }

    public void removeEventListener(I type, Object target, String methodName) {
        List<EventListener> list = listeners.get(type);
        if (list != null) {
            // Iterates over a copy so that matches can be removed from the live list; every
            // listener with an equal target and the same method name is removed, whatever its
            // parameter type.
            for (EventListener listener : new ArrayList<EventListener>(list)) {
                if (listener.target.equals(target) && listener.method.getName().equals(methodName)) {
                    list.remove(listener);
                }
            }
        }
    }

    public void dispatchEvent(E event) {
        List<EventListener> list = listeners.get(event.getType());
        if (list != null) {
            // The copy fixes the listener set for this event, so listeners added or removed during
            // dispatch affect only later events.
            for (EventListener listener : new ArrayList<EventListener>(list)) {
                try {
                    listener.method.invoke(listener.target, event);
                } catch (Exception ex) {
                    // Any invocation failure, including an exception thrown by the listener
                    // itself, is printed; the listener stays registered for later events.
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the Class behind a Type: the raw class for a parameterized type and the array class
     * for a generic array (for example List<String>[] gives List[].class), and null for type
     * variables and wildcards.
     */
    public static Class<?> getClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        } else if (type instanceof ParameterizedType) {
            return getClass(((ParameterizedType) type).getRawType());
        } else if (type instanceof GenericArrayType) {
            Type componentType = ((GenericArrayType) type).getGenericComponentType();
            Class<?> componentClass = getClass(componentType);
            if (componentClass != null) {
                return Array.newInstance(componentClass, 0).getClass();
            }
        }
        return null;
    }

    /**
     * Walks from childClass up its generic superclasses to baseClass, recording what each type
     * variable is bound to, then maps baseClass's arguments through those bindings. Example: with
     * A<T> extends EventDispatcher<Kind, T> and B extends A<MyEvent>, T is bound to MyEvent, so
     * the result is [Kind, MyEvent]; an argument left unbound comes back as null.
     */
    public static <T> List<Class<?>> getTypeArguments(Class<T> baseClass, Class<? extends T> childClass) {
        Map<Type, Type> resolvedTypes = new HashMap<Type, Type>();
        Type type = childClass;
        while (!getClass(type).equals(baseClass)) {
            if (type instanceof Class) {
                type = ((Class<?>) type).getGenericSuperclass();
            } else {
                ParameterizedType parameterizedType = (ParameterizedType) type;
                Class<?> rawType = (Class<?>) parameterizedType.getRawType();
                Type[] actualTypeArguments = parameterizedType.getActualTypeArguments();
                TypeVariable<?>[] typeParameters = rawType.getTypeParameters();
                for (int i = 0; i < actualTypeArguments.length; i++) {
                    resolvedTypes.put(typeParameters[i], actualTypeArguments[i]);
                }
                if (!rawType.equals(baseClass)) {
                    type = rawType.getGenericSuperclass();
                }
            }
        }
        Type[] actualTypeArguments;
        if (type instanceof Class) {
            actualTypeArguments = ((Class<?>) type).getTypeParameters();
        } else {
            actualTypeArguments = ((ParameterizedType) type).getActualTypeArguments();
        }
        List<Class<?>> typeArgumentsAsClasses = new ArrayList<Class<?>>();
        for (Type baseType : actualTypeArguments) {
            // Follows chains of bindings, as when one class's variable is bound to another class's
            // variable.
            while (resolvedTypes.containsKey(baseType)) {
                baseType = resolvedTypes.get(baseType);
            }
            typeArgumentsAsClasses.add(getClass(baseType));
        }
        return typeArgumentsAsClasses;
    }

    /**
     * One registration, holding the object the method is invoked on, the resolved method, and its
     * priority.
     */
    class EventListener {

        Object target;
        Method method;
        int priority;

        public EventListener(Object target, Method method, int priority) {
            this.target = target;
            this.method = method;
            this.priority = priority;
        }
    }
}
