/*
 * Hosts a guided-procedure player in one container view. It moves between the author, inputs,
 * player, result, pause and stop screens by adding, replacing or removing tagged child fragments,
 * and currentState records which screen is active. initialize() takes a how-to once the view
 * exists, picks the starting state, attaches Statistics and shows the matching screen.
 * onActivityResultDefault routes forwarded activity results by request code to the upload and
 * form-update methods of the player view. A java.util.Timer recomputes the running and pause
 * chronometers on the UI thread, and state changes and chronometer values are broadcast to the
 * registered PeoplbrainPlayerEventListener list.
 */
package com.elvovik.peoplbrain.player;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.ManufacturingOrder;
import com.elvovik.peoplbrain.model.ManufacturingOrderCycleGroup;
import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.model.Path;
import com.elvovik.peoplbrain.model.PreviewForm;
import com.elvovik.peoplbrain.model.PreviewFormItem;
import com.elvovik.peoplbrain.model.Response;
import com.elvovik.peoplbrain.model.Server;
import com.elvovik.peoplbrain.model.WorkflowCycle;
import com.elvovik.peoplbrain.offline.SyncOffline;
import com.elvovik.peoplbrain.offline.UtilsOffline;
import com.elvovik.peoplbrain.offline.sql.OfflineDatabase;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.event.PeoplbrainPlayerEvent;
import com.elvovik.peoplbrain.player.libraries.event.PeoplbrainPlayerEventListener;
import com.elvovik.peoplbrain.player.libraries.fragments.author.PicomtoAuthorPageFragment;
import com.elvovik.peoplbrain.player.libraries.fragments.inputs.PicomtoInputsPageFragment;
import com.elvovik.peoplbrain.player.libraries.fragments.pause.PicomtoPausePageFragment;
import com.elvovik.peoplbrain.player.libraries.fragments.player.PicomtoPlayerPageFragment;
import com.elvovik.peoplbrain.player.libraries.fragments.result.PicomtoResultPageFragment;
import com.elvovik.peoplbrain.player.libraries.guide.page.PageFragment;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.activity.DatacaptureActivity;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.activity.FileActivity;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.activity.SignatureActivity;
import com.elvovik.peoplbrain.player.libraries.guide.page.layouts.FormPageView;
import com.elvovik.peoplbrain.player.libraries.guide.page.layouts.InnerPlayerPageView;
import com.elvovik.peoplbrain.player.libraries.interfaces.PicomtoDatacapturePlayerListener;
import com.elvovik.peoplbrain.player.libraries.stats.Statistics;
import com.elvovik.peoplbrain.player.libraries.upload.UploadActivity;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.player.libraries.user.SecondaryPassword;
import com.elvovik.peoplbrain.player.libraries.utils.FileUploaderUtils;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.elvovik.peoplbrain.player.libraries.utils.PeoplbrainCustomTab;
import com.elvovik.picker.model.MediaItem;

import java.io.File;
import java.io.Serializable;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements PicomtoDatacapturePlayerListener so form and upload views can hand results back
 * through onInputChanged, onFileUpload and onMediaUpload. All three delegate to the
 * PeoplbrainPlayerView of the player page and do nothing while that page is absent.
 */
public class PicomtoPlayerFragment extends Fragment implements PicomtoDatacapturePlayerListener {

    /**
     * Constantes du player
     */
        public static final String SAVE_INSTANCE_CURRENT_PAGE = "SAVE_INSTANCE_CURRENT_PAGE";
        public static final String SAVE_INSTANCE_PLAYER_STATE = "SAVE_INSTANCE_PLAYER_STATE";
    /**
     * Screen states kept in currentState, where 0 means no screen has been chosen yet. initialize
     * picks a start state only in that case, so a state restored from saved instance state is kept
     * and its screen is shown again.
     */
    public  static final int STATE_AUTHOR_PAGE = 1 ;
    public  static  final int STATE_INPUT_PAGE = 2 ;
    public  static final int STATE_PLAYER_PAGE = 3 ;
    public  static final int STATE_RESULT_PAGE = 4 ;
    public  static final int STATE_PAUSE_PAGE = 5 ;
    public  static final int STATE_STOP_PAGE = 6 ;

    public static final int ANNOTATION_EVENTS_NONE = 0;
    public static final int ANNOTATION_EVENTS_ALL = 7;

    /**
     * Variables du player
     */
    // les pages de l'howto
    private HowTo howTo ;
    /**
     * initialize and updateHowtoAndRefresh copy this path onto the how-to as its current path, and
     * getPages returns the pages of that path. A path set after initialize therefore takes effect
     * only at the next updateHowtoAndRefresh or reset.
     */
    private Path path ;
    /**
     * Starts at -1 and is overwritten only by setCurrentPageIndex, which onViewCreated calls with
     * the pager index that onSaveInstanceState stored.
     */
    private Integer currentPageIndex = -1 ;
    private PicomtoPlayerLayout layout ;
    /**
     * Every notify and listener method walks this list in order. setEventListener inserts at the
     * front while addEventListener appends, so the Statistics instance attached by initialize is
     * notified before listeners appended with addEventListener.
     */
    private final ArrayList<PeoplbrainPlayerEventListener> eventListeners = new ArrayList<PeoplbrainPlayerEventListener>() ;
    private Integer currentState = 0 ;
    /**
     * When true and no state has been chosen yet, initialize opens the author page first;
     * optionPlayerOnly still overrides it to the player page.
     */
    private boolean optionAuthorPage = true ;
    /**
     * Survives recreation through the options bundle; this class only stores it and returns it.
     */
    private String lastPageVisited = null ;
    private boolean optionIsShareable = true ;
    private boolean optionIsEmbed = true ;
    private boolean optionIsAutoStart = false ;
    private boolean optionDisplayTimer = true ;
    private boolean optionDisplayNavbar = true ;
    private boolean optionWorkflow = true ;
    private boolean optionOffline = true ;
    private boolean optionSimulation = false ;
    private boolean optionPlayerOnly = false ;
    private boolean optionOperatorView = false ;
    private boolean optionOperatorPlayerOnly = false ;
    private boolean optionUsePaths = false ;
    /**
     * Saved and restored with the other display options. Changing it through its setter refreshes
     * the player view once that view is inited.
     */
    private int optionAnnotationEvents = PeoplbrainPlayerView.ANNOTATION_EVENTS_PAGE;
    private boolean optionIncludeInnerPlayer = true ;
    /**
     * When set, getPeriodTimer lengthens the chronometer refresh period from 15000 ms to 60000 ms.
     */
    private boolean optionWorkOnGlass = false ;
    /**
     * Statistics and offline sync read the user from this session and require a user id above 0.
     * The one-argument setOptionWorkflow resets it to null.
     */
    private PeoplbrainUserSession userSession = null ;
    /**
     * Latest known workflow cycle. Its token seeds a new statistics session, and WorkflowReceiver
     * replaces it only with a cycle whose updatedAt timestamp is strictly later.
     */
    private WorkflowCycle resultPage = null;
    private Server server ;
    private String currentLanguage ;
    private boolean finished = false;
    /**
     * While this is false, onClickPlayAuthorPage stays on the author page and reports the lost
     * connectivity to listeners instead of starting the run.
     */
    private boolean connected = true ;
    private String youtubeKey;
    private Statistics statistics ;
    /**
     * Saved Statistics session, taken from instance state or from the previous Statistics during
     * re-initialization. When present, initialize restores it instead of opening a new session.
     */
    private Bundle statisticsBundle ;
    /**
     * Drives the last-cycle flag passed to the result page and the global difference chronometer;
     * without an order, both are skipped.
     */
    private ManufacturingOrder manufacturingOrder = null ;
    private Timer timer = null;
    /**
     * Chronometer model in ms. pastRunningTime and pastPauseTime hold closed intervals, and the
     * two deltas hold the open interval as measured at the last tick. spentTime and totalPauseTime
     * are the values sent to listeners and are only ever raised.
     */
    private long globalDifferenceTime = 0 ;
    private long discrepanciesTime = 0 ;
    private long spentTime = 0 ;
    private long totalPauseTime = 0 ;
    private long runningTimeDelta = 0 ;
    private long pauseTimeDelta = 0 ;
    private long pastRunningTime = 0 ;
    private long pastPauseTime = 0 ;

    /**
     * Start of the open running or pause interval in epoch ms. The value is -1 before first use
     * and 0 once the interval is closed; the refresh methods add an open interval only while the
     * value is above 0.
     */
    private long runStartTime = -1 ;
    private long pauseStartTime = -1 ;

    // cache du résultat de containsRequiresPass
    private Boolean requiresPassCache = null ;

    // Resume a workflow
    private WorkflowReceiver workflowReceiver ;
    /**
     * Cycle being resumed. Its stored duration and pause duration are the base of both
     * chronometers, and closed intervals are added to it instead of to the past fields. initialize
     * writes its form answers back into the pages.
     */
    private WorkflowCycle resumedCycle ;

    /**
     * return un PicomtoPlayerFragment
     */
    public static PicomtoPlayerFragment newInstance() {
        // Creates the fragment with no arguments; the how-to, options and sessions are supplied
        // later through setters and initialize.
        PicomtoPlayerFragment fa = new PicomtoPlayerFragment() ;
        return fa ;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver is created before registration because registerUploadReceiver skips
        // registration when the receiver is null; onDestroy unregisters it.
        workflowReceiver = new WorkflowReceiver() ;
        registerUploadReceiver() ;
    }

