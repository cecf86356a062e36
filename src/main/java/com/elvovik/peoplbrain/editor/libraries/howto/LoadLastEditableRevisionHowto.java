package com.elvovik.peoplbrain.editor.libraries.howto;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.LockObject;
import com.elvovik.peoplbrain.offline.UtilsOffline;

/**
 * Descripcion en palabras:
 * Actividad que carga la version mas reciente del HowTo; para lograrlo, se lanza
 * el servicio correspondiente para realizar la peticion.
 * <p>
 * Descripcion tecnica:
 * Actividad con aspecto de dialogo que informa que se esta cargando la version mas
 * reciente. Tiene una interfaz de carga y una interfaz de contenido con botones para
 * reintentar o cancelar cuando no hay conexion.
 * <p>
 * Esta clase es similar a ReloadHowto debido a que es usada para lo mismo.
 *
 * @see ReloadHowto
 */
public class LoadLastEditableRevisionHowto extends Activity implements View.OnClickListener {

    /**
     * Llave para obtener el objeto HowTo actual.
     */
    public static final String EXTRA_HOWTO = "howto";

    /**
     * Llave para obtener la version del HowTo {@link Long}.
     */
    public static final String EXTRA_VERSION = "version";

    /**
     * Llave del objeto HowTo completo en el intent de resultado.
     */
    public static final String EXTRA_RESULT_HOWTO = "result_howto";

    /**
     * Llave del objeto LockObject en el intent de resultado.
     */
    public static final String EXTRA_RESULT_LOCK_OBJECT = "result_lock_object";

    /**
     * Formato de resultado que devuelve solo el LockObject.
     */
    public static final String EXTRA_LOCK_OBJECT = "lock_object";

    /**
     * Formato de resultado que devuelve el HowTo completo.
     */
    public static final String EXTRA_FULL_OBJECT = "full_object";

    /**
     * Llave para obtener el formato del intent de resultado. Solo intercambia [{@link #EXTRA_LOCK_OBJECT} o {@link #EXTRA_FULL_OBJECT}].
     */
    public static final String EXTRA_RESULT_FORMAT = "result_format";

    /**
     * Codigo con el cual se lanzara esta actividad.
     */
    public static final int REQUEST_CODE_LAST_REVISION = 876;

    /**
     * Objeto HowTo actual; sus permisos determinan que version se solicita.
     */
    private HowTo howTo;

    /**
     * Version del {@link #howTo} (EXTRA_VERSION).
     */
    private Long version;

    /**
     * Formato del Intent de resultado. Solo intercambia [{@link #EXTRA_LOCK_OBJECT} o {@link #EXTRA_FULL_OBJECT}].
     */
    private String resultFormat;

    /**
     * Titulo utilizado cuando muestra barra de progreso.
     */
    private String progressTitle = null;

    /**
     * Mensaje utilizado cuando muestra barra de progreso.
     */
    private String progressText = null;

    /**
     * Titulo utilizado cuando existen mensajes.
     */
    private String titleText = null;

    /**
     * Mensaje general cuando existen mensajes.
     */
    private String messageText = null;

    /**
     * Texto del boton positivo.
     */
    private String positiveText = null;

    /**
     * Texto del boton negativo.
     */
    private String negativeText = null;

    /**
     * bindViews takes these from findViewById, so each one may be null; every show method checks a
     * view before using it.
     */
    private TextView titleView;
    private TextView messageView;
    private ProgressBar progressBar;
    private Button positiveButton;
    private Button negativeButton;
    /**
     * Created in onCreate and registered with LocalBroadcastManager until onDestroy, so service
     * results reach this activity only while it exists.
     */
    private CustomBroadcastReceiver receiver;

    /**
     * Indica si ya se lanzo el servicio.
     */
    public boolean taskRunned = false;

