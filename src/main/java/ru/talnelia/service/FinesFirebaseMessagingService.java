/*
 * Receives Firebase Cloud Messaging callbacks for the app. Data messages go to an injected
 * FcmHelper. A token refresh marks the token as unsent and queues InstanceIdUpdateService to sync
 * it. The helper is injected in onCreate through a ReceiverComponent built from the application's
 * AppComponent, so onCreate must run before any message callback uses it.
 */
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
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageSent(String s) {
        super.onMessageSent(s);
    }

    @Override
    public void onSendError(String s, Exception e) {
        super.onSendError(s, e);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        // The handler is only called when message.getData() is non-empty.
        if (message.getData().size() > 0) {
            messageHandler.handlePush(getApplication(), message.getData());
        }

        message.getNotification();
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Clearing the sent flag before queueing the work makes InstanceIdUpdateService, and the
        // garage check in its completion callback, treat the new token as not yet on the server.
        Preferences.setTokenSentToServer(false);
        JobIntentService.enqueueWork(this, InstanceIdUpdateService.class, 1, InstanceIdUpdateService.newIntent(this, token, true));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Supplier application = (Supplier) getApplication();
        if (messageHandler == null) {
            ReceiverComponent.ReceiverBuilder builder = ReceiverComponent.builder();
            builder.appComponent((AppComponent) application.get());
            builder.build().inject(this);
        }
    }
}