    /**
     * Routes an activity result by request code. It does not override Fragment.onActivityResult,
     * so results arrive only when a caller forwards them, and getRequestCodes lists the codes it
     * branches on. Most branches re-resolve the page element by reference in the current how-to
     * and end in onMediaUpload or onFileUpload, returning early when an expected extra or element
     * is missing.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onActivityResultDefault(int requestCode, int resultCode, Intent data) {

        // A page showing an InnerPlayerPageView hosts its own player fragment. That fragment is
        // handed the same result first, and this fragment then still runs its own branch for the
        // same code.
        if( getPicomtoPlayerPageFragment() != null && getPicomtoPlayerPageFragment().getPeoplbrainView() != null && getPicomtoPlayerPageFragment().getCurrentPage() != null ) {

            PageFragment pageFragmentByPage = getPicomtoPlayerPageFragment().getPeoplbrainView().getPageFragmentByPage(getPicomtoPlayerPageFragment().getCurrentPage());

            if( pageFragmentByPage != null && pageFragmentByPage.getView() != null && pageFragmentByPage.getView() instanceof InnerPlayerPageView && ((InnerPlayerPageView) pageFragmentByPage.getView()).getPicomtoPlayerFragment() != null ) {

                ((InnerPlayerPageView) pageFragmentByPage.getView()).getPicomtoPlayerFragment().onActivityResultDefault(requestCode, resultCode, data);
            }
        }

        // onInputChanged needs both the page position extra and the page element extra; when
        // either is missing, the result is dropped there.
        if( requestCode == DatacaptureActivity.REQUEST_CODE_DATACAPTURE_ACTIVITY ) {

            // Une réponse a été donnée à un formulaire
            if( resultCode == Activity.RESULT_OK && data != null ) {

                getPlayerFragment().onInputChanged(data) ;
            }

        } else if( requestCode == FileActivity.REQUEST_CODE_FILE_ACTIVITY ) {

            if( resultCode == Activity.RESULT_OK && data != null ) {

                if( data == null || !data.hasExtra("peoplbrain.player.datacapture.activity.extra.page.element") ) {
                    return ;
                }

                // The element carried by the intent is used only for its reference.
                // getPageElementByRef fetches the element held by the current how-to, so the
                // upload updates the page that is actually shown.
                PageElement element = (PageElement) data.getSerializableExtra("peoplbrain.player.datacapture.activity.extra.page.element") ;
                if( element == null || ! (element.getPreview() instanceof PreviewForm )) {
                    return ;
                }

                PreviewForm preview = (PreviewForm) element.getPreview();

                onFileUpload(PeoplbrainPlayerView.getPageElementByRef(getHowTo(), element.getReference()), preview.getFile());
            }

        } else if( requestCode == SignatureActivity.REQUEST_CODE_SIGNATURE_ACTIVITY || requestCode == 1215 ) {

            // Signature results and request code 1215 are handled exactly like the file branch
            // above: the file stored in the element's PreviewForm is uploaded.
            if( resultCode == Activity.RESULT_OK && data != null ) {

                if( data == null || !data.hasExtra("peoplbrain.player.datacapture.activity.extra.page.element") ) {
                    return ;
                }

                PageElement element = (PageElement) data.getSerializableExtra("peoplbrain.player.datacapture.activity.extra.page.element") ;
                if( element == null || ! (element.getPreview() instanceof PreviewForm )) {
                    return ;
                }

                PreviewForm form = (PreviewForm) element.getPreview() ;
                onFileUpload(PeoplbrainPlayerView.getPageElementByRef(getHowTo(), element.getReference()), form.getFile());

            }

        } else if( requestCode == 121 ) {

            // signature
            if( resultCode == Activity.RESULT_OK && data != null ) {

                // The signature file and its page element come back in separate extras, with the
                // element nested in a Bundle. The upload runs only when the file has a path and
                // the element is found again by reference; it is sent as a one-entry path list.
                MediaItem file = (MediaItem) data.getSerializableExtra("peoplbrain.signature.file");
                PageElement pageElementSignature = null ;

                if (data.getExtras() != null && data.hasExtra("peoplbrain.signature.result.bundle")) {
                    pageElementSignature = (PageElement) ((Bundle) data.getParcelableExtra("peoplbrain.signature.result.bundle")).getSerializable("peoplbrain.signature.page.element");
                    if (pageElementSignature != null) {
                        pageElementSignature = PeoplbrainPlayerView.getPageElementByRef(getHowTo(), pageElementSignature.getReference());
                    }
                }

                if( file != null && file.getPath() != null && pageElementSignature != null ) {

                    ArrayList<String> paths = new ArrayList<>();
                    paths.add(file.getPath());

                    if( getPlayerFragment() != null ) {

                        getPlayerFragment().onMediaUpload(pageElementSignature, paths);
                    }
                }
            }

        } else if( requestCode == 8758 ) {

            if( resultCode == Activity.RESULT_OK && data != null ) {

                // Without the selection extra the result is dropped. However, once the element is
                // found, a null or empty selection list still reaches onMediaUpload as an empty
                // path list.
                if( !data.hasExtra("com.elvovik.peoplbrain.editor.media.list.selected") ) {
                    return ;
                }

                PageElement pageElement = null ;

                if (data.getExtras() != null && data.hasExtra("com.elvovik.peoplbrain.editor.media.bundle")) {

                    pageElement = (PageElement) ((Bundle) data.getParcelableExtra("com.elvovik.peoplbrain.editor.media.bundle")).getSerializable("page.element");
                    if (pageElement != null) {
                        pageElement = PeoplbrainPlayerView.getPageElementByRef(getHowTo(), pageElement.getReference());
                    }

                }

                if( pageElement == null ) {
                    return ;
                }

                ArrayList<MediaItem> files = (ArrayList<MediaItem>) data.getSerializableExtra("com.elvovik.peoplbrain.editor.media.list.selected");
                ArrayList<String> paths = new ArrayList<>() ;
                if( files != null && files.size() > 0 ) {

                    for( MediaItem file : files ) {

                        paths.add(file.getPath());
                    }
                }

                if( getPlayerFragment() != null ) {

                    getPlayerFragment().onMediaUpload(pageElement, paths);
                }
            }

        } else if( requestCode == PicomtoPlayerPageFragment.REQUEST_SELECT_UPLOAD_PICTURE || requestCode == PicomtoPlayerPageFragment.REQUEST_SELECT_UPLOAD_VIDEO || requestCode == PicomtoPlayerPageFragment.REQUEST_SELECT_UPLOAD_VIDEO_OR_PICTURE ) {

            // Same handling as request code 8758, except that no selection extra is required up
            // front. A missing list yields an empty path list, and only a missing element stops
            // the upload.
            if( resultCode == Activity.RESULT_OK && data != null ) {

                PageElement pageElement = null ;

                if (data.getExtras() != null && data.hasExtra("com.elvovik.peoplbrain.editor.media.bundle")) {

                    pageElement = (PageElement) ((Bundle) data.getParcelableExtra("com.elvovik.peoplbrain.editor.media.bundle")).getSerializable("page.element");
                    if (pageElement != null) {
                        pageElement = PeoplbrainPlayerView.getPageElementByRef(getHowTo(), pageElement.getReference());
                    }
                }

                ArrayList<MediaItem> files = (ArrayList<MediaItem>) data.getSerializableExtra("com.elvovik.peoplbrain.editor.media.list.selected");
                ArrayList<String> paths = new ArrayList<>() ;
                if( files != null && files.size() > 0 ) {

                    for( MediaItem file : files ) {

                        paths.add(file.getPath());
                    }
                }

                if( pageElement == null ) {
                    return ;
                }

                if( getPlayerFragment() != null ) {

                    getPlayerFragment().onMediaUpload(pageElement, paths);
                }
            }

        } else if( requestCode == PicomtoPlayerPageFragment.REQUEST_SELECT_UPLOAD_FILE_DOCUMENT || requestCode == PicomtoPlayerPageFragment.REQUEST_SELECT_UPLOAD_FILE ) {

            // fichier local
            if( resultCode == Activity.RESULT_OK && data != null ) {

                // The chooser's own result is wrapped in the file.chooser.data extra and the
                // element in file.chooser.page.element, and both are required. FileUploaderUtils
                // turns the content URI into a filesystem path; when that path is null or the URI
                // cannot be parsed, a toast asks the user to pick another file.
                Intent dataIntent = null;
                PageElement pageElement = null ;

                if (data.getExtras() != null) {

                    if( data.hasExtra("file.chooser.data") ) {
                        dataIntent = (Intent) data.getParcelableExtra("file.chooser.data") ;
                    }

                    if (data.hasExtra("file.chooser.page.element")) {
                        pageElement = (PageElement) data.getSerializableExtra("file.chooser.page.element");
                        if (pageElement != null) {
                            pageElement = PeoplbrainPlayerView.getPageElementByRef(getHowTo(), pageElement.getReference());
                        }
                    }
                }

                if( dataIntent == null || pageElement == null ) {
                    return ;
                }

                ArrayList<String> paths = new ArrayList<>();
                try {

                    Uri uri = dataIntent.getData() ;
                    paths.add(FileUploaderUtils.getPath(getContext(), uri)) ;

                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }

                if (paths.size() > 0 && paths.get(0) != null) {

                    if( getPlayerFragment() != null ) {

                        getPlayerFragment().onMediaUpload(pageElement, paths);
                    }

                } else {
                    Toast.makeText(getContext(), getResources().getString(R.string.peoplbrain_player_select_other_file), Toast.LENGTH_LONG).show();
                }

            }

        } else if( requestCode == 8748 ) {

            if( resultCode == Activity.RESULT_OK && data != null ) {

                // A single picked media item arrives under picomto.activity.extra.item.media. The
                // result is dropped when that extra, the element bundle, the resolved element or
                // the item itself is missing.
                if( !data.hasExtra("picomto.activity.extra.item.media") ) {
                    return ;
                }

                PageElement pageElement = null ;

                if (data.getExtras() != null && data.hasExtra("com.elvovik.peoplbrain.editor.media.bundle")) {

                    pageElement = (PageElement) ((Bundle) data.getParcelableExtra("com.elvovik.peoplbrain.editor.media.bundle")).getSerializable("page.element");
                    if (pageElement != null) {
                        pageElement = PeoplbrainPlayerView.getPageElementByRef(getHowTo(), pageElement.getReference());
                    }
                }

                if( pageElement == null ) {
                    return ;
                }

                MediaItem file = (MediaItem) data.getSerializableExtra("picomto.activity.extra.item.media");
                if( file == null ) {
                    return ;
                }

                ArrayList<String> paths = new ArrayList<>();
                paths.add(file.getPath());

                if( getPlayerFragment() != null ) {

                    getPlayerFragment().onMediaUpload(pageElement, paths);
                }
            }

        } else if( requestCode == 8749 ) {

            // média choisi pour l'élément de formulaire en cours d'édition
            if( resultCode == Activity.RESULT_OK && data != null && getCurrentPageFragment() != null && getCurrentPageFragment().getPageView() != null && getCurrentPageFragment().getPageView() instanceof FormPageView && ((FormPageView) getCurrentPageFragment().getPageView()).getCurrentEditedPageElement() != null ) {

                // Unlike the other branches, the element comes from the form page currently being
                // edited rather than from the intent. The encoded path of the intent's data URI is
                // the single upload path.
                PageElement pageElement = PeoplbrainPlayerView.getPageElementByRef(getHowTo(), ((FormPageView) getCurrentPageFragment().getPageView()).getCurrentEditedPageElement().getReference());
                if( pageElement != null ) {

                    ArrayList<String> paths = new ArrayList<>();
                    paths.add(data.getData().getEncodedPath());

                    if( getPlayerFragment() != null && !paths.isEmpty() ) {

                        getPlayerFragment().onMediaUpload(pageElement, paths);
                    }
                }
            }

        } else if( requestCode == PicomtoPlayerPageFragment.REQUEST_READ_STORAGE ) {

            // The read-storage result goes on to Fragment.onActivityResult of this same fragment,
            // since getPlayerFragment returns this.
            if( getPlayerFragment() != null ) {
                getPlayerFragment().onActivityResult(requestCode, resultCode, data);
            }

        } else if( requestCode == UploadActivity.RESULT_CODE_UPLOAD_ACTIVITY ) {

            // The whole result intent is handed to the player view's onFileUploaded, but only on
            // RESULT_OK with data and while the player page exists.
            if( resultCode == Activity.RESULT_OK && data != null && getPeoplbrainView() != null ) {
                getPeoplbrainView().onFileUploaded(data);
            }

        } else if( requestCode == SecondaryPassword.REQUEST_CODE_SECONDARY_PASSWORD_EDIT_ANSWER ) {

            // On a successful secondary-password edit, the player view is told the password was
            // validated. For the form-validation code below, RESULT_OK is part of the branch
            // condition, so a cancelled result falls through with no action.
            if( resultCode == Activity.RESULT_OK && getPeoplbrainView() != null ) {
                getPeoplbrainView().validatedSecondaryPassword();
            }

        } else if( requestCode == SecondaryPassword.REQUEST_CODE_SECONDARY_PASSWORD_VALIDATE_FORM && resultCode == Activity.RESULT_OK ) {
            if( getPeoplbrainView() != null ) {
                getPeoplbrainView().validateForm();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.picomto_player_main_container, null) ;

        if( view != null ) {
            // The layout found here has the same id as the target of every add and replace
            // transaction, so all screen fragments are placed inside this container.
            layout = (PicomtoPlayerLayout) view.findViewById(R.id.picomto_player_main_container) ;
        }

        return view ;
    }

    @Override
    public void onDestroy() {

        // Lors de la fermeture du player, on détruit la vue du player
        if( getPeoplbrainView() != null ) {
            // The player view is destroyed before the fragment itself. Afterwards the upload
            // receiver is unregistered and the timer cancelled, so refreshTimers stops running.
            getPeoplbrainView().destroy() ;
        }

        super.onDestroy();

        unregisterUploadReceiver() ;

        cancelTimer();
    }

    @Override
    public void onFileUpload(PageElement pageElement, File file) {

        if( getPeoplbrainView() != null ) {

            // The player view performs the upload and receives this fragment as the listener for
            // its upload callbacks.
            getPeoplbrainView().uploadFile(pageElement, file, this) ;
        }
    }

    /**
     * onFinishCurrentCycle and onStartNewCycle only relay these events to the listeners; this
     * class keeps no cycle counter of its own for them.
     */
    public void onFinishCurrentCycle()
    {
        notifyFinishCurrentCycle() ;
    }

    public void onFinishInputsPage() {

        // The order matters. Listeners learn that the inputs were validated, the inputs screen is
        // removed, and the player screen replaces the container. Then the running chronometer
        // opens, folding any pause measured on the inputs page into pause time.
        notifyInputValidated();

        // affiche la vue player
        hideInputsPage() ;
        showPlayerPage("replace") ;

        // Comme la page des inputs a été affiché, lance le chrono
        resumeRunningTime();
    }

    @Override
    public void onInputChanged(Intent data) {

        // Updates the form preview of the page at the given position with the edited element.
        // Nothing happens while the player page is absent or either extra is missing.
        if( data != null && data.hasExtra("peoplbrain.player.datacapture.activity.extra.page.position") && data.hasExtra("peoplbrain.player.datacapture.activity.extra.page.element") && getPeoplbrainView() != null ) {

            int pagePosition = data.getIntExtra("peoplbrain.player.datacapture.activity.extra.page.position", 0) ;
            PageElement pageElement = (PageElement) data.getSerializableExtra("peoplbrain.player.datacapture.activity.extra.page.element") ;

            getPeoplbrainView().updatePagePreviewForm(pagePosition, pageElement) ;

        }
    }

    @Override
    public void onMediaUpload(PageElement pageElement, ArrayList<String> paths) {

        if( getPeoplbrainView() != null ) {

            getPeoplbrainView().onUploadFile(pageElement, paths, this) ;
        }
    }

    public void onOperatorComment() {

        listenerOnNavigationUpdate();
    }

    /**
     * next() is called whether or not the finished flag was set. When canGoToPage(false) returns
     * false, the player still advances without marking the run finished.
     */
    public void onOperatorFinish() {

        // Autorise la page de fin à s'afficher
        if( getPeoplbrainView() != null && getPeoplbrainView().canGoToPage(false) ) {
            setFinished(true);
        }

        if( getPeoplbrainView() != null ) {
            getPeoplbrainView().next();
        }
    }