    /**
     * Registra el receptor de mensajes broadcast.
     */
    private void registerReceiver() {
        // The null check makes this a no-op if it runs before onCreate creates the receiver.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, createIntentFilter());
        }
    }

    /**
     * Maneja la respuesta del servicio, devuelve el resultado en el formato
     * {@link #resultFormat} y termina la actividad.
     *
     * @param context Contexto de la aplicacion.
     * @param intent  Intent que contiene la respuesta del servicio.
     */
    private void handleHowtoResult(Context context, Intent intent) {
        // Only "ACTION.HOWTO.GET" broadcasts that carry a non-empty PeoplbrainCollection are
        // handled. Any other message is ignored, and the dialog keeps whatever state it is
        // showing.
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals("ACTION.HOWTO.GET")) {
                if (intent.getExtras() != null && intent.getExtras().containsKey("HowtoIntentService.Extra.object")) {
                    PeoplbrainCollection peoplbrainCollection = (PeoplbrainCollection) intent.getExtras().getSerializable("HowtoIntentService.Extra.object");
                    if (peoplbrainCollection != null && peoplbrainCollection.getResult() != null && peoplbrainCollection.getResult().size() > 0) {
                        // Only the first element of the result is used; any further elements are
                        // dropped.
                        HowTo howTo = (HowTo) peoplbrainCollection.getResult().get(0);
                        if (howTo != null) {
                            Intent intentResult = new Intent();
                            // Any format other than EXTRA_FULL_OBJECT, including an unknown
                            // string, returns only the lock data.
                            if (resultFormat.equals(EXTRA_FULL_OBJECT)) {
                                intentResult.putExtra(LoadLastEditableRevisionHowto.EXTRA_RESULT_HOWTO, howTo);
                            } else {
                                // The LockObject carries the lock expiry and lock user of the
                                // loaded HowTo, not the whole object.
                                intentResult.putExtra(LoadLastEditableRevisionHowto.EXTRA_RESULT_LOCK_OBJECT, new LockObject(howTo.getLockExpires(), howTo.getLockUser()));
                            }
                            // This is the only place that returns RESULT_OK. The cancel button
                            // returns RESULT_CANCELED with no data.
                            setResult(Activity.RESULT_OK, intentResult);
                            finish();
                        }
                    }
                }
            }
        }
    }

    /**
     * Establece el mensaje de progreso.
     *
     * @param progressText Mensaje de progreso
     */
    private void setProgressText(String progressText) {
        this.progressText = progressText;
    }

    /**
     * Crea el IntentFilter para el filtrado de mensajes broadcast.
     *
     * @return IntentFilter para el registro de mensajes broadcast.
     */
    private IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        // This must match the action string checked in handleHowtoResult, or results never reach
        // the handler.
        filter.addAction("ACTION.HOWTO.GET");
        return filter;
    }

    /**
     * Establece el titulo generico para el mensaje.
     *
     * @param titleText Titulo generico para el mensage.
     */
    private void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    /**
     * Desregista el receptor de mensajes broadcast.
     */
    private void unregisterReceiver() {
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
    }

    /**
     * Establece el mensaje generico a mostrar.
     *
     * @param messageText Mensaje generico a mostrar.
     */
    private void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    /**
     * Enlaza las vistas.
     */
    private void bindViews() {
        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        positiveButton = (Button) findViewById(R.id.button_positive);
        negativeButton = (Button) findViewById(R.id.button_negative);
    }

    /**
     * Establece el mensaje para el boton positivo.
     *
     * @param positiveText Mensaje para el boton positivo.
     */
    private void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    /**
     * Carga los textos; el mensaje de progreso depende del formato del resultado.
     */
    private void loadTexts() {
        // The lock format shows a lock-detection message while loading, and every other format
        // shows the last-revision message. Title, message and button texts are the same for both
        // formats.
        if (resultFormat.equals(EXTRA_LOCK_OBJECT)) {
            setProgressText(getString(R.string.picomto_lock_detect_lock_user));
        } else {
            setProgressText(getString(R.string.peoplbrain_editor_loading_last_revision));
        }
        setTitleText(getString(R.string.picomto_editor_title_loading_last_version));
        setMessageText(getString(R.string.picomto_editor_message_loading_last_version));
        setPositiveText(getString(R.string.picomto_editor_positive_button_loading_last_version));
        setNegativeText(getString(R.string.picomto_editor_negative_button_loading_last_version));
    }

    /**
     * Establece el mensajes para el boton negativo.
     *
     * @param negativeText Mensaje para el boton negativo.
     */
    private void setNegativeText(String negativeText) {
        this.negativeText = negativeText;
    }

    /**
     * Muestra el estado de carga del alert.
     */
    private void showLoadingState() {
        // Prepara la interfaz de "progressBar"
        if (titleView != null) {
            // Views whose text is null are set to GONE, not shown empty. progressTitle stays null
            // unless setProgressTitle is called, so by default the loading state has no title.
            if (getProgressTitle() != null) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(getProgressTitle());
            } else {
                titleView.setVisibility(View.GONE);
            }
        }
        if (messageView != null) {
            if (getProgressText() != null) {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(getProgressText());
            } else {
                messageView.setVisibility(View.GONE);
            }
        }
        // Retry and cancel are hidden while a request is pending.
        if (positiveButton != null) {
            positiveButton.setVisibility(View.GONE);
        }
        if (negativeButton != null) {
            negativeButton.setVisibility(View.GONE);
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
        }
    }

    /**
     * Muestra el estado de contenido del alert, con sus botones.
     */
    private void showContentState() {
        // Prepara la interfaz de "contentStateView"
        if (titleView != null) {
            // The content state is shown when there is no connection, using the texts set in
            // loadTexts.
            if (getTitleText() != null) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(getTitleText());
            } else {
                titleView.setVisibility(View.GONE);
            }
        }
        if (messageView != null) {
            if (getMessageText() != null) {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(getMessageText());
            } else {
                messageView.setVisibility(View.GONE);
            }
        }
        if (positiveButton != null) {
            if (getPositiveText() != null) {
                positiveButton.setText(getPositiveText());
                positiveButton.setVisibility(View.VISIBLE);
                // The listener is attached only to a visible button, and onClick tells the buttons
                // apart by reference.
                positiveButton.setOnClickListener(this);
            } else {
                positiveButton.setVisibility(View.GONE);
            }
        }
        if (negativeButton != null) {
            if (getPositiveText() != null) {
                negativeButton.setText(getNegativeText());
                negativeButton.setVisibility(View.VISIBLE);
                negativeButton.setOnClickListener(this);
            } else {
                negativeButton.setVisibility(View.GONE);
            }
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Obtiene el titulo mostrado en el progressBar.
     *
     * @return Titulo de progressBar.
     */
    private String getProgressTitle() {
        return progressTitle;
    }

    /**
     * Obtiene el texto de progreso mostrado en el progressBar.
     *
     * @return Texto de progreso mostrado en el progressBar.
     */
    private String getProgressText() {
        return progressText;
    }

    /**
     * Obtiene el titulo para el mensaje generico.
     *
     * @return Titulo para el mensaje generico.
     */
    private String getTitleText() {
        return titleText;
    }

    /**
     * Obtiene el mensaje generico.
     *
     * @return Mensaje generico.
     */
    private String getMessageText() {
        return messageText;
    }

    /**
     * Obtiene el mensaje del boton positivo.
     *
     * @return Mensaje del boton positivo.
     */
    private String getPositiveText() {
        return positiveText;
    }

    /**
     * Obtiene el mensaje del boton negativo.
     *
     * @return Mensaje del boton negativo.
     */
    private String getNegativeText() {
        return negativeText;
    }

    /**
     * Lanza el servicio Howto.
     */
    public void callService() {
        Intent intent = new Intent(this, HowtoIntentService.class);
        intent.putExtra("extra.howto.action", "action.get");
        // The id sent to the service is the requested version, not the id of howTo.
        intent.putExtra("extra.howto.id", version);

        // Precedence: editable or TRAINING status asks for the editable revision. Otherwise
        // publishable asks for PUBLISHED, and otherwise verifiable asks for VERIFIED. If howTo is
        // null or has none of these, no filter extra is sent.
        if (howTo != null && (howTo.isEditable() || howTo.getPublicationStatus().equals(HowTo.PublicationType.TRAINING.getValue()))) {
            intent.putExtra("extra.howto.editable", true);
        } else if (howTo != null && howTo.isPublishable()) {
            intent.putExtra("extra.howto.status", HowTo.PublicationType.PUBLISHED.getValue());
        } else if (howTo != null && howTo.isVerifiable()) {
            intent.putExtra("extra.howto.status", HowTo.PublicationType.VERIFIED.getValue());
        }


        startService(intent);
        // Set after starting the service and saved in onSaveInstanceState, so a recreated activity
        // shows the loading state instead of sending a second request.
        taskRunned = true;
    }

    /**
     * Obtiene el HowTo actual (instancia).
     *
     * @return HowTo actual.
     */
    public HowTo getCurrentHowto() {
        return howTo;
    }

    /**
     * Obtiene el formato del resultado.
     *
     * @return Formato del resultado [{@link #EXTRA_LOCK_OBJECT} || {@link #EXTRA_FULL_OBJECT}].
     */
    public String getResultFormat() {
        return resultFormat;
    }

    /**
     * Obtiene la version del HowTo.
     *
     * @return {@link Long} que representa a la version del objeto HowTo.
     */
    public Long getVersion() {
        return version;
    }

    @Override
    public void onClick(View v) {
        if (v == positiveButton) {
            // An offline tap does nothing, and the content state stays as it is.
            if (UtilsOffline.isOnline(this)) {
                callService();
                showLoadingState();
            }
        } else if (v == negativeButton) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.peoplbrain_alert_and_progress_dialog);

        // A touch outside the dialog does not close it, so the activity finishes through a result
        // or the cancel button.
        setFinishOnTouchOutside(false);

        bindViews();
        // A fresh start reads the launch extras. A recreation reads the saved keys, which
        // onSaveInstanceState writes only for non-null values, so absent keys leave the fields
        // null.
        if (savedInstanceState == null) {
            if (getIntent().getExtras() != null) {
                if (getIntent().hasExtra(EXTRA_HOWTO)) {
                    howTo = (HowTo) getIntent().getSerializableExtra(EXTRA_HOWTO);
                }
                if (getIntent().hasExtra(EXTRA_VERSION)) {
                    // Because of the hasExtra check, the 0 default applies only when the extra
                    // exists but does not hold a long.
                    version = getIntent().getLongExtra(EXTRA_VERSION, 0L);
                }
                if (getIntent().hasExtra(EXTRA_RESULT_FORMAT)) {
                    resultFormat = getIntent().getStringExtra(EXTRA_RESULT_FORMAT);
                }
            }
        } else {
            if (savedInstanceState.containsKey("save.instance.howto")) {
                howTo = (HowTo) savedInstanceState.getSerializable("save.instance.howto");
            }
            if (savedInstanceState.containsKey("save.instance.version")) {
                version = savedInstanceState.getLong("save.instance.version");
            }
            if (savedInstanceState.containsKey("save.instance.result_format")) {
                resultFormat = savedInstanceState.getString("save.instance.result_format");
            }
        }

        // loadTexts branches on resultFormat, so it must run after resultFormat has been read from
        // the intent or the saved state.
        loadTexts();

        // The receiver is registered before callService can run, so a result broadcast sent soon
        // after the request is not missed.
        receiver = new CustomBroadcastReceiver();

        registerReceiver();

        // "state" holds taskRunned as written by onSaveInstanceState.
        if (savedInstanceState != null && savedInstanceState.containsKey("state")) {
            taskRunned = savedInstanceState.getBoolean("state");
        }
        if (savedInstanceState == null) {
            if (UtilsOffline.isOnline(this)) {
                callService();
                showLoadingState();
            } else {
                showContentState();
            }
        } else {
            // A request started before recreation is not sent again; the loading state waits for
            // its broadcast.
            if (taskRunned) {
                showLoadingState();
            } else {
                if (UtilsOffline.isOnline(this)) {
                    callService();
                    showLoadingState();
                } else {
                    showContentState();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; a result broadcast after this point is not
        // handled.
        unregisterReceiver();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // version is unboxed by putLong, so it is written only when non-null. The other fields are
        // also skipped when null, and onCreate then leaves them null.
        outState.putBoolean("state", taskRunned);
        if (howTo != null) {
            outState.putSerializable("save.instance.howto", howTo);
        }
        if (version != null) {
            outState.putLong("save.instance.version", version);
        }
        if (resultFormat != null) {
            outState.putString("save.instance.result_format", resultFormat);
        }
    }

    /**
     * Establece el objeto HowTo (instancia).
     *
     * @param howTo Objeto HowTo (instancia).
     */
    public void setCurrentHowto(HowTo howTo) {
        this.howTo = howTo;
    }

    /**
     * Establece el titulo de progreso.
     *
     * @param progressMessageString Titulo de progreso.
     */
    public void setProgressTitle(String progressMessageString) {
        this.progressTitle = progressMessageString;
    }

    /**
     * Establece el formato del resultado.
     *
     * @param resultFormat Formato del resultado [{@link #EXTRA_LOCK_OBJECT} || {@link #EXTRA_FULL_OBJECT}].
     */
    public void setResultFormat(String resultFormat) {
        this.resultFormat = resultFormat;
    }

    /**
     * Establece la version del HowTo.
     *
     * @param version {@link Long} que representa a la version del objeto HowTo.
     */
    public void setVersion(Long version) {
        this.version = version;
    }

    /**
     * Receptor de los mensajes broadcast.
     */
    public class CustomBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            handleHowtoResult(context, intent);
        }
    }
}
