/*
 * Stands in for Android's media session service, which Robolectric lacks: its sessions are dead
 * proxies. Here each session is a pair of in-process objects that keep the flags, state, metadata
 * and extras, pass them on to the registered controller callbacks, and hand each controller
 * command x(packageName, args...) to the session's callback as onX(packageName, pid, uid, args...).
 */
package com.music.radio.malayalam.host;

import android.media.session.ISession;
import android.media.session.ISessionCallback;
import android.media.session.ISessionController;
import android.media.session.ISessionControllerCallback;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaSessionManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(MediaSessionManager.class)
public class ShadowSessionManager extends ShadowMediaSessionManager {

    /**
     * The two proxies share kept and listeners: the session side writes values into kept and
     * notifies listeners, while the controller side reads kept and forwards commands to callback.
     */
    @Implementation
    protected ISession createSession(MediaSession.CallbackStub callback, String tag, Bundle sessionInfo) {
        Map<String, Object> kept = new HashMap<>();
        // Copy-on-write, so a listener that registers or unregisters during a notification loop
        // cannot break the iteration.
        List<ISessionControllerCallback> listeners = new CopyOnWriteArrayList<>();

        Binder controllerBinder = new Binder();
        ISessionController controller = proxy(ISessionController.class, controllerBinder, (name, args) -> {
            switch (name) {
                // registerCallback carries the callback as its second argument, after the package
                // name, while unregisterCallback carries it first; removal matches by asBinder
                // identity.
                case "registerCallback": return listeners.add((ISessionControllerCallback) args[1]);
                case "unregisterCallback": return listeners.removeIf(l -> l.asBinder() == ((ISessionControllerCallback) args[0]).asBinder());
                // Flags read as 0 until setFlags stores them, and are kept as a long to match
                // getFlags.
                case "getFlags": return kept.getOrDefault("Flags", 0L);
                // substring(3) turns getMetadata into Metadata, the key that tell stores under;
                // PlaybackState and Extras work the same way.
                case "getMetadata": case "getPlaybackState": case "getExtras": return kept.get(name.substring(3));
                case "getPackageName": return "com.music.radio.malayalam";
                case "getTag": return tag;
                // These three commands have callbacks whose names do not follow the on-plus-name
                // pattern of the default branch.
                case "sendCustomAction": return toSession(callback, "onCustomAction", args);
                case "skipToQueueItem": return toSession(callback, "onSkipToTrack", args);
                case "sendCommand": return toSession(callback, "onCommand", args);
                // For example, play(packageName) becomes onPlay(packageName, pid, uid).
                default: return toSession(callback, "on" + Character.toUpperCase(name.charAt(0)) + name.substring(1), args);
            }
        });
        // attachInterface makes queryLocalInterface on this binder return the proxy itself, so a
        // controller built from the binder talks to it in process.
        controllerBinder.attachInterface(controller, "android.media.session.ISessionController");

        return proxy(ISession.class, new Binder(), (name, args) -> {
            switch (name) {
                case "getController": return controller;
                // The int flag is widened to a long so that getFlags returns its declared type.
                case "setFlags": return kept.put("Flags", (long) (Integer) args[0]);
                // For example, setPlaybackState stores the state under PlaybackState and then
                // calls onPlaybackStateChanged on each listener.
                case "setMetadata": return tell(listeners, kept, "MetadataChanged", "Metadata", args[0]);
                case "setPlaybackState": return tell(listeners, kept, "PlaybackStateChanged", "PlaybackState", args[0]);
                case "setExtras": return tell(listeners, kept, "ExtrasChanged", "Extras", args[0]);
                case "sendEvent":
                    for (ISessionControllerCallback l : listeners) l.onEvent((String) args[0], (Bundle) args[1]);
                    return null;
                case "destroySession":
                    for (ISessionControllerCallback l : listeners) l.onSessionDestroyed();
                    return null;
                // Other session calls are ignored; proxy turns the null into the return type's
                // default.
                default: return null;
            }
        });
    }

    private static Object tell(List<ISessionControllerCallback> listeners, Map<String, Object> kept,
                               String event, String key, Object value) throws Exception {
        // The value is stored before notifying, so a listener that reads back through the
        // controller sees the new value.
        kept.put(key, value);
        for (ISessionControllerCallback l : listeners) {
            for (Method m : ISessionControllerCallback.class.getMethods()) {
                if (m.getName().equals("on" + event)) m.invoke(l, value);
            }
        }
        return null;
    }

    /** Calls the session callback's method of that name with the caller's pid and uid added. */
    private static Object toSession(ISessionCallback callback, String method, Object[] args) throws Exception {
        for (Method m : ISessionCallback.class.getMethods()) {
            // The callback form has two more parameters than the command, because pid and uid are
            // inserted after the package name: args [pkg, a] become [pkg, pid, uid, a].
            if (m.getName().equals(method) && m.getParameterCount() == args.length + 2) {
                Object[] full = new Object[args.length + 2];
                full[0] = args[0];
                full[1] = Process.myPid();
                full[2] = Process.myUid();
                System.arraycopy(args, 1, full, 3, args.length - 1);
                m.invoke(callback, full);
                // Only the first matching method is called; if nothing matches, the command is
                // dropped.
                break;
            }
        }
        return null;
    }

    interface Call {
        Object on(String name, Object[] args) throws Exception;
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Binder binder, Call call) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            // asBinder returns the given binder, which the identity check in unregisterCallback
            // and attachInterface rely on.
            if (method.getName().equals("asBinder")) return binder;
            // equals, hashCode and toString run on the binder, so the proxy compares and hashes as
            // its binder does.
            if (method.getDeclaringClass() == Object.class) return method.invoke(binder, args);
            Object result;
            try {
                result = call.on(method.getName(), args == null ? new Object[0] : args);
            } catch (InvocationTargetException e) {
                // Unwraps reflective calls so that callers see the callback's own exception.
                throw e.getCause();
            }
            // The result is fitted to the declared return type. For boolean, long and int, a
            // missing or mistyped result becomes false, 0L or 0. Any other type gets null unless
            // the result is an instance of it, so a value returned for a void method also becomes
            // null.
            Class<?> r = method.getReturnType();
            if (r == boolean.class) return result instanceof Boolean ? result : false;
            if (r == long.class) return result instanceof Long ? result : 0L;
            if (r == int.class) return result instanceof Integer ? result : 0;
            return r.isInstance(result) ? result : null;
        });
    }
}
