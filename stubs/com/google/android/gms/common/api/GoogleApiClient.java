/* Stand-in for Google Play services: the API client. Connecting always succeeds here, as the device answers directly. */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    private final Context m_context;
    private final ConnectionCallbacks m_callbacks;
    private boolean m_connected;

    private GoogleApiClient(Context context, ConnectionCallbacks callbacks) {
        m_context = context;
        m_callbacks = callbacks;
    }

    public Context getContext() {
        return m_context;
    }

    /** Connects, then calls onConnected later on the main looper, as the real client does. */
    public void connect() {
        m_connected = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                m_callbacks.onConnected(null);
            }
        });
    }

    public void disconnect() {
        m_connected = false;
    }

    public boolean isConnected() {
        return m_connected;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context m_context;
        private ConnectionCallbacks m_callbacks;

        public Builder(Context context) {
            m_context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            m_callbacks = callbacks;
            return this;
        }

        /** Connecting never fails here, so the listener is never called. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addApi(Object api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(m_context, m_callbacks);
        }
    }
}