    public void onOperatorLanguage() {

        // Shows a single-choice dialog of the how-to's languages, sorted by display name, with the
        // current language preselected. Display names map back to ISO codes through langFile. When
        // two codes share a display name, the map keeps the code put last and both list entries
        // select it. Example: codes A and B whose names sort B first give items [name B, name A],
        // and index 1 is preselected when the current language is A.
        listenerOnNavigationUpdate();

        // affiche un dialog avec les langues que l'on peut afficher
        /**
         * Choix de la langue
         */
        ArrayList<String> mStrings = new ArrayList<>();

        // on prend toutes les langues du howto :
        final HashMap<String, String> langFile = new HashMap();

        HowTo howTo = getHowTo() ;

        for (String code : howTo.getLangs())
        {
            langFile.put(GlobalUtils.getLangueNameByIso(code), code);
            mStrings.add(GlobalUtils.getLangueNameByIso(code));
        }
        Collections.sort(mStrings);

        int selectedIndex = 0 ;
        final String[] items = new String[mStrings.size()];
        int i = 0 ;
        for (String languageName : mStrings) {
            if( langFile.get(languageName).compareTo(getCurrentLanguage()) == 0 ) {
                selectedIndex = i;
            }
            items[i] = GlobalUtils.getLangueNameByIso(langFile.get(languageName)); ;
            i++;
        }

        // popup question
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle(R.string.peoplbrain_player_language_popup_title);
        builder.setNegativeButton(R.string.peoplbrain_player_language_popup_cancel,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.cancel();
                    }
                });

        builder.setSingleChoiceItems(items, selectedIndex, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // reload la langue
                String lang = langFile.get(items[which]);
                // Picking an entry maps its display name back to the code and pushes that code to
                // the author page and the player view. notifyLanguageChanged then tells the
                // listeners and refreshes the author and inputs screens, after which the dialog
                // closes and onCloseDialog is sent.
                updateCurrentLanguage(lang) ;
                notifyLanguageChanged();

                dialog.dismiss();
                onCloseDialog();
            }
        });

        builder.create().show();
    }

    public void onCloseDialog()
    {
        // Forwarded to every listener after the language dialog closes on a choice; the Cancel
        // button does not call it.
        if (getEventListener() != null) {
            for( PeoplbrainPlayerEventListener eventListener : getEventListener() ) {

                eventListener.onCloseDialog();
            }
        }
    }

    public void onOperatorNext() {

        if( getPeoplbrainView() != null ) {

            getPeoplbrainView().next() ;
        }

        // Each operator command ends with a navigation update so listeners can redraw their
        // controls for the new page or state.
        listenerOnNavigationUpdate();
    }

    public void onOperatorPause() {

        // quand la vue n'a pas encore eu le temps de s'initialiser
        if( getPeoplbrainView() != null && getPeoplbrainView().getPeoplbrainViewPager() != null ) {

            getPeoplbrainView().pause(getPeoplbrainView().getPeoplbrainViewPager().getCurrentPage()) ;

        } else {

            // Before the pager exists, the pause is applied to the default page (position 0, id
            // 0). This still notifies listeners, pauses the chronometer and adds the pause screen.
            getPlayerFragment().onPausePlayer(getDefaultPage()) ;
        }

        listenerOnNavigationUpdate();
    }

    public void onOperatorPlay() {

        if( getPeoplbrainView() != null && getPeoplbrainView().getPeoplbrainViewPager() != null ) {

            getPeoplbrainView().play(getPeoplbrainView().getPeoplbrainViewPager().getCurrentPage()) ;
        }

        listenerOnNavigationUpdate();
    }

    public void onOperatorPrevious() {

        if( getPeoplbrainView() != null ) {
            getPeoplbrainView().previous();
        }

        listenerOnNavigationUpdate();
    }

    public void onOperatorStop() {

        if( getPeoplbrainView() != null && getPeoplbrainView().getPeoplbrainViewPager() != null ) {

            getPeoplbrainView().stop(getPeoplbrainView().getPeoplbrainViewPager().getCurrentPage()) ;
        } else {

            // As with pause, a stop requested before the pager exists is applied to the default
            // page.
            getPlayerFragment().onStopPlayer(getDefaultPage()) ;
        }

        listenerOnNavigationUpdate();
    }

    public void onPictogramClick() {

        if( getPicomtoPlayerPageFragment() != null ) {

            // Asks the page fragment of the pager's current page to react to the pictogram button.
            // This expects the player view and its pager to exist whenever the player page
            // fragment is present.
            PageFragment fragment = getPicomtoPlayerPageFragment().getPeoplbrainView().getPageFragmentByPage(getPicomtoPlayerPageFragment().getPeoplbrainView().getPeoplbrainViewPager().getCurrentPage());
            fragment.onPictoClick() ;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Statistics are stopped here and again in onStop; the chronometer timer keeps running
        // until onStop cancels it.
        if( getStatistics() != null ) {
            getStatistics().stop() ;
        }
    }

    public void onPausePlayer(Page page)
    {
        // Stamps the pause with the current epoch time in ms.
        onPausePlayer(page, Calendar.getInstance().getTimeInMillis()) ;
    }

    /**
     * Pause du player
     *
     * @param pageToResume page à reprendre
     * @param pausedAt heure de la pause
     */
    public void onPausePlayer(Page pageToResume, Long pausedAt) {
        // arrête le timer
        notifyPlayerPause(pageToResume, pausedAt) ;
        // Listeners receive the page and timestamp before the chronometer switches.
        // pauseRunningTime then folds the running delta into the total and opens the pause
        // interval, and the pause screen is added over the player instead of replacing it.
        pauseRunningTime();

        // affiche la vue Pause
        showPausePage("add", pageToResume);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restarts the refresh timer that onStop cancelled; launchTimers does nothing if a timer
        // is already running.
        launchTimers() ;
    }

    public void onStartNewCycle()
    {
        notifyStartNewCycle() ;
    }

    /**
     * Sauvegarde le player
     *
     * @param outState
     */
    @Override
    public void onSaveInstanceState(Bundle outState) 
    {
        // Saves the state, the statistics session, the options bundle and, when the pager exists,
        // its page index. onViewCreated reads the same keys back.
        super.onSaveInstanceState(outState);

        // 1. Sauve l'état du player
        outState.putInt("SAVE_INSTANCE_CURRENT_STATE_PAGE", getCurrentState());
        // sauve les stats session
        if( getStatistics() != null ) {
            outState.putBundle("SAVE_INSTANCE_STATISTICS", getStatistics().saveInfosSession());
        }

        // sauve les options
        outState.putBundle("SAVE_INSTANCE_PLAYER_OPTIONS", buildOptionsBundle());

        // 3. Sauve l'index de page courant
        if( getPicomtoPlayerPageFragment() != null && getPicomtoPlayerPageFragment().getPeoplbrainView() != null ) {
            if( getPicomtoPlayerPageFragment().getPeoplbrainView().getPeoplbrainViewPager() != null ) {
                outState.putInt("SAVE_INSTANCE_CURRENT_PAGE", getPlayerFragment().getPeoplbrainView().getPeoplbrainViewPager().getCurrentPageIndex()) ;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        cancelTimer();
        if( getStatistics() != null ) {
            getStatistics().stop() ;
        }
    }

    public void onStopPlayer(Page res) 
    {
        // In operator view, the stop screen is added over the player. Otherwise, unless
        // optionPlayerOnly is set, the player view is destroyed and the result screen replaces it.
        // With optionPlayerOnly and no operator view, only the listeners and the chronometer
        // react.
        notifyPlayerStop(res) ;

        // arrête le chrono
        pauseRunningTime();

        if(isOptionOperatorView()) {
            showStopPage("add", res) ;
        } else {
            if (!isOptionPlayerOnly()) {
                hidePlayerPage();
                showResultPage("replace");
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        if( savedInstanceState != null ) {

            // 1. Vérifie l'état du player
            Integer currentState = savedInstanceState.getInt("SAVE_INSTANCE_CURRENT_STATE_PAGE");
            // Restored before initialize runs. Since initialize chooses a state only when it is 0,
            // the saved screen is rebuilt; a missing key reads as 0, which lets initialize choose
            // afresh.
            updateCurrentState(currentState);

            // Restore les stats de session
            if (savedInstanceState.containsKey("SAVE_INSTANCE_STATISTICS")) {
                statisticsBundle = new Bundle();
                // Kept for initialize, which hands it to the new Statistics instead of opening a
                // new session.
                statisticsBundle = savedInstanceState.getBundle("SAVE_INSTANCE_STATISTICS");
            }

            // Restore les options depuis savedInstanceState
            if( savedInstanceState.containsKey("SAVE_INSTANCE_PLAYER_OPTIONS") ) {

                restoreOptions(savedInstanceState.getBundle("SAVE_INSTANCE_PLAYER_OPTIONS"));
            }

            // 2. Restore l'index de la page courante
            if( savedInstanceState.containsKey(SAVE_INSTANCE_CURRENT_PAGE) ) {

                Integer currentPage = savedInstanceState.getInt(SAVE_INSTANCE_CURRENT_PAGE);
                // Only stored here; nothing in this class uses the index to move the pager.
                setCurrentPageIndex(currentPage);
            }
        }
    }

    private void syncOffline() {

        // Caches the how-to for offline use when the offline option is on, the device is online
        // and a how-to is loaded. Any exception in the block is caught and printed, so sync
        // problems do not interrupt initialize.
        if( getOptionOffline() && UtilsOffline.isOnline(getContext()) && getHowTo() != null ) {

            try {

                Intent serverActionIntent = new Intent();
                // The session cookie travels in the intent that is later handed to the sync
                // service.
                PeoplbrainClientSession.getInstance().insertCookieInIntent(serverActionIntent);

                System.out.println("PLAYER - OFFLINE MODE ACTIVATED");

                SyncOffline syncOffline = SyncOffline.getInstance();
                // The cached copy is looked up by how-to id, type name and user id. With the same
                // revision id it is current, so a DOWNLOAD task is queued to verify its media and
                // the service is started. Otherwise set() stores the how-to with a DOWNLOAD action
                // and the same intent.
                HowTo offlineHowto = (HowTo) syncOffline.get(getContext(), getHowTo().getId(), HowTo.class.getSimpleName(), getUserSession().getUser(getContext()).getId());

                // Verifie si la version du cache est à jour
                if (offlineHowto != null && offlineHowto.getRevisionId().equals(getHowTo().getRevisionId())) {

                    System.out.println("PLAYER - CACHE SEEMS UP TO DATE. Will verify medias");

                    // Vérifie si le howto a bien tous ses fichiers
                    if( getUserSession() != null && getUserSession().getUser(getContext()) != null && getUserSession().getUser(getContext()).getId() > 0 ) {

                        syncOffline.createTask(OfflineDatabase.ActionType.DOWNLOAD.getValue(), getHowTo().getId().toString(), getHowTo(), getUserSession().getUser(getContext()).getId(), 0L);
                    }

                    serverActionIntent.putExtra("com.elvovik.peoplbrain.offline.service.extra.user_id", getUserSession().getUser(getContext()).getId());
                    syncOffline.startService(getContext(), serverActionIntent);

                } else {

                    System.out.println("PLAYER - CACHE HAS TO BE UPDATED : " + offlineHowto + " - " + (offlineHowto != null ? offlineHowto.getRevisionId() + " != " + getHowTo().getRevisionId() : ""));
                    syncOffline.set(getContext(), getHowTo(), getUserSession().getUser(getContext()).getId(), OfflineDatabase.ActionType.DOWNLOAD.getValue(), 0L, true, serverActionIntent);
                }

            } catch (Exception e) {
                System.out.println("PLAYER - Offline lib is not available " + e.getMessage());
            }
        }
    }

    /**
     * Retourne la page par défaut
     */
    public static Page getDefaultPage() 
    {
        // A fresh page at position 0 with id 0, used when pause or stop is requested before the
        // pager exists.
        Page res = new Page() ;
        res.setPosition(0) ;
        res.setId(0L);
        return res;
    }

    public static ArrayList<Integer> getRequestCodes() {

        // Lists every request code that onActivityResultDefault branches on, so a host can tell
        // which results to forward to it.
        return new ArrayList<>(Arrays.asList(DatacaptureActivity.REQUEST_CODE_DATACAPTURE_ACTIVITY, FileActivity.REQUEST_CODE_FILE_ACTIVITY, SignatureActivity.REQUEST_CODE_SIGNATURE_ACTIVITY, 1215, 121, PicomtoPlayerPageFragment.REQUEST_SELECT_UPLOAD_PICTURE, PicomtoPlayerPageFragment.REQUEST_SELECT_UPLOAD_VIDEO, PicomtoPlayerPageFragment.REQUEST_SELECT_UPLOAD_VIDEO_OR_PICTURE, PicomtoPlayerPageFragment.REQUEST_SELECT_UPLOAD_FILE_DOCUMENT, PicomtoPlayerPageFragment.REQUEST_SELECT_UPLOAD_FILE, PicomtoPlayerPageFragment.REQUEST_READ_STORAGE, SecondaryPassword.REQUEST_CODE_SECONDARY_PASSWORD_EDIT_ANSWER, SecondaryPassword.REQUEST_CODE_SECONDARY_PASSWORD_VALIDATE_FORM, 8748, 8749, 8758, UploadActivity.RESULT_CODE_UPLOAD_ACTIVITY));
    }

    /**
     * Remplace le contenu du conteneur principal par un nouveau fragment
     */
    private void replaceFragment(Class fragmentClass, String tag, Bundle args) {

        // Does nothing when a fragment with the tag is already present, so showing a screen twice
        // adds no duplicate, and replace removes the fragments already in the container. The class
        // is built by reflection, which needs a public no-argument constructor; failures are only
        // printed. commit() is asynchronous, so a lookup right afterwards finds only a fragment
        // that already existed.
        if( getFragmentManager() != null && getFragmentManager().findFragmentByTag(tag) == null ) {

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            try {
                Fragment fragment = (Fragment) fragmentClass.newInstance();
                if( args != null ) {
                    fragment.setArguments(args);
                }
                transaction.replace(R.id.picomto_player_main_container, fragment, tag);
                transaction.commit();
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ajoute un nouveau fragment dans le conteneur principal
     */
    private void addFragment(Class fragmentClass, String tag, Bundle args) {

        // Same guard and reflection as replaceFragment, but the new screen is stacked over the
        // current ones, which stay in the container. Pause, stop and restored result screens are
        // shown this way.
        if( getFragmentManager() != null && getFragmentManager().findFragmentByTag(tag) == null ) {

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            try {
                Fragment fragment = (Fragment) fragmentClass.newInstance();
                if( args != null ) {
                    fragment.setArguments(args);
                }
                transaction.add(R.id.picomto_player_main_container, fragment, tag);
                transaction.commit();
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Retire le fragment portant ce tag
     */
    private void removeFragment(String tag) {

        // Has no effect when no fragment carries the tag, so hiding a screen that is not shown
        // changes nothing.
        if( getFragmentManager() != null ) {

            FragmentManager fragmentManager = getFragmentManager();
            Fragment fragment = getFragmentManager().findFragmentByTag(tag);
            if( fragment != null ) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(fragment);
                transaction.commit();
            }
        }
    }

    /**
     * Hide l'author page
     */
    private void hideAuthorPage() 
    {
        removeFragment("author_page_fragment");

        listenerOnNavigationUpdate() ;
    }

    /**
     * Once the pause screen is gone, hideRealwearInformationsNumbers(false) lets the screen
     * underneath show its numbers again.
     */
    private void hidePausePage() {
        removeFragment("pause_page_fragment");

        listenerOnNavigationUpdate() ;

        // affiche les informations du realwear
        hideRealwearInformationsNumbers(false) ;
    }

    private void hidePlayerPage() {

        // As in onDestroy, the player view is destroyed before its fragment is removed.
        if( getPeoplbrainView() != null ) {
            getPeoplbrainView().destroy() ;
        }

        removeFragment("player_page_fragment");

        listenerOnNavigationUpdate() ;

    }

    private void hideResultPage() {
        removeFragment("result_page_fragment");

        listenerOnNavigationUpdate() ;

    }

    private void hideInputsPage() {
        removeFragment("input_page_fragment");

        listenerOnNavigationUpdate() ;

    }

    private void hideStopPage() {
        removeFragment("stop_page_fragment");

        listenerOnNavigationUpdate() ;

        // affiche les informations du realwear
        hideRealwearInformationsNumbers(false) ;
    }

    /**
     * Each notify and listener method below walks eventListeners in list order and calls one
     * callback on each listener.
     */
    private void notifyInputValidated() {

        if (getEventListener() != null) {
            for( PeoplbrainPlayerEventListener eventListener : getEventListener() ) {

                eventListener.onInputValidated();
            }
        }
    }

    /**
     * Besides the listeners, the author and inputs screens are refreshed when present so their
     * texts follow the new language.
     */
    private void notifyLanguageChanged() {

        if (getEventListener() != null) {
            for( PeoplbrainPlayerEventListener eventListener : getEventListener() ) {

                eventListener.onLangChange(getCurrentLanguage());
            }
        }

        if( getAuthorPageFragment() != null ) {

            getAuthorPageFragment().refreshAuthorPage();
        }

        if( getInputsPageFragment() != null ) {

            getInputsPageFragment().refreshInputsPage();
        }
    }

    private void notifyFinishCurrentCycle() {

        if (getEventListener() != null) {
            for( PeoplbrainPlayerEventListener eventListener : getEventListener() ) {

                eventListener.onFinishCurrentCycle();
            }
        }
    }

    private void notifyStartNewCycle() {

        if (getEventListener() != null) {
            for( PeoplbrainPlayerEventListener eventListener : getEventListener() ) {

                eventListener.onStartNewCycle();
            }
        }
    }

    /**
     * Called only from onClickPlayAuthorPage, so a run that skips the author page does not report
     * a start through this method.
     */
    private void notifyPlayerStart() {

        if (getEventListener() != null) {
            for( PeoplbrainPlayerEventListener eventListener : getEventListener() ) {

                eventListener.onPlayerStart();
            }
        }
    }

    private void notifyPlayerClosed() {

        if (getEventListener() != null) {
            for( PeoplbrainPlayerEventListener eventListener : getEventListener() ) {

                eventListener.onPlayerClosed();
            }
        }
    }

    /**
     * pageToResume may be null: in operator view, showAuthorPage reports a pause with no page.
     */
    private void notifyPlayerPause(Page pageToResume, Long pausedAt) {

        if (getEventListener() != null) {
            for( PeoplbrainPlayerEventListener eventListener : getEventListener() ) {

                eventListener.onPlayerPause(pageToResume, pausedAt);
            }
        }
    }

    private void notifyPlayerResume(Page pageToResume) {

        if (getEventListener() != null) {
            for( PeoplbrainPlayerEventListener eventListener : getEventListener() ) {

                eventListener.onPlayerResume(pageToResume);
            }
        }
    }

    private void notifyPlayerCompleted(Page pageToResume) {

        if (getEventListener() != null) {
            for( PeoplbrainPlayerEventListener eventListener : getEventListener() ) {

                eventListener.onPlayerCompleted(pageToResume);
            }
        }
    }

    private void notifyPlayerStop(Page pageToResume) {

        if (getEventListener() != null) {
            for( PeoplbrainPlayerEventListener eventListener : getEventListener() ) {

                eventListener.onPlayerStop(pageToResume);
            }
        }
    }

    private void notifyPlayerCanceled(Page pageToResume) {

        if (getEventListener() != null) {
            for( PeoplbrainPlayerEventListener eventListener : getEventListener() ) {

                eventListener.onPlayerCanceled(pageToResume);
            }
        }
    }

    private void notifyPlayerDiscarded(Page pageToResume) {

        if (getEventListener() != null) {
            for( PeoplbrainPlayerEventListener eventListener : getEventListener() ) {

                eventListener.onPlayerDiscarded(pageToResume);
            }
        }
    }

    private void notifyOpeningGuide(String link) {

        if (getEventListener() != null) {
            for( PeoplbrainPlayerEventListener eventListener : getEventListener() ) {

                eventListener.openingGuideInPlayer(link);
            }
        }
    }

    private void notifyUpdateSpentTime(long time) {

        if (getEventListener() != null) {
            for( PeoplbrainPlayerEventListener eventListener : getEventListener() ) {

                eventListener.onUpdateSpentTime(time);
            }
        }
    }

    private void notifyUpdateGlobalDifferenceTime(long time) {

        if (getEventListener() != null) {
            for( PeoplbrainPlayerEventListener eventListener : getEventListener() ) {

                eventListener.onUpdateGlobalDifferenceTime(time);
            }
        }
    }

    private void notifyUpdateDiscrepanciesTime(long time) {

        if (getEventListener() != null) {
            for( PeoplbrainPlayerEventListener eventListener : getEventListener() ) {

                eventListener.onUpdateDiscrepanciesTime(time);
            }
        }
    }

    private void notifyUpdatePauseTime(long time) {

        if (getEventListener() != null) {
            for( PeoplbrainPlayerEventListener eventListener : getEventListener() ) {

                eventListener.onUpdatePauseTime(time);
            }
        }
    }

    public void listenerPictogramEvents(boolean isActivate, boolean isDisplay) {

        if (getEventListener() != null) {
            for( PeoplbrainPlayerEventListener eventListener : getEventListener() ) {

                eventListener.pictogramEvents(isActivate, isDisplay);
            }
        }
    }


    /**
     * informe les listeners quand la page vient d'être changé
     *
     * @param page la nouvelle page à afficher
     */
    public void listenerOnAfterPageChanged(Page page) 
    {
        if (getEventListener() != null) {
            for( PeoplbrainPlayerEventListener eventListener : getEventListener() ) {

                eventListener.onAfterPageChanged(page);
            }
        }
    }

    /**
     * informe les listeners avant la prochaine page ou si on revient au début
     *
     * @param page : la page que l'on affiche
     */
    public void listenerOnPageNextPage(Page page) 
    {
        if (getEventListener() != null) {
            for( PeoplbrainPlayerEventListener eventListener : getEventListener() ) {

                eventListener.onPageNextPage(page);
            }
        }
    }

    /**
     * informe les listeners avant la page précédente
     *
     * @param page : la page que l'on affiche
     */
    public void listenerOnPagePrevPage(Page page) 
    {
        if (getEventListener() != null) {
            for( PeoplbrainPlayerEventListener eventListener : getEventListener() ) {

                eventListener.onPagePrevPage(page);
            }
        }
    }

    /**
     * informe les listeners avant le player goes to slide
     *
     * @param page : la page que l'on affiche
     */
    public void listenerOnPageGotoSlide(Page page)
    {
        if (getEventListener() != null) {
            for( PeoplbrainPlayerEventListener eventListener : getEventListener() ) {

                eventListener.onPageGotoSlide(page);
            }
        }
    }

    /**
     * informe les listeners que le player est lancé
     */
    public void listenerOnPlayerInited() 
    {
        if (getEventListener() != null) {
            for( PeoplbrainPlayerEventListener eventListener : getEventListener() ) {

                eventListener.onPlayerInited();
            }
        }
    }

    public void listenerOnDisplayNavigationLayout(boolean visible) {

        if (getEventListener() != null) {
            for( PeoplbrainPlayerEventListener eventListener : getEventListener() ) {

                eventListener.onDisplayNavigationLayout(visible);
            }
        }
    }

    /**
     * informe les listeners que la navigation player est mise à jour
     */
    public void listenerOnNavigationUpdate() 
    {
        if (getEventListener() != null) {
        for( PeoplbrainPlayerEventListener eventListener : getEventListener() ) {

                eventListener.onNavigationUpdate();
            }
        }
    }

    /**
     * informe les listeners si le player a un lancement de video automatique
     */
    public void listenerOnPlayerAutoplay(Page page) {

        if (getEventListener() != null) {
            for( PeoplbrainPlayerEventListener eventListener : getEventListener() ) {

                eventListener.onPlayerAutoplay(page);
            }
        }
    }

    /**
     * informe les listeners si un formulaire est détécté
     */
    public void listenerOnForm(Page page) {

        // Listeners hear of a page only when its type is exactly "form"; a null page, a null type
        // or any other type is ignored.
        if( page != null && page.getType() != null && page.getType().equals("form") ) {

            if (getEventListener() != null) {
                for( PeoplbrainPlayerEventListener eventListener : getEventListener() ) {

                    eventListener.onForm(page);
                }
            }
        }
    }

    /**
     * informe les listeners que le player est mise à jour
     */
    public void listenerOnPlayerPlay(Page page) 
    {
        if (getEventListener() != null) {
            for( PeoplbrainPlayerEventListener eventListener : getEventListener() ) {

                eventListener.onPlayerPlay(page);
            }
        }
    }

    public void listenerOnTrainingVersionRequested() {

        if (getEventListener() != null) {
            for( PeoplbrainPlayerEventListener eventListener : getEventListener() ) {

                eventListener.onTrainingVersionRequested() ;
            }
        }
    }

    public void listenerNotifyConnectivityChanged(boolean isConnected) {

        if (getEventListener() != null) {
            for( PeoplbrainPlayerEventListener eventListener : getEventListener() ) {

                eventListener.notifyConnectivityChanged(isConnected);
            }
        }
    }

    /**
     * informe les listeners si le player a été succeffuly completed
     */
    public void listenerOnPlayerFinished() {

        if (getEventListener() != null) {
            for( PeoplbrainPlayerEventListener eventListener : getEventListener() ) {

                eventListener.onPlayerFinished();
            }
        }
    }

    /**
     * Affiche l'author page
     */
    private void showAuthorPage(String acction)
    {
        // In operator view, the run starts paused. Listeners receive a pause with no page, and
        // pauseRunningTime opens a pause interval, so time on the author page counts as pause time
        // until play.
        if( acction.equals("replace") ) {

            replaceFragment(PicomtoAuthorPageFragment.class, "author_page_fragment", null) ;
        } else {

            addFragment(PicomtoAuthorPageFragment.class, "author_page_fragment", null) ;
        }

        if( isOptionOperatorView() ) {

            // en mode opérateur, on commence sans lancer le chrono
            notifyPlayerPause(null, Calendar.getInstance().getTimeInMillis());
            pauseRunningTime();
            listenerOnNavigationUpdate() ;
        }
    }

    private void showInputsPage(String acction)
    {
        if( acction.equals("replace") ) {

            replaceFragment(PicomtoInputsPageFragment.class, "input_page_fragment", null) ;
        } else {

            addFragment(PicomtoInputsPageFragment.class, "input_page_fragment", null) ;
        }

        listenerOnNavigationUpdate();
    }

    /**
     * Affiche le player
     *
     * @param acction action réalisé sur la page
     */
    private void showPlayerPage(String acction)
    {
        // After a replace, the page is refreshed only if a player page fragment is already found,
        // because the commit of a new fragment has not run yet.
        if( acction.equals("replace") ) {

            replaceFragment(PicomtoPlayerPageFragment.class, "player_page_fragment", null) ;

            if( getPicomtoPlayerPageFragment() != null ) {

                getPicomtoPlayerPageFragment().refreshPicomtoPlayerPage();
            }
        } else {

            addFragment(PicomtoPlayerPageFragment.class, "player_page_fragment", null) ;
        }

        listenerOnNavigationUpdate();
    }

    /**
     * Affiche la result page
     *
     * @param acction action réalisé sur la page
     */
    private void showResultPage(String acction)
    {
        // Works out whether this is the last cycle of the manufacturing order. The cycle number is
        // the resumed cycle's number, else the done count plus one, else 0. Example: a quantity of
        // 10 with 9 done gives cycle 10, so the flag is true. Without an order, no flag is put.
        Bundle args = new Bundle();

        if( manufacturingOrder != null ) {

            int cycle = 0 ;
            if( resumedCycle != null && resumedCycle.getCycle() != null ) {
                cycle = resumedCycle.getCycle() ;
            } else if( manufacturingOrder.getManufacturingOrderCycleGroup() != null && manufacturingOrder.getManufacturingOrderCycleGroup().getNbDone() != null ) {
                cycle = manufacturingOrder.getManufacturingOrderCycleGroup().getNbDone().intValue() + 1 ;
            }

            args.putBoolean("args_picomto_last_cycle", manufacturingOrder.getQuantity() == cycle) ;
        }

        if( acction.equals("replace") ) {

            replaceFragment(PicomtoResultPageFragment.class, "result_page_fragment", args) ;
        } else {

            addFragment(PicomtoResultPageFragment.class, "result_page_fragment", args) ;
        }

        listenerOnNavigationUpdate();
    }

    /**
     * Affiche la page de pause
     *
     * @param acction action réalisé sur la page
     * @param page page sur lequel on lance la pause
     */
    private void showPausePage(String acction, Page page) 
    {
        // The pause and stop screens share PicomtoPausePageFragment and differ by tag and state
        // argument. page is null when initialize rebuilds the screen.
        Bundle extras = new Bundle() ;
        extras.putSerializable("args_picomto_pause_page", page);
        extras.putSerializable("args_picomto_state", STATE_PAUSE_PAGE) ;

        if( acction.equals("replace") ) {

            replaceFragment(PicomtoPausePageFragment.class, "pause_page_fragment", extras) ;
        } else {

            addFragment(PicomtoPausePageFragment.class, "pause_page_fragment", extras) ;
        }

        listenerOnNavigationUpdate();

        // cache les informations du realwear
        hideRealwearInformationsNumbers(true) ;
    }

    /**
     * Affiche la page de stop
     *
     * @param action action réalisé sur la page
     * @param page page sur lequel on stoppe
     */
    private void showStopPage(String action, Page page) {
        // Same fragment class as pause, marked by STATE_STOP_PAGE and kept under its own tag so
        // the two screens can be looked up separately.
        Bundle extras = new Bundle() ;
        extras.putSerializable("args_picomto_pause_page", page);
        extras.putSerializable("args_picomto_state", STATE_STOP_PAGE) ;

        if( action.equals("replace") ) {

            replaceFragment(PicomtoPausePageFragment.class, "stop_page_fragment", extras) ;
        } else {

            addFragment(PicomtoPausePageFragment.class, "stop_page_fragment", extras) ;
        }

        listenerOnNavigationUpdate();

        // cache les informations du realwear
        hideRealwearInformationsNumbers(true) ;
    }

    /**
     * Retourne l'author page
     */
    private PicomtoAuthorPageFragment getAuthorPageFragment() 
    {
        // Returns null when the fragment manager is unavailable or no author screen is added; the
        // other screen getters follow the same pattern.
        if( getFragmentManager() != null ) {

            PicomtoAuthorPageFragment authorPageFragment = (PicomtoAuthorPageFragment) getFragmentManager().findFragmentByTag("author_page_fragment");
            if( authorPageFragment != null ) {
                return authorPageFragment ;
            }
        }

        return null ;
    }

    private PicomtoInputsPageFragment getInputsPageFragment() {

        if( getFragmentManager() != null ) {

            PicomtoInputsPageFragment inputPageFragment = (PicomtoInputsPageFragment) getFragmentManager().findFragmentByTag("input_page_fragment");
            if( inputPageFragment != null ) {
                return inputPageFragment ;
            }
        }

        return null ;
    }

    /**
     * Retourne le player fragment
     */
    private PicomtoPlayerFragment getPlayerFragment() {

        // Returns this fragment; the player-level calls in this class go through it.
        return this ;
    }

    public PicomtoPlayerPageFragment getPicomtoPlayerPageFragment() {
        if( getFragmentManager() != null ) {

            PicomtoPlayerPageFragment peoplbrainPlayerPageFragment = (PicomtoPlayerPageFragment) getFragmentManager().findFragmentByTag("player_page_fragment");
            if( peoplbrainPlayerPageFragment != null ) {
                return peoplbrainPlayerPageFragment ;
            }
        }

        return null ;
    }

    public PicomtoPausePageFragment getPicomtoPausePageFragment() {
        if( getFragmentManager() != null ) {

            PicomtoPausePageFragment finalPicomtoPausePageFragment = (PicomtoPausePageFragment) getFragmentManager().findFragmentByTag("pause_page_fragment");
            if( finalPicomtoPausePageFragment != null ) {
                return finalPicomtoPausePageFragment ;
            }
        }

        return null ;
    }

    public PicomtoPausePageFragment getPicomtoStopPageFragment() {
        if( getFragmentManager() != null ) {

            PicomtoPausePageFragment finalPicomtoStopPageFragment = (PicomtoPausePageFragment) getFragmentManager().findFragmentByTag("stop_page_fragment");
            if( finalPicomtoStopPageFragment != null ) {
                return finalPicomtoStopPageFragment ;
            }
        }

        return null ;
    }

    /**
     * Init l'interface
     */
    public void initialisation() {

        // met à jour les évenements vers l'opérateur au sujet du pictogram
        updatePictogramEvents() ;
    }

    /**
     * Initialise le player
     *
     * @param howto howto à afficher
     * @param ctx context de l'application
     */
    public void initialize(HowTo howto, Context ctx) {

        // sauve la nouvelle version du howto avec tous ses paramètres de sessions
        this.howTo = howto;
        // The path is attached first because getPages reads the how-to's current-path pages, which
        // the answer restore and the requirePass check both use.
        this.howTo.setCurrentPath(getPath()) ;

        // si un cycle est repris avec des réponses à des formulaires, il les restore
        if( getResumedCycle() != null && getResumedCycle().getForm() != null && ! getResumedCycle().getForm().isEmpty() ) {

            // Pages are reset before the resumed cycle's answers are written back, so no earlier
            // answer survives next to the restored ones.
            resetDatacaptureHowto() ;
            restoreResumedAnswers() ;
        }

        syncOffline();

        // Initialised again (the guide refreshed, or reset()): the previous statistics stop
        // listening. While the run goes on (its state kept, as after a restore) the new ones take
        // over its session, so one run stays one cycle; after reset() a new run starts.
        if( statistics != null ) {
            removeEventListener(statistics);
            statistics.stop();
            statisticsBundle = currentState != 0 ? statistics.saveInfosSession() : null;
        }

        // The start state is the author page if enabled, else the inputs page when the how-to has
        // inputs, else the player; optionPlayerOnly then forces the player. Example: author page
        // off, two inputs and player-only on give state 2 and then 3, and each change notifies
        // navigation.
        if( currentState == 0 ) {

            Integer wantedState ;
            if (getOptionAuthorPage()) {
                wantedState = STATE_AUTHOR_PAGE;
            } else if (this.howTo.getInput() != null && this.howTo.getInput().size() > 0) {
                wantedState = STATE_INPUT_PAGE;
            } else {
                wantedState = STATE_PLAYER_PAGE;
            }

            updateCurrentState(wantedState) ;

            if( isOptionPlayerOnly() ) {

                updateCurrentState(STATE_PLAYER_PAGE) ;
            }
        }

        // Ajoute les statistiques de ce player seulement quand la sauvegarde du workflow est à true
        if( getOptionWorkflow() && getUserSession() != null && getUserSession().getUser(getContext()) != null && getUserSession().getUser(getContext()).getId() > 0 ) {

            // vérifie que le publication status est à publié ou formation
            if(this.howTo != null && this.howTo.getPublicationStatus() != null && (this.howTo.getPublicationStatus().equals(HowTo.PublicationType.PUBLISHED.getValue()) || this.howTo.getPublicationStatus().equals(HowTo.PublicationType.TRAINING.getValue())) ) {

                // Reached only with the workflow option on, a user id above 0 and a published or
                // training how-to. The new Statistics is inserted at the front of the listener
                // list and starts watching connectivity.
                statistics = new Statistics(ctx, this) ;

                if( statisticsBundle != null ) {
                    statistics.restoreInfos(statisticsBundle);
                } else {
                    statistics.initSession(resultPage != null ? resultPage.getCycleToken() : null) ;
                }
                setEventListener(statistics);
                statistics.startConnectionReceiver() ;
            }
        }

        // Regarde le current state pour afficher la vue
        switch (getCurrentState()) {
            // State 0 shows nothing. The result screen is added rather than replaced, and the
            // pause and stop states rebuild the player first and then stack their screen over it
            // with no page.
            case 0:
                break;
            case STATE_AUTHOR_PAGE: // AUTHOR PAGE

                showAuthorPage("replace");
                // An author page restored before the how-to came (a page of an embedding player
                // rebuilt from its saved state) is filled in now.
                if( getAuthorPageFragment() != null ) {
                    getAuthorPageFragment().refreshAuthorPage();
                }
                break;
            case STATE_INPUT_PAGE: // INPUT PAGE

                showInputsPage("replace");
                break;
            case STATE_PLAYER_PAGE: // PLAYER PAGE

                showPlayerPage("replace");
                break;
            case STATE_RESULT_PAGE: // RESULT PAGE

                showResultPage("add");
                break;
            case STATE_PAUSE_PAGE: // PAUSE PAGE

                showPlayerPage("replace");
                showPausePage("add", null);
                break;
            case STATE_STOP_PAGE: // STOP PAGE

                showPlayerPage("replace");
                showStopPage("add", null);
                break;
            default:
                break;
        }

        // Runs last, once the how-to is set, because updatePictogramEvents reads it.
        initialisation() ;
    }

    /**
     * State 0 makes initialize choose a start screen again and drop the saved statistics session,
     * so a new run begins with the same how-to.
     */
    public void reset() {

        // met le current state à 0 et relance le reset du HowTo
        updateCurrentState(0);
        initialize(this.howTo, getContext());
    }

    public void resetDatacaptureHowto() {

        // Resets every page of the how-to, including pages that are not on the current path.
        if( getHowTo() != null ) {

            for( Page originalPage : getHowTo().getPages() ) {
                originalPage.reset() ;
            }
        }
    }

    public void setYoutubeKey(String youtubeKey) {
        this.youtubeKey = youtubeKey;
    }

    public void setStatistics(Statistics statistics) {
        this.statistics = statistics;
    }

    //
    // GETTER AND SETTER
    //

    public String getCurrentLanguage() {
        return currentLanguage;
    }

    public void setCurrentLanguage(String currentLanguage) {
        this.currentLanguage = currentLanguage;
    }

    public void setPath(Path path) {
        this.path = path ;
    }

    public Path getPath() {
        return path ;
    }

    public Integer getCurrentPageIndex() 
    {
        return currentPageIndex;
    }

    public void setCurrentPageIndex(Integer pageIndex) 
    {
        currentPageIndex = pageIndex;
    }

    public Integer getCurrentState() 
    {
        return currentState;
    }

    /**
     * Private; updateCurrentState is the public route and also notifies navigation.
     */
    private void setCurrentState(Integer state) {
        this.currentState = state;
    }

    public long getStartTimePause() {
        return pauseStartTime;
    }

    public void setStartTimePause(long startTimePause) {
        this.pauseStartTime = startTimePause;
    }

    public Statistics getStatistics() {
        return statistics;
    }

    public long getTotalPauseTime() {
        return totalPauseTime;
    }

    public void setTotalPauseTime(long totalPauseTime) {
        this.totalPauseTime = totalPauseTime;
    }

    /**
     * Returns the live list, so changes made through it affect who is notified.
     */
    public ArrayList<PeoplbrainPlayerEventListener> getEventListener() {
        return eventListeners;
    }

    public void addEventListener(PeoplbrainPlayerEventListener eventListener) {

        if( eventListener != null ) {
            this.eventListeners.add(eventListener);
        }
    }

    public void clearEventListeners() {

        this.eventListeners.clear();
    }

    public void setEventListener(PeoplbrainPlayerEventListener eventListener){

        setEventListener(eventListener, 0 );
    }

    /**
     * Inserts at the given index, 0 by default, so the listener is notified before those already
     * present; a null listener is ignored.
     */
    public void setEventListener(PeoplbrainPlayerEventListener eventListener, int position) {

        if( eventListener != null ) {
            this.eventListeners.add( position, eventListener);
        }
    }

    public void removeEventListener(PeoplbrainPlayerEventListener eventListener) {

        if( eventListener != null ) {
            this.eventListeners.remove(eventListener);
        }
    }

    public HowTo getHowTo() 
    {
        return howTo;
    }

    private void setHowTo(HowTo howTo)
    {
        this.howTo = howTo ;
    }

    /**
     * Swaps in a new how-to and refreshes only the visible page or the author screen. State,
     * statistics and chronometers are left as they are, and a null how-to is ignored.
     */
    public void updateHowtoAndRefresh(HowTo howTo) {

        if( howTo != null ) {

            setHowTo(howTo);
            howTo.setCurrentPath(getPath()) ;

            if( getPicomtoPlayerPageFragment() != null && getPicomtoPlayerPageFragment().getPeoplbrainView() != null && getPicomtoPlayerPageFragment().getPeoplbrainView().getPeoplbrainViewPager() != null ) {

                PageFragment pageFragment = getPicomtoPlayerPageFragment().getPeoplbrainView().getPageFragment(getPicomtoPlayerPageFragment().getPeoplbrainView().getPeoplbrainViewPager().getCurrentItem());
                if( pageFragment != null ) {
                    pageFragment.refreshPage();
                }

            } else if( getCurrentState() == STATE_AUTHOR_PAGE && getAuthorPageFragment() != null ) {

                getAuthorPageFragment().refreshAuthorPage();
            }

            initialisation() ;
        }
    }

    public WorkflowCycle getResultPage() {
        return resultPage;
    }

    public void setResultPage(WorkflowCycle cycle) {

        this.resultPage = cycle ;
    }

    public boolean getOptionAuthorPage() 
    {
        return optionAuthorPage;
    }

    public void setOptionAuthorPage(boolean optionAuthorPage) {
        this.optionAuthorPage = optionAuthorPage;
    }

    public String getYoutubeKey() {
        return youtubeKey;
    }

    public boolean getOptionIsShareable() {
        return optionIsShareable;
    }

    public boolean getOptionIsEmbed() {
        return optionIsEmbed;
    }

    public boolean getOptionDisplayTimer() {
        return optionDisplayTimer;
    }

    public boolean getOptionDisplayNavbar() {
        return optionDisplayNavbar;
    }

    public int getOptionAnnotationEvents() {
        return optionAnnotationEvents;
    }

    public List<Page> getPages() {

        if( getHowTo() != null ) {
            return getHowTo().getPageCurrentPath();
        }

        return null ;
    }

    public String getLastPageVisited() {
        return lastPageVisited;
    }

    /**
     * Retourne l'index d'une page dans l'howto
     *
     * @param page page à chercher dans l'howto
     */
    public Integer getIndexOfPage(Page page)
    {
        // Returns 0 when the page or the page list is null, and -1 when the page is not on the
        // current path; otherwise it gives the page's position in that path.
        return page != null  && getPages() != null ? getPages().indexOf(page) : 0;
    }

    /**
     * Indique si le player est terminé
     */
    public boolean isFinished() {

        return this.finished ;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean getOptionIsAutoStart() {
        return optionIsAutoStart;
    }

    public void setOptionAutoStart(boolean optionAutoStart) {
        this.optionIsAutoStart = optionAutoStart;
    }

    public void setOptionWorkflow(boolean optionWorkflow) {

        setOptionWorkflow(optionWorkflow, null) ;
    }

    /**
     * Replaces both the option and the session; the one-argument form passes null, which keeps
     * statistics off at the next initialize.
     */
    public void setOptionWorkflow(boolean optionWorkflow, PeoplbrainUserSession userSession) {

        this.optionWorkflow = optionWorkflow;
        this.userSession  = userSession ;
    }

    public boolean getOptionWorkflow() {
        return optionWorkflow;
    }

    public boolean getOptionOffline() {
        return optionOffline;
    }

    public void setOptionOffline(boolean optionOffline) { this.optionOffline = optionOffline; }

    /**
     * Créé l'option bundle
     */
    private Bundle buildOptionsBundle() {

        // Only these display options, the language, the finished flag and the last visited page
        // are saved. The other options are not part of the bundle, so restoreOptions cannot bring
        // them back.
        Bundle options = new Bundle() ;

        options.putBoolean("option_is_shareable", optionIsShareable) ;
        options.putBoolean("option_is_embed", optionIsEmbed) ;
        options.putBoolean("option_auto_start", optionIsAutoStart) ;
        options.putBoolean("option_display_timer", optionDisplayTimer) ;
        options.putBoolean("option_display_navbar", optionDisplayNavbar) ;
        options.putInt("option_annotation_events", optionAnnotationEvents) ;
        options.putString("currentLanguage", currentLanguage) ;
        options.putBoolean("is_finished", finished) ;
        options.putString("last_page_visited", lastPageVisited) ;

        return options ;
    }

    /**
     * Restore les options du player
     *
     * @param b
     */
    private void restoreOptions(Bundle b) {

        // Each key is applied only when present and goes through the setters, so display options
        // also refresh a player view that is already inited.
        if( b != null ) {

            if( b.containsKey("option_is_shareable") ) {
                setOptionIsShareable(b.getBoolean("option_is_shareable"));
            }
            if( b.containsKey("option_is_embed") ) {
                setOptionIsEmbed(b.getBoolean("option_is_embed"));
            }
            if( b.containsKey("option_auto_start") ) {
                setOptionAutoStart(b.getBoolean("option_auto_start"));
            }
            if( b.containsKey("option_display_timer") ) {
                setOptionDisplayTimer(b.getBoolean("option_display_timer"));
            }
            if( b.containsKey("option_display_navbar") ) {
                setOptionDisplayNavbar(b.getBoolean("option_display_navbar"));
            }
            if( b.containsKey("option_annotation_events") ) {
                setOptionAnnotationEvents(b.getInt("option_annotation_events"));
            }
            if( b.containsKey("currentLanguage") ) {
                setCurrentLanguage(b.getString("currentLanguage"));
            }
            if( b.containsKey("is_finished") ) {
                setFinished(b.getBoolean("is_finished"));
            }
            if( b.containsKey("last_page_visited") ) {
                setLastPageVisited(b.getString("last_page_visited"));
            }
        }
    }

    public void setLastPageVisited(String lastPageVisited) {
        this.lastPageVisited = lastPageVisited;
    }

    public void setOptionSimulation(boolean optionSimulation) {
        this.optionSimulation = optionSimulation;
    }

    public boolean isOptionSimulation() {
        return optionSimulation;
    }

    public void setOptionPlayerOnly(boolean optionPlayerOnly) {
        this.optionPlayerOnly = optionPlayerOnly;
    }

    public boolean isOptionPlayerOnly() {

        return optionPlayerOnly;
    }

    public void setOptionOperatorView(boolean optionOperatorView) {
        this.optionOperatorView = optionOperatorView;
    }

    public boolean isOptionOperatorView() {
        return optionOperatorView;
    }

    public void setOptionOperatorPlayerOnly(boolean optionOperatorPlayerOnly) {
        this.optionOperatorPlayerOnly = optionOperatorPlayerOnly;
    }

    public boolean isOptionOperatorPlayerOnly() {

        return optionOperatorPlayerOnly;
    }

    public boolean isOptionIncludeInnerPlayer() 
    {
        return optionIncludeInnerPlayer;
    }

    public boolean isOptionWorkOnGlass() 
    {
        return optionWorkOnGlass;
    }

    public void setOptionWorkOnGlass(boolean optionWorkOnGlass) 
    {
        this.optionWorkOnGlass = optionWorkOnGlass;
    }

    public void setOptionIncludeInnerPlayer(boolean optionIncludeInnerPlayer) 
    {
        this.optionIncludeInnerPlayer = optionIncludeInnerPlayer;
    }

    /**
     * The view is refreshed only once it is inited; before that, only the field changes. The
     * setters below behave the same way.
     */
    public void setOptionIsEmbed(boolean optionIsEmbed) {
        this.optionIsEmbed = optionIsEmbed;

        // met à jour si la vue est affichée
        if( getPicomtoPlayerPageFragment() != null && getPicomtoPlayerPageFragment().getPeoplbrainView() != null && getPicomtoPlayerPageFragment().getPeoplbrainView().isInited() ) {

            getPicomtoPlayerPageFragment().getPeoplbrainView().refreshView();
        }
    }

    public void setOptionDisplayTimer(boolean optionDisplayTimer) {
        this.optionDisplayTimer = optionDisplayTimer;

        // met à jour si la vue est affichée
        if( getPicomtoPlayerPageFragment() != null && getPicomtoPlayerPageFragment().getPeoplbrainView() != null && getPicomtoPlayerPageFragment().getPeoplbrainView().isInited() ) {

            getPicomtoPlayerPageFragment().getPeoplbrainView().refreshView();
        }
    }

    public void setOptionDisplayNavbar(boolean optionDisplayNavbar) 
    {
        this.optionDisplayNavbar = optionDisplayNavbar;

        // met à jour si la vue est affichée
        if( getPicomtoPlayerPageFragment() != null && getPicomtoPlayerPageFragment().getPeoplbrainView() != null && getPicomtoPlayerPageFragment().getPeoplbrainView().isInited() ) {

            getPicomtoPlayerPageFragment().getPeoplbrainView().refreshView();
        }
    }

    public void setOptionAnnotationEvents(int optionAnnotationEvents) {
        this.optionAnnotationEvents = optionAnnotationEvents;

        // met à jour si la vue est affichée
        if( getPicomtoPlayerPageFragment() != null && getPicomtoPlayerPageFragment().getPeoplbrainView() != null && getPicomtoPlayerPageFragment().getPeoplbrainView().isInited() ) {

            getPicomtoPlayerPageFragment().getPeoplbrainView().refreshView();
        }
    }

    public void setOptionIsShareable(boolean optionIsShareable) {
        this.optionIsShareable = optionIsShareable;

        // met à jour si la vue est affichée
        if( getPicomtoPlayerPageFragment() != null && getPicomtoPlayerPageFragment().getPeoplbrainView() != null && getPicomtoPlayerPageFragment().getPeoplbrainView().isInited() ) {

            getPicomtoPlayerPageFragment().getPeoplbrainView().refreshView();
        }
    }

    public void setOptionUsePaths(boolean optionUsePaths) {
        this.optionUsePaths = optionUsePaths;
    }

    public boolean isOptionUsePaths() {
        return optionUsePaths;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    /**
     * Returns true as soon as one listener reports that it displays operator information itself,
     * and false when none does.
     */
    public boolean operatorInformationsAreDisplayed()
    {
        // si un event listener prend en compte les pages d'information de l'operateur alors on n'affiche pas les informations du realwear
        ArrayList<PeoplbrainPlayerEventListener> eventListeners = getEventListener() ;
        if (eventListeners != null) {
            for(PeoplbrainPlayerEventListener eventListener : eventListeners ) {

                if( eventListener.operatorInformationsAreDisplayed() ) {

                    return true ;
                }
            }
        }

        return false ;
    }

    /**
     * Affiche ou cache les informations du realwear lorsque l'on est en pause
     *
     * @param isPause
     */
    public void hideRealwearInformationsNumbers(boolean isPause) {

        // Targets the foremost screen: author, else inputs, else the player with its overlays.
        // When a listener shows operator information, each present player-side screen is told to
        // hide regardless of isPause. Otherwise the stop screen takes precedence over pause, and
        // the player page is updated only in the player state.
        if( getAuthorPageFragment() != null ) {

            getAuthorPageFragment().hideRealwearInformationsNumbers(isPause) ;
        } else if( getInputsPageFragment() != null ) {

            getInputsPageFragment().hideRealwearInformationsNumbers(isPause) ;
        } else if( getPicomtoPlayerPageFragment() != null ) {

            if( operatorInformationsAreDisplayed() ) {

                if( getPicomtoPausePageFragment() != null ) {
                    getPicomtoPausePageFragment().hideRealwearInformationsNumbers(true) ;
                }

                if( getPicomtoStopPageFragment() != null ) {
                    getPicomtoStopPageFragment().hideRealwearInformationsNumbers(true) ;
                }

                getPicomtoPlayerPageFragment().hideRealwearInformationsNumbers(true) ;
            } else {

                // un player ou pause ou stop
                if( getPicomtoStopPageFragment() != null ) {

                    getPicomtoStopPageFragment().hideRealwearInformationsNumbers(isPause) ;
                } else if( getPicomtoPausePageFragment() != null ) {

                    getPicomtoPausePageFragment().hideRealwearInformationsNumbers(isPause) ;
                }

                if( getPlayerFragment().getCurrentState() == STATE_PLAYER_PAGE ) {

                    getPicomtoPlayerPageFragment().hideRealwearInformationsNumbers(isPause) ;
                }
            }
        }
    }

    /**
     * Met à jour le currentlang
     *
     * @param currentLang nouvelle langue à afficher
     */
    public void updateCurrentLanguage(String currentLang) {

        // Stores the code, then passes it to the author screen and the player view;
        // notifyLanguageChanged informs the listeners separately.
        setCurrentLanguage(currentLang);

        if( getAuthorPageFragment() != null ) {
            getAuthorPageFragment().updateAuthorPage(null, howTo) ;
        }

        if( getPeoplbrainView() != null ) {

            getPeoplbrainView().updateCurrentLanguage(getCurrentLanguage()) ;
        }
    }

    /**
     * Change le state du player
     *
     * @param newState nouveau state à afficher
     */
    public void updateCurrentState(Integer newState) {

        // State changes made through this method notify navigation listeners, so their controls
        // match the new screen.
        setCurrentState(newState);

        listenerOnNavigationUpdate();
    }

    //
    // EVENT
    //
    public void onClickOnRebusButton(Page currentPage) {

        // Each end-of-run button sets the finished flag first and then notifies. This one sends a
        // discard, the mistake button a cancel and the finish button a completion. Back-later
        // clears the flag and closes the result screen.
        setFinished(true);
        discardPage(currentPage) ;
    }

    public void onClickOnResumeButton(Page currentPage) {

        resumePlayer(currentPage) ;
    }

    public void onClickOnBackLaterButton() {

        setFinished(false) ;
        onClosePlayer();
    }

    public void onClickFinishedButton(Page currentPage) {

        setFinished(true) ;
        onCompletedPlayer(currentPage) ;
    }

    public void onClickOnMistakeButton(Page currentPage) {

        setFinished(true);
        cancelPlayerPage(currentPage) ;
    }

    public void onClickPlayAuthorPage() {

        // Leaving the author page needs connectivity. The running chronometer opens before
        // notifyPlayerStart; then the inputs screen is shown when the how-to has inputs, and the
        // player otherwise.
        if( isConnected() ) {

            hideAuthorPage() ;
            resumeRunningTime();
            notifyPlayerStart();

            if( howTo.getInput() != null && howTo.getInput().size() > 0 ) {
                showInputsPage("replace");
            } else {
                showPlayerPage("replace");
            }
        } else {

            listenerNotifyConnectivityChanged(false);
        }
    }

    public void onClosePlayer() {

        // Removes the result screen and tells listeners the player closed; the fragment itself
        // stays in place.
        hideResultPage();

        notifyPlayerClosed();
    }

    public void onCompletedPlayer(Page currentPage) {

        // arrête le chrono
        pauseRunningTime();

        // The running chronometer has just been closed. The result screen replaces the player
        // before listeners learn of the completion with the last page.
        showResultAfterPlayer();

        notifyPlayerCompleted(currentPage);
    }

    /**
     * Needs the player view, a how-to and a non-empty link, otherwise it returns at once. The
     * context falls back to the activity when getContext() is null.
     */
    public void onClickEventDefault(int type, String link, PageElement pageElement, Page page) {

        // si le link est vide, on ne va pas plus loin
        if( getPeoplbrainView() == null || getHowTo() == null || link == null || link.length() <= 0 ) {

            return ;
        }

        Context ctx = null ;

        if( getContext() != null ) {

            ctx = getContext() ;
        } else if( getActivity() != null ) {

            ctx = getActivity() ;
        }

        switch (type) {
            case PeoplbrainPlayerEvent.EVENT_TYPE_STRING: // lien web

                // SI C'EST UNE URL VERS UN GUIDE, NOUS LE FAISONS AFFICHER
                if( ctx != null ) {
                    if( isPicomtoGuideLink(link) ) {
                        notifyOpeningGuide(link) ;
                    } else {

                        PeoplbrainCustomTab.launchTab(ctx, link) ;
                    }
                }

                break;

            // Account and hashtag links append the text to the account or search base URL that
            // GlobalUtils returns.
            case PeoplbrainPlayerEvent.EVENT_TYPE_AT: // compte

                if( ctx != null ) {

                    PeoplbrainCustomTab.launchTab(getContext(), GlobalUtils.getAccountUrl(ctx) + link);
                }

                break;
            case PeoplbrainPlayerEvent.EVENT_TYPE_HASH_TAG: // recherche

                if( ctx != null ) {

                    PeoplbrainCustomTab.launchTab(getContext(), GlobalUtils.getSearchUrl(ctx) + link);
                }

                break;
            case PeoplbrainPlayerEvent.EVENT_TYPE_AMP: // goto

                // goto des interactions : link contiens prev, next, last ou la reference d'une page précise pour y aller
                String ref = link ;

                // The keywords next, prev and last move the player. Any other text is matched
                // against page references across all how-to pages; the first match is shown, and
                // no match does nothing.
                if( ref.equals("next") ) {

                    getPeoplbrainView().next();
                } else if( ref.equals("prev") ) {

                    getPeoplbrainView().previous();
                } else if( ref.equals("last") ) {

                    getPeoplbrainView().last();
                } else {

                    // SEARCH LA PAGE DANS LE HOWTO POUR LA METTRE EN PARAMETRE
                    for (Page pageToFind : getHowTo().getPages()) {

                        if( pageToFind.getReference().equals(ref) ) {

                            getPeoplbrainView().gotoSlide(pageToFind);
                            break ;
                        }
                    }
                }

                break;

            default:
                break;
        }
    }

    /**
     * Cancel une page
     *
     * @param page page à cancel
     */
    private void cancelPlayerPage(Page page) {

        notifyPlayerCanceled(page);
    }

    /**
     * Resume une page après une pause
     *
     * @param page page à reprendre
     */
    private void resumePlayer(Page page) 
    {
        // cache la vue Pause
        hidePausePage() ;
        // Both overlays are removed, then the state follows the screen that remains: player view,
        // else author, else inputs. With none of them, the state stays as it was. The chronometer
        // stays paused on the author page and runs otherwise.
        hideStopPage() ;

        notifyPlayerResume(page) ;

        if( getPeoplbrainView() != null ) {

            updateCurrentState(STATE_PLAYER_PAGE) ;
        } else if( getAuthorPageFragment() != null) {

            updateCurrentState(STATE_AUTHOR_PAGE) ;
        } else if( getInputsPageFragment() != null) {

            updateCurrentState(STATE_INPUT_PAGE) ;
        }

        if( getCurrentState() != null && getCurrentState().equals(STATE_AUTHOR_PAGE) ) {

            // en mode author, le chrono reste en pause
            pauseRunningTime();
        } else {

            resumeRunningTime();
        }

        // met à jour la view
        if( getPicomtoPlayerPageFragment() != null && getPicomtoPlayerPageFragment().getPeoplbrainView() != null ) {

            getPicomtoPlayerPageFragment().getPeoplbrainView().updateNavbar();
        }

        // affiche les informations du realwear
        hideRealwearInformationsNumbers(false) ;
    }

    private void discardPage(Page page) {

        notifyPlayerDiscarded(page);
    }

    private void showResultAfterPlayer() 
    {
        // Destroys the player view and removes its screen before the result screen replaces the
        // container.
        hidePlayerPage();

        showResultPage("replace") ;
    }

    /**
     * Only the first page is checked: the how-to counts as templated when that page's template
     * number is not 0.
     */
    private boolean hasTemplatePage() 
    {
        HowTo howto = getHowTo() ;
        if( howto != null && getHowTo().getPages() != null && getHowTo().getPages().size() > 0 ) {

            Page firstPage = getHowTo().getPages().iterator().next();
            if( firstPage != null && firstPage.getTemplate() != null && firstPage.getTemplate().getTemplate() != 0 ) {

                return true ;
            }
        }

        return false ;
    }

    /**
     * retourne vrai si le howto a une template page
     */
    public boolean isTemplated() 
    {
        return hasTemplatePage();
    }

    public boolean isTemplatedActivated() {
        return GlobalUtils.isTemplateActivated(getServer());
    }

    /**
     * Indique si une des pages demande un mot de passe (résultat mis en cache)
     */
    public boolean containsRequiresPass() {

        // The first answer is cached for the life of the fragment, including the false returned
        // while no pages exist; later how-to changes do not reset it. Example: a page without
        // requirePass followed by one with it gives true, and the loop stops at the second page.
        if( requiresPassCache != null ) {

            return requiresPassCache ;

        } else if( getPages() != null ) {

            // on regarde si le howto a un requirePass sur une de ses pages
            for (Page page : getPages()) {
                if (page.getRequirePass() != null && page.getRequirePass()) {

                    requiresPassCache = true ;

                    return requiresPassCache;
                }

                requiresPassCache = false ;
            }
        }

        if( requiresPassCache == null ) {
            requiresPassCache = false ;
        }

        return requiresPassCache;
    }

    /**
     * Retourne la page current fragment
     */
    public PageFragment getCurrentPageFragment() {
        // Expects the player page fragment, its view and its pager to exist.
        return getPicomtoPlayerPageFragment().getPeoplbrainView().getPageFragmentByPage(getPicomtoPlayerPageFragment().getPeoplbrainView().getPeoplbrainViewPager().getCurrentPage());
    }

    /**
     * Permet de savoir si un bouton cliqué dans le player est un lien guide picomto ou non
     */
    public boolean isPicomtoGuideLink(String link) {

        if( link == null ) {
            return false ;
        }

        Uri uri = Uri.parse(link) ;
        if( uri == null ) {
            return false ;
        }

        // vérifie si le domaine appartient à la liste des domaines picomto
        if (!GlobalUtils.getDomainNames(getContext()).contains(uri.getHost())) {

            return false ;
        }

        List<String> segments = uri.getPathSegments() ;
        if( segments == null || segments.size() <= 1 ) {

            return false ;
        }

        // le lien est un guide si l'avant-dernier segment est "q"
        if(segments.get(segments.size() -2) != null && segments.get(segments.size() -2).equals("q") ) {

            return true ;
        }

        return false ;
    }

    /**
     * Active ou désactive le bouton pictogram
     */
    private void updatePictogramEvents() {

        // Enabled only when the server allows pictograms and the how-to contains some; the display
        // flag is sent as false.
        listenerPictogramEvents(GlobalUtils.isPictogramActivated(getServer()) && getHowTo().containsPictograms(), false);
    }

    //
    // LE TIMER
    //

    /**
     * Annule le timer
     */
    private void cancelTimer() {

        // A cancelled java.util.Timer cannot be scheduled again, so the field is cleared to let
        // launchTimers create a new one.
        if (timer != null) {
            timer.cancel();
            timer = null ;
        }
    }

    public void launchTimers() {

        // Starts at most one timer. The first tick runs at once and later ones every
        // getPeriodTimer ms. Each tick runs on the Timer thread and posts refreshTimers to the UI
        // thread, because listeners update views.
        if (timer == null) {

            timer = new Timer() ;
            timer.scheduleAtFixedRate(new TimerTask() {

                public void run() {

                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {

                            // refreshTimers updates spent and pause time before the discrepancy
                            // and the global difference, which both read the just-updated
                            // spentTime.
                            refreshTimers();
                        }
                    });
                }
            }, 0, getPeriodTimer());
        }
    }

    /**
     * Rafrasichit les timers
     */
    public void refreshTimers() {

        // -- CHRONO GLOBAL DE SESSION DU PLAYER --

        refreshSpentTime();

        // -- CHRONO DE PAUSE

        refreshPauseTime();

        // UPDATE LE TEMPS D'ECART
        updateDiscrepanciesTime() ;

        // UPDATE CALCULE AU DESSUS OU EN DESSOUS
        updateGlobalDifferenceTime() ;
    }

    /**
     * Rafraichi le spent time
     */
    private void refreshSpentTime() {

        // A finished view whose result page is completed shows the stored duration. Otherwise the
        // total is the resumed duration plus closed running time, plus the open interval when not
        // in pause or stop. Example: 60000 resumed, 30000 past and a run started 15000 ms ago give
        // 105000. A value below the one already shown is ignored.
        long currentTimeInMilliseconds = Calendar.getInstance().getTime().getTime();

        // -- CHRONO GLOBAL DE SESSION DU PLAYER --

        long timerValue = 0 ;
        if( getPeoplbrainView() != null && getPeoplbrainView().isFinished() && getPeoplbrainView().getResultPage() != null &&  getPeoplbrainView().getResultPage().getSessionStatus() != null && getPeoplbrainView().getResultPage().getSessionStatus().equals(WorkflowCycle.WorkflowCycleSessionStatus.COMPLETED.getValue()) ) {

            // session terminée : on reprend la durée du result page
            timerValue = getPeoplbrainView().getResultPage().getDuration().longValue() ;
        } else {

            if( resumedCycle != null && resumedCycle.getDuration() != null ) {

                timerValue += resumedCycle.getDuration().longValue() ;
            }
            timerValue += pastRunningTime ;

            if( ! getCurrentState().equals(STATE_PAUSE_PAGE) && ! getCurrentState().equals(STATE_STOP_PAGE) && runStartTime > 0 ) {

                runningTimeDelta = (currentTimeInMilliseconds - runStartTime) ;

                timerValue += runningTimeDelta ;
            }

            // Regarde si la nouvelle valeur du timer est supérieur à l'ancienne
            if( timerValue > spentTime ) {

                spentTime = timerValue ;
            }

            timerValue = spentTime ;
        }

        notifyUpdateSpentTime(timerValue);
    }

    /**
     * Rafraichi la pause time
     */
    private void refreshPauseTime() {

        // Pause time counts the open interval in the pause and stop states and, in operator view,
        // on the author and inputs pages. Example: 5000 of closed pause plus a pause begun 3000 ms
        // ago gives 8000. Nothing is sent once the session is completed.
        long currentTimeInMilliseconds = Calendar.getInstance().getTime().getTime();

        // -- CHRONO DE PAUSE
        if( getPeoplbrainView() != null && getPeoplbrainView().isFinished() && getPeoplbrainView().getResultPage() != null &&  getPeoplbrainView().getResultPage().getSessionStatus() != null && getPeoplbrainView().getResultPage().getSessionStatus().equals(WorkflowCycle.WorkflowCycleSessionStatus.COMPLETED.getValue()) ) {

            return ;
        }

        // initialement à 0
        long timerValue = 0 ;

        // Si resume cycle
        if( resumedCycle != null && resumedCycle.getPauseDuration() != null) {

            timerValue += resumedCycle.getPauseDuration().longValue() ;
        }
        timerValue += pastPauseTime ;

        if( getCurrentState().equals(STATE_PAUSE_PAGE) || getCurrentState().equals(STATE_STOP_PAGE) || (isOptionOperatorView() && ( getCurrentState().equals(STATE_AUTHOR_PAGE) || getCurrentState().equals(STATE_INPUT_PAGE) ) )  )
        {

            // pas commencé à être en pause
            if( pauseStartTime > 0 ) {

                pauseTimeDelta = (currentTimeInMilliseconds - pauseStartTime) ;
                timerValue += pauseTimeDelta ;
            }
        }

        // Regarde si la nouvelle valeur du timer est supérieur à l'ancienne
        if( timerValue > totalPauseTime ) {

            totalPauseTime = timerValue ;
        }

        notifyUpdatePauseTime(totalPauseTime) ;
    }

    /**
     * Met à jour le temps d'écart
     */
    private void updateDiscrepanciesTime() {

        // Positive when the spent time exceeds the how-to's expected total: 650000 spent against
        // 600000 gives 50000.
        if( getHowTo() != null && getHowTo().getTotalTime() != null ) {

            discrepanciesTime = (spentTime - getHowTo().getTotalTime().longValue()) ;
            notifyUpdateDiscrepanciesTime(discrepanciesTime);
        }
    }

    /**
     * Met à jour le calcul de la différence global entre les manufacturing order time et le temps de resultats deja effectués
     */
    private void updateGlobalDifferenceTime() {

        // CALCUL DE LA DIFFERENCE GLOBALE : (MO CYCLE GROUP TIME + SPENT TIME) - MO TOTAL TIME
        if( getManufacturingOrder() != null && getManufacturingOrder().getManufacturingOrderCycleGroup() != null && getManufacturingOrder().getManufacturingOrderCycleGroup().getTotalTime() != null && getManufacturingOrder().getManufacturingOrderCycleGroup().getTotalTime() >= 0 ) {

            // Example: a cycle group total of 3000000 plus 400000 spent, against 10 units of
            // 350000, gives -100000. When the order lacks a usable group total, the previous value
            // (initially 0) is sent again.
            globalDifferenceTime = (getManufacturingOrder().getManufacturingOrderCycleGroup().getTotalTime().longValue() + spentTime) - (getManufacturingOrder().getQuantity() * getManufacturingOrder().getTotalTime().longValue());
        }

        notifyUpdateGlobalDifferenceTime(globalDifferenceTime);
    }

    public long getPeriodTimer() {
        // 60000 ms between refreshes when optionWorkOnGlass is set, 15000 ms otherwise.
        return isOptionWorkOnGlass() ? 60000 : 15 * 1000;
    }

    private void resumeRunningTime() {

        // Closes the pause interval measured at the last tick into the resumed cycle's pause
        // duration, or into pastPauseTime. It then opens a running interval unless one is already
        // open, meaning its start is above 0.
        if( resumedCycle != null && resumedCycle.getPauseDuration() != null ) {

            resumedCycle.setPauseDuration(resumedCycle.getPauseDuration() + pauseTimeDelta);
        } else {
            pastPauseTime += pauseTimeDelta ;
        }

        pauseTimeDelta = 0 ;
        pauseStartTime = 0 ;
        if( runStartTime <= 0 ) {

            runStartTime = Calendar.getInstance().getTime().getTime() ;
        }

        launchTimers();
    }

    private void pauseRunningTime() {

        // ajoute le temps écoulé à la durée du cycle repris
        if( resumedCycle != null && resumedCycle.getDuration() != null ) {

            // Mirror of resumeRunningTime: the running delta goes to the resumed cycle's duration
            // or to pastRunningTime, and a pause interval opens unless one is already open.
            resumedCycle.setDuration(resumedCycle.getDuration() + runningTimeDelta);
        } else {
            pastRunningTime += runningTimeDelta ;
        }

        runningTimeDelta = 0 ;
        runStartTime =  0 ;
        if( pauseStartTime <= 0 ) {

            pauseStartTime = Calendar.getInstance().getTime().getTime() ;
        }

        launchTimers();
    }

    //
    // RESUME SYNCHRONISATION
    //
    public void setManufacturingOrder(ManufacturingOrder manufacturingOrder)
    {
        this.manufacturingOrder = manufacturingOrder ;
    }

    public ManufacturingOrder getManufacturingOrder()
    {
        return this.manufacturingOrder ;
    }

    public WorkflowCycle getResumedCycle() {
        return resumedCycle;
    }

    public void setResumedCycle(WorkflowCycle resumedCycle) {
        this.resumedCycle = resumedCycle;
    }

    private void restoreResumedAnswers() {

        // Each stored answer goes to the first page on the current path that holds the referenced
        // element with a PreviewForm, and that page becomes answered and not editable. For
        // checkbox and radio forms, a String value marks the first matching item, and a list value
        // marks every item whose reference it contains. Answers for elements off the current path
        // are not restored.
        if( howTo != null && resumedCycle != null ) {

            // Boucle sur chacune des réponses récupérés du cycle repris
            for(Response storedAnswer : getResumedCycle().getForm()) {

                if( storedAnswer != null ) {

                    // Boucle sur les pages du howto
                    for( Page page : getPages() ) {

                        if( page != null && page.getElements() != null && ! page.getElements().isEmpty() && page.findPageElement(storedAnswer.getDiapoPageElementReference()) != null ) {

                            // Récupère le page element
                            PageElement pageElement = page.findPageElement(storedAnswer.getDiapoPageElementReference()) ;
                            if( pageElement.getPreview() instanceof PreviewForm ) {

                                PreviewForm previewForm = (PreviewForm) pageElement.getPreview() ;
                                previewForm.setPreviousAnswer(storedAnswer);
                                page.setAnswered(true);
                                page.setLocalAnswered(true);
                                page.setEditable(false);

                                // Vérifie si on avait déjà été choisi le currentAnswer
                                if( previewForm.getType() != null && (previewForm.getType().equals("checkbox") || previewForm.getType().equals("radio")) && previewForm.getList() != null ) {

                                    for( PreviewFormItem formItem : previewForm.getList() ) {

                                        if( storedAnswer.getValue() instanceof String ) {

                                            if( ((String) storedAnswer.getValue()).equals(formItem.getReference()) ) {

                                                formItem.setCurrentAnswer(true);
                                                break ;
                                            }
                                        } else if( storedAnswer.getValue() instanceof ArrayList ) {

                                            for( String formItemTagReference : (ArrayList<String>) storedAnswer.getValue() ) {

                                                if( formItemTagReference.equals(formItem.getReference()) ) {

                                                    formItem.setCurrentAnswer(true);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }

                                previewForm.setHasError(false);
                                previewForm.setCurrentAnswer(storedAnswer.getValue());

                                break ;
                            }
                        }
                    }
                }
            }
        }
    }

    public void updateResultPage(WorkflowCycle resultPage) {

        // When the order has no cycle group, or one whose id is null or not above 0, a group
        // holding only the cycle's group id is attached.
        setResultPage(resultPage);

        // crée le cycle group à partir de l'id porté par le cycle si le manufacturing order n'en a pas de valide
        if( resultPage != null && resultPage.getManufacturingOrderCycleGroupId() != null && getManufacturingOrder() != null && (getManufacturingOrder().getManufacturingOrderCycleGroup() == null || getManufacturingOrder().getManufacturingOrderCycleGroup().getId() == null || (getManufacturingOrder().getManufacturingOrderCycleGroup().getId() != null && getManufacturingOrder().getManufacturingOrderCycleGroup().getId() <= 0)) ) {

            ManufacturingOrderCycleGroup cycleGroup = new ManufacturingOrderCycleGroup();
            cycleGroup.setId(resultPage.getManufacturingOrderCycleGroupId());
            getManufacturingOrder().setManufacturingOrderCycleGroup(cycleGroup);
        }
    }

    public void setServer(Server server) {
        this.server = server;
    }

    public Server getServer() {
        return server;
    }

    public PeoplbrainUserSession getUserSession() {
        return userSession;
    }

    public void setUserSession(PeoplbrainUserSession userSession) {
        this.userSession = userSession;
    }

    private void unregisterUploadReceiver() {

        if( workflowReceiver != null && getContext() != null ) {

            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(workflowReceiver);
        }
    }

    private void registerUploadReceiver() {

        // Listens for the offline service's uploaded action through LocalBroadcastManager;
        // registration is skipped while no context is available.
        if( workflowReceiver != null ) {

            IntentFilter uploadFilter = new IntentFilter();
            uploadFilter.addAction("com.elvovik.peoplbrain.offline.service.uploaded");

            if( getContext() != null ) {

                LocalBroadcastManager.getInstance(getContext()).registerReceiver(workflowReceiver, uploadFilter);
            }
        }
    }

    /**
     * Returns the view of the player page fragment, or null when that screen is not added; most
     * calls in this class check for null before use.
     */
    public PeoplbrainPlayerView getPeoplbrainView() {

        if( getFragmentManager() != null ) {

            PicomtoPlayerPageFragment playerPageFragment = (PicomtoPlayerPageFragment) getFragmentManager().findFragmentByTag("player_page_fragment");
            if( playerPageFragment != null ) {
                return playerPageFragment.getPeoplbrainView() ;
            }
        }

        return null ;
    }

    public PicomtoPlayerLayout getPicomtoPlayerLayout() {
        return layout;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ///
    /// Receiver for Workflow Upload
    ///
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private class WorkflowReceiver extends BroadcastReceiver {

        public WorkflowReceiver() {
            super();
        }

        /**
         * Only WorkflowCycle payloads are used. The player keeps its own result page when its
         * updatedAt timestamp is equal or later: a stored 200 beats an incoming 150, and a tie
         * also keeps the stored cycle.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            if( intent != null ) {

                System.out.println("PLAYER: PeoplbrainWorkflowReceiver Workflow data !");

                if( intent.hasExtra("com.elvovik.peoplbrain.offline.service.uploaded.object") ) {

                    Serializable uploadedObject = intent.getSerializableExtra("com.elvovik.peoplbrain.offline.service.uploaded.object") ;

                    if( uploadedObject instanceof WorkflowCycle ) {

                        ////////////////
                        /// WORKFLOW ///
                        ////////////////

                        // ne remplace pas si celle du player est plus récente
                        if( getResultPage() != null && getResultPage().getUpdatedAtTimestamp() >= ((WorkflowCycle) uploadedObject).getUpdatedAtTimestamp() ) {
                            return ;
                        }

                        updateResultPage((WorkflowCycle) uploadedObject);
                    }
                }
            }
        }
    }
}
