package io.a.a.a;

import android.content.Context;
import android.os.Handler;

import io.a.a.a.a.b.o;
import io.a.a.a.a.c.k;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the crash-reporting framework (not served): holds the kits the app starts it with
 * and hands each its context. {@link a_2} is its builder, whose fields the app fills itself.
 */
public class c_2 {
    static volatile c_2 singleton;

    final Context context;
    final Map<Class<? extends i>, i> kits;
    final k executor;
    final Handler handler;
    final b_2 logger;
    final boolean debuggable;
    final f callback;
    final o idManager;

    public c_2(Context context, Map<Class<? extends i>, i> kits, k executor, Handler handler, b_2 logger,
               boolean debuggable, f callback, o idManager) {
        this.context = context;
        this.kits = kits;
        this.executor = executor;
        this.handler = handler;
        this.logger = logger;
        this.debuggable = debuggable;
        this.callback = callback;
        this.idManager = idManager;
    }

    /** Kits by class. */
    public static Map<Class<? extends i>, i> a(Collection<? extends i> kits) {
        Map<Class<? extends i>, i> map = new HashMap<>();
        for (i kit : kits) {
            map.put(kit.getClass(), kit);
        }
        return map;
    }

    /** Starts the framework: the first one given stays; each kit is initialized once. */
    public static c_2 a(c_2 fabric) {
        if (singleton == null) {
            synchronized (c_2.class) {
                if (singleton == null) {
                    singleton = fabric;
                    for (i kit : fabric.kits.values()) {
                        kit.fabric = fabric;
                        kit.context = fabric.context;
                        kit.onInit();
                    }
                    fabric.logger.log(android.util.Log.DEBUG, "Fabric", "Initialized kits: " + fabric.kits.keySet());
                    fabric.callback.onSuccess(fabric);
                }
            }
        }
        return singleton;
    }

    public static boolean isInitialized() {
        return singleton != null;
    }

    /** The builder. */
    public static class a_2 {
        public final Context a;
        public i[] b;
        public k c;
        public Handler d;
        public b_2 e;
        public boolean f;
        public String g;
        public String h;
        public f i;

        public a_2(Context context) {
            a = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }
}
