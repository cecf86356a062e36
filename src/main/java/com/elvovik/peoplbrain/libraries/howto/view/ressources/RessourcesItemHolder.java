/*
 * Renders one language's row of downloadable resource formats and starts the downloads that row
 * offers. The adapter calls updateView on each bind with a language code, that language's
 * format-to-link map and one flag per format. For each of the four formats, updateView hides its
 * IconTextView, or shows it with a download label and a click listener, or shows it with a
 * generated label and no listener. A click passes the link to downloadFile, which queues it with
 * the system DownloadManager, adds the session cookies when a client has them, and shows a
 * snackbar.
 */
package com.elvovik.peoplbrain.libraries.howto.view.ressources;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;

import java.util.HashMap;

public class RessourcesItemHolder extends RecyclerView.ViewHolder {

    private RessourcesViewRecyclerAdapter adapter;

    /**
     * These four keys are looked up in the format-to-link map given to updateView, and each one
     * drives one of the four icons.
     */
    public static String GIF_KEY = "gif";
    public static String PDF_KEY = "pdf";
    public static String PPTX_KEY = "pptx";
    public static String SCORM_KEY = "scorm";

    public RessourcesItemHolder(View itemView) {
        super(itemView);
    }

    public RessourcesItemHolder(RessourcesViewRecyclerAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
    }




    /**
     * Turns the ISO code that keys the row into the language name placed in the header title.
     */
    private String getLanguageName(String language){
        return GlobalUtils.getLangueNameByIso(language);
    }

    /**
     * The request is queued and the method returns without tracking progress or outcome; only the
     * system notification set below reports completion.
     */
    public void downloadFile(String link) {

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(link));

        //adding the cookie in request
        PeoplbrainClientSession session = PeoplbrainClientSession.getInstance();
        // The cookie header is added only when a session exists, it has a client for this context
        // and that client has cookies; otherwise the request is sent without it.
        if (session != null && session.getClient(itemView.getContext()) != null && session.getClient(itemView.getContext()).getCookies() != null) {
            request.addRequestHeader("cookie", session.getClient(itemView.getContext()).getCookies());
        }

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        DownloadManager dm = (DownloadManager) itemView.getContext().getSystemService(Context.DOWNLOAD_SERVICE);

        // getSystemService can return null, in which case nothing is queued but the snackbar below
        // is still shown.
        if (dm != null) {
            dm.enqueue(request);
        }

