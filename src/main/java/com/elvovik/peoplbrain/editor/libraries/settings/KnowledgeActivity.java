/*
 * Shows a loading dialog while support information is fetched, then opens the tips page in a
 * custom tab and closes. onCreate registers a local receiver, starts ServerIntentService with the
 * session and support action on a fresh launch, and binds to the service. The result can arrive
 * two ways: the receiver gets the ACTION_SERVER_SUPPORT broadcast, or onServiceConnected finds a
 * response already stored in the service. Either path calls openTipsInBrowser, which launches the
 * URL and finishes. onDestroy unbinds and unregisters the receiver.
 */
package com.elvovik.peoplbrain.editor.libraries.settings;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Browser;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.server.ServerIntentService;
import com.elvovik.peoplbrain.model.Server;
import com.elvovik.peoplbrain.model.ServerSupport;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;

import java.util.Locale;

public class KnowledgeActivity extends AppCompatActivity {

    private ServiceConnection connection;

    private String sessionId;
    private Server server;

    /**
     * Set from bindService's return value and set again on connection. onDestroy unbinds only when
     * it is true.
     */
    private boolean serviceBound = false;

    private KnowledgeReceiver receiver;

    public class KnowledgeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Accepts only the support action carrying a non-null ServerSupport under
            // EXTRA_RESPONSE. Anything else, including the service's error broadcasts, is ignored.
            if (intent != null && intent.getAction() != null && intent.getAction().equals(ServerIntentService.ACTION_SERVER_SUPPORT) && intent.getExtras() != null
                    && intent.getExtras().containsKey(ServerIntentService.EXTRA_RESPONSE) && intent.getExtras().getSerializable(ServerIntentService.EXTRA_RESPONSE) != null
                    && (intent.getExtras().getSerializable(ServerIntentService.EXTRA_RESPONSE) instanceof ServerSupport)) {
                ServerSupport response = (ServerSupport) intent.getExtras().getSerializable(ServerIntentService.EXTRA_RESPONSE);
                if(response != null) {
                    openTipsInBrowser(response);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.peoplbrain_alert_and_progress_dialog);
        setupViews();
        // Touches outside the dialog do not close it; only Cancel or an arriving result ends the
        // activity.
        setFinishOnTouchOutside(false);
        setTitle(null);
        receiver = new KnowledgeReceiver();
        // The receiver is registered before the service is started, so a result broadcast after
        // this point is caught.
        registerSupportReceiver();
        // The request is started only on a fresh launch. After recreation, only the session and
        // server are restored, and an earlier result is picked up through the bound service if it
        // is stored there.
        if (savedInstanceState == null){
            if (this.getIntent() != null && this.getIntent().getExtras() != null){
                if (this.getIntent().getExtras().containsKey("session")) {
                    sessionId = this.getIntent().getStringExtra("session");
                }
                if (this.getIntent().getExtras().containsKey("server")) {
                    server = (Server) this.getIntent().getSerializableExtra("server");
                }
            }
            // Started after the extras are read, so sessionId is already set when it goes into the
            // request.
            startSupportService();
        } else {
            if (savedInstanceState.containsKey("session")){
                sessionId = savedInstanceState.getString("session");
            }
            if (savedInstanceState.containsKey("server")){
                server = (Server)savedInstanceState.getSerializable("server");
            }
        }
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                ServerIntentService.SyncBinder binder = (ServerIntentService.SyncBinder) service;
                ServerIntentService serviceInstance = binder.getInstance();
                serviceBound = true;
                // Handles a result that was broadcast while no receiver was listening: a response
                // stored by an earlier request opens the browser right away.
                if (serviceInstance.getResponse() != null) {
                    openTipsInBrowser(serviceInstance.getResponse());
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // The binding stays registered until onDestroy unbinds it.
            }
        };
        // BIND_AUTO_CREATE creates the service if it is not already running.
        serviceBound = this.bindService(new Intent(KnowledgeActivity.this, ServerIntentService.class), this.connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding happens whenever bindService succeeded. Any exception from it is logged
        // and ignored so the receiver is still unregistered.
        if (this.serviceBound) {
            if (this.connection != null) {
                try {
                    this.unbindService(this.connection);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        unregisterSupportReceiver();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.sessionId != null){
            outState.putString("session", this.sessionId);
        }
        if (this.server != null) {
            outState.putSerializable("server", this.server);
        }
    }

    private void startSupportService() {

        Intent intent = new Intent(this, ServerIntentService.class);
        // The session may be null here. putExtra still adds the key, so the service reads and
        // stores a null session.
        intent.putExtra(ServerIntentService.EXTRA_SESSION, sessionId);
        intent.putExtra(ServerIntentService.EXTRA_ACTION, ServerIntentService.ACTION_SUPPORT);
        startService(intent);
    }

    private void registerSupportReceiver() {
        if (receiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ServerIntentService.ACTION_SERVER_SUPPORT);
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        }
    }

    private void unregisterSupportReceiver() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
    }

    private void setupViews() {

        Button negativeButton = (Button) findViewById(R.id.button_negative);
        if (negativeButton != null) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(getResources().getString(R.string.peoplbrain_cancel));
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        //Message
        TextView message = (TextView) findViewById(R.id.message);
        if (message != null) {
            message.setVisibility(View.VISIBLE);
            message.setText(getResources().getString(R.string.peoplbrain_loading));
        }
        //Title
        TextView title = (TextView) findViewById(R.id.title);
        if (title != null) {
            title.setVisibility(View.VISIBLE);
            title.setText(getResources().getString(R.string.peoplbrain_knowledge));
        }
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);

        }
    }

    private void openTipsInBrowser(ServerSupport response) {


        // The device language selects which tips URL GlobalUtils builds for the server.
        String lang = Locale.getDefault().getLanguage();

        CustomTabsIntent intentChromeTab = new CustomTabsIntent.Builder()
                .build();

        Uri encryptedUri = Uri.parse(GlobalUtils.getTipsUrl(server,lang));
        Bundle headersBundle = new Bundle();
        // Only the security-key header from the response is forwarded. When the response has no
        // such header, the bundle goes out empty.
        if (response != null && response.getHeader() != null && response.getHeader().containsKey("picomto-security-key")){
            headersBundle.putString("picomto-security-key", response.getHeader().get("picomto-security-key"));
        }

        // Browser.EXTRA_HEADERS asks the browser to send these headers with the page request.
        intentChromeTab.intent.putExtra(Browser.EXTRA_HEADERS, headersBundle);

        // The tab opens only when the URL has a non-empty path. For example, a URL with only a
        // scheme and host is skipped, but the activity still finishes.
        if (encryptedUri !=null && encryptedUri.getPath() !=null && encryptedUri.getPath().length()>0) {
            intentChromeTab.launchUrl(this, encryptedUri);
        }

        // Finishes in every case, so the activity lasts only until the first result it handles.
        finish();
    }
}
