package ru.talnelia.service;

import androidx.core.app.JobIntentService;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import ru.talnelia.di.Supplier;
import ru.talnelia.di2.AppComponent;
import ru.talnelia.di2.ReceiverComponent;
import ru.talnelia.fineservice.FcmHelper;
import ru.talnelia.prefs.Preferences;

public class FinesFirebaseMessagingService extends FirebaseMessagingService {

    FcmHelper messageHandler;

    @Override
    public void a() {
        super.a();
    }

    @Override
    public void a(String s) {
        super.a(s);
    }

    @Override
    public void a(String s, Exception e) {
        super.a(s, e);
    }

    @Override
    public void a(RemoteMessage message) {
        super.a(message);
        // The handler is only called when message.j() is non-empty.
        if (message.j().size() > 0) {
            messageHandler.handlePush(getApplication(), message.j());
        }

        message.k();
    }

    @Override
    public void b(String token) {
        super.b(token);
        Preferences.setTokenSentToServer(false);
        // Passes true as shouldSubscribe, so handleToken resubscribes even when the stored token
        // is unchanged.
        JobIntentService.a(this, InstanceIdUpdateService.class, 1, InstanceIdUpdateService.newIntent(this, token, true));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Supplier application = (Supplier) getApplication();
        // Injection only happens while messageHandler is null, so a handler that was already set
        // is kept.
        if (messageHandler == null) {
            ReceiverComponent.ReceiverBuilder builder = ReceiverComponent.builder();
            builder.appComponent((AppComponent) application.get());
            builder.build().injectMessagingService(this);
        }
    }
}