        if (itemView.getRootView() != null) {
            GlobalUtils.displayNeutralSnackBar(itemView.getRootView(), itemView.getContext(), itemView.getResources().getString(R.string.peoplbrain_file_downloading), Toast.LENGTH_SHORT);
        }

    }



    /**
     * downloadLinksByFormat must not be null, and for each format key it contains, the matching
     * flag must be non-null because it is unboxed in an if. A key present with a null link still
     * shows its icon, only without a click listener.
     */
    public void updateView(String selectedLanguage, HashMap<String, String> downloadLinksByFormat, Boolean pdfVisible, Boolean scormVisible, Boolean gifVisible, Boolean pptxVisible) {
        TextView textviewHeader = itemView.findViewById(R.id.textview_download_ressource);

        IconTextView iconTextviewPdf = itemView.findViewById(R.id.icon_textview_pdf);
        IconTextView iconTextviewPptx= itemView.findViewById(R.id.icon_textview_pptx);
        IconTextView iconTextviewGif = itemView.findViewById(R.id.icon_textview_gif);
        IconTextView iconTextviewScorm = itemView.findViewById(R.id.icon_textview_scorm);

        // The header string resource is formatted with the language name, so each row's title
        // names the language its links belong to.
        String title = itemView.getResources().getString(R.string.peoplbrain_howto_detail_download_ressources_lang,getLanguageName(selectedLanguage));

        if (textviewHeader != null) {
            textviewHeader.setText(title);
        }

        // Each format block follows the same steps. If the key is absent, the icon is hidden. If
        // it is present, the icon is shown, any old listener is cleared, and the label is chosen
        // by the flag.
        if (iconTextviewPdf != null) {
            if (downloadLinksByFormat.containsKey(PDF_KEY)) {
                iconTextviewPdf.setVisibility(View.VISIBLE);
                // Clearing first matters because holders are recycled: a row bound earlier with a
                // link would otherwise keep its listener and download the previous row's file.
                iconTextviewPdf.setOnClickListener(null);
                // When true, the file can be fetched and gets a download listener; when false, the
                // generated label is shown and the icon stays without a listener.
                if (pdfVisible) {
                    iconTextviewPdf.setTextView(itemView.getResources().getString(R.string.peoplbrain_howto_detail_download_pdf));
                    if(downloadLinksByFormat.get(PDF_KEY)!= null) {
                        iconTextviewPdf.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                downloadFile(downloadLinksByFormat.get(PDF_KEY));
                            }
                        });
                    }
                } else {
                    iconTextviewPdf.setTextView(itemView.getResources().getString(R.string.peoplbrain_howto_detail_generated_pdf));
                }
                // disabled receives the same flag that chose the label, so the icon's state and
                // its text always agree.
                iconTextviewPdf.disabled(pdfVisible);
            } else {
                // GONE rather than INVISIBLE, so a missing format leaves no gap in the row.
                iconTextviewPdf.setVisibility(View.GONE);
            }
        }

        // Same rules as the PDF block, keyed by PPTX_KEY and driven by pptxVisible.
        if (iconTextviewPptx != null) {
            if (downloadLinksByFormat.containsKey(PPTX_KEY)) {
                iconTextviewPptx.setVisibility(View.VISIBLE);
                iconTextviewPptx.setOnClickListener(null);
                if (pptxVisible) {
                    iconTextviewPptx.setTextView(itemView.getResources().getString(R.string.peoplbrain_howto_detail_download_pptx));
                    if(downloadLinksByFormat.get(PPTX_KEY)!= null) {
                        iconTextviewPptx.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                downloadFile(downloadLinksByFormat.get(PPTX_KEY));
                            }
                        });
                    }
                } else {
                    iconTextviewPptx.setTextView(itemView.getResources().getString(R.string.peoplbrain_howto_detail_generated_pptx));
                }
                iconTextviewPptx.disabled(pptxVisible);
            } else {
                iconTextviewPptx.setVisibility(View.GONE);
            }
        }

        // Same rules as the PDF block, keyed by GIF_KEY and driven by gifVisible.
        if (iconTextviewGif != null) {
            if (downloadLinksByFormat.containsKey(GIF_KEY)) {
                iconTextviewGif.setVisibility(View.VISIBLE);
                iconTextviewGif.setOnClickListener(null);
                if (gifVisible) {
                    iconTextviewGif.setTextView(itemView.getResources().getString(R.string.peoplbrain_howto_detail_download_gif));
                    if(downloadLinksByFormat.get(GIF_KEY)!= null) {
                        iconTextviewGif.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                downloadFile(downloadLinksByFormat.get(GIF_KEY));
                            }
                        });
                    }
                } else {
                    iconTextviewGif.setTextView(itemView.getResources().getString(R.string.peoplbrain_howto_detail_generated_gif));
                }
                iconTextviewGif.disabled(gifVisible);
            } else {
                iconTextviewGif.setVisibility(View.GONE);
            }
        }

        // Same rules as the PDF block, keyed by SCORM_KEY and driven by scormVisible.
        if (iconTextviewScorm != null) {
            if (downloadLinksByFormat.containsKey(SCORM_KEY)) {
                iconTextviewScorm.setVisibility(View.VISIBLE);
                iconTextviewScorm.setOnClickListener(null);
                if (scormVisible) {
                    iconTextviewScorm.setTextView(itemView.getResources().getString(R.string.peoplbrain_howto_detail_download_scorm));
                    if(downloadLinksByFormat.get(SCORM_KEY)!= null) {
                        iconTextviewScorm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                downloadFile(downloadLinksByFormat.get(SCORM_KEY));
                            }
                        });
                    }
                } else {
                    iconTextviewScorm.setTextView(itemView.getResources().getString(R.string.peoplbrain_howto_detail_generated_scorm));
                }
                iconTextviewScorm.disabled(scormVisible);
            } else {
                iconTextviewScorm.setVisibility(View.GONE);
            }
        }
    }

}
