package com.mivorio.dev137436.app234789;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays the part of Android's service host, which Robolectric leaves out: it records start and
 * bind requests but runs no service. This creates the app's services on demand, runs their start
 * requests and hands their binders to bindService.
 */
public final class ServiceHost {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;

    public ServiceHost() {
        // The cache answers first: the audio service binds it when it is created.
        Intent cacheIntent = new Intent(app, AudioCacheService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(cacheIntent, cacheIntent.getComponent(), get(AudioCacheService.class).onBind(cacheIntent));
        // The screens bind the audio service with several intents; it answers by default.
        ComponentName audio = new ComponentName(app, AudioService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(audio, get(AudioService.class).onBind(new Intent()));
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T get(Class<T> serviceClass) {
        return (T) controller(serviceClass.getName()).get();
    }

    private ServiceController<? extends Service> controller(String className) {
        ServiceController<? extends Service> controller = services.get(className);
        if (controller == null) {
            try {
                controller = Robolectric.buildService(Class.forName(className).asSubclass(Service.class)).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(e);
            }
            services.put(className, controller);
        }
        return controller;
    }

    /**
     * Runs the start requests made so far, and those they make, while the main looper and the
     * services' worker threads run, until the condition holds or ten seconds have passed.
     */
    public boolean runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        do {
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                // Robolectric lists bind requests with the starts; the app binds its two bound
                // services with intents that have no action, or with the audio service's START.
                String className = intent.getComponent().getClassName();
                if (intent.getAction() != null || !className.equals(AudioCacheService.class.getName())) {
                    controller(className).withIntent(intent).startCommand(0, ++startId);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        } while (System.currentTimeMillis() < end);
        return false;
    }
}
