package com.elvovik.peoplbrain.editor.libraries.howto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.progress.ProgressActivity;
import com.elvovik.peoplbrain.model.HowTo;

/**
 * Descripcion en palabras:
 * Actividad que recarga el Objeto HowTo en su version editable.
 * <p>
 * Descripcion técnica:
 * Actividad de progreso que solicita el HowTo al servicio y actualiza sus permisos o el objeto
 * completo, segun el tipo de informacion solicitado. Ya que requiere llamar al servicio web, muestra un
 * progreso relativo a la carga.
 *
 * @see ProgressActivity
 */
public class ReloadHowto extends ProgressActivity {

    /**
     * Llave para obtener el objeto HowTo.
     */
    public static final String EXTRA_HOWTO = "extra.howto";

    /**
     * Llave para obtener el valor del informationType [{@link #PERMISSIONS} o {@link #ALL}].
     */
    public static final String EXTRA_INFORMATION_TYPE = "extra.information.type";

    /**
     * Código con el cual se lanzara esta actividad.
     */
    public static final int REQUEST_CODE_RELOAD_HOWTO = 877;

    /**
     * Objeto HowTo que sera recargado.
     */
    private HowTo howTo;

    /**
     * Tipo de información que se actualizará en el objeto "howTo" [{@link #PERMISSIONS} || {@link #ALL}].
     */
    private String informationType;

    /**
     * Indica que se reemplaza el objeto HowTo completo.
     */
    public static final String ALL = "all";
    /**
     * Indica que solo se actualizan los permisos del objeto HowTo.
     */
    public static final String PERMISSIONS = "permissions";
    /**
     * Identificador de instancia llamado "save.instance.howto.id".
     */
    public static final String SAVE_INSTANCE_HOWTO = "save.instance.howto.id";
    /**
     * Identificador de instancia llamado "save.instance.information.type".
     */
    public static final String SAVE_INSTANCE_INFORMATION_TYPE = "save.instance.information.type";

    /**
     * This always asks the service for the editable version, by the id of howTo, so howTo must be
     * set before this runs.
     */
    @Override
    public void callService(Context context) {
        Intent intent = new Intent(this, HowtoIntentService.class);
        intent.putExtra("extra.howto.action", "action.get");
        intent.putExtra("extra.howto.id", howTo.getId());
        intent.putExtra("extra.howto.editable", true);
        startService(intent);
    }

    @Override
    public void configureTexts() {
        setProgressMessageString(getString(R.string.peoplbrain_share_edit_reload_how_to));
        getProgressBar().setIndeterminate(true);
    }

    @Override
    public IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION.HOWTO.GET");
        return filter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so howTo and informationType are already set
        // for anything the parent runs during its own creation.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                if (getIntent().hasExtra(EXTRA_HOWTO)) {
                    howTo = (HowTo) getIntent().getSerializableExtra(EXTRA_HOWTO);
                }
                if (getIntent().hasExtra(EXTRA_INFORMATION_TYPE)) {
                    informationType = getIntent().getStringExtra(EXTRA_INFORMATION_TYPE);
                }
            }
        } else {
            if (savedInstanceState.containsKey(SAVE_INSTANCE_HOWTO)) {
                howTo = (HowTo) savedInstanceState.getSerializable(SAVE_INSTANCE_HOWTO);
            }
            if (savedInstanceState.containsKey(SAVE_INSTANCE_INFORMATION_TYPE)) {
                informationType = savedInstanceState.getString(SAVE_INSTANCE_INFORMATION_TYPE);
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onReceiveParent(Context context, Intent intent) {
        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals("ACTION.HOWTO.GET")) {
                if (intent.getExtras() != null && intent.getExtras().containsKey("HowtoIntentService.Extra.object")) {
                    PeoplbrainCollection peoplbrainCollection = (PeoplbrainCollection) intent.getExtras().getSerializable("HowtoIntentService.Extra.object");
                    if (peoplbrainCollection != null && peoplbrainCollection.getResult() != null && peoplbrainCollection.getResult().size() > 0) {
                        HowTo newHowTo = (HowTo) peoplbrainCollection.getResult().get(0);
                        if (newHowTo != null) {
                            // A result with a different id leaves howTo unchanged, but the
                            // activity still finishes with RESULT_OK and the old object.
                            if (howTo.getId().equals(newHowTo.getId())) {
                                // PERMISSIONS copies only the verifiable, publishable and editable
                                // flags onto the existing object and keeps its other fields. ALL
                                // replaces the object. Any other value returns it unchanged.
                                if (informationType.equals(PERMISSIONS)) {
                                    howTo.setVerifiable(newHowTo.getVerifiable());
                                    howTo.setPublishable(newHowTo.getPublishable());
                                    howTo.setEditable(newHowTo.getEditable());
                                } else if (informationType.equals(ALL)) {
                                    howTo = newHowTo;
                                }
                            }
                            Intent intentResult = new Intent();
                            // The result key is "howto", which differs from the input key
                            // EXTRA_HOWTO ("extra.howto").
                            intentResult.putExtra("howto", howTo);
                            setResult(Activity.RESULT_OK, intentResult);
                            finish();
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the current howTo, so after recreation the request is made for the same id, and
        // any update already applied is kept.
        outState.putSerializable(SAVE_INSTANCE_HOWTO, howTo);
        outState.putString(SAVE_INSTANCE_INFORMATION_TYPE, informationType);
        super.onSaveInstanceState(outState);
    }
}
