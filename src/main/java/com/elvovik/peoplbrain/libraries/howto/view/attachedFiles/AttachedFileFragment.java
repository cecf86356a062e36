/*
 * Shows the attached files of the how-to held by the host activity as a vertical list, or hides
 * itself when there are none. onCreateView inflates the layout and keeps its recycler view. The
 * fragment lifecycle then runs onActivityCreated, which reads the how-to from a
 * HowtoViewFragmentDetail host and attaches an AttachedFilesRecyclerAdapter to that cached view.
 */
package com.elvovik.peoplbrain.libraries.howto.view.attachedFiles;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.howto.view.HowtoViewFragmentDetail;

public class AttachedFileFragment extends Fragment {

    /**
     * Set in onCreateView and read in onActivityCreated. If inflation yields no view it stays
     * null, and no adapter is attached even when files exist.
     */
    private RecyclerView recyclerView = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With any other host type nothing is set up and the view stays as inflated.
        if (getActivity() instanceof HowtoViewFragmentDetail) {
            HowtoViewFragmentDetail fragmentDetail = (HowtoViewFragmentDetail) getActivity();
            if(fragmentDetail.getHowTo() != null && fragmentDetail.getHowTo().getAttachedFiles() != null && fragmentDetail.getHowTo().getAttachedFiles().size() > 0) {
                if(recyclerView != null) {
                    AttachedFilesRecyclerAdapter adapter = new AttachedFilesRecyclerAdapter(fragmentDetail.getHowTo().getAttachedFiles());
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                    recyclerView.setLayoutManager(linearLayoutManager);
                    recyclerView.setAdapter(adapter);
                }
            } else {
                // A null how-to, a null file list or an empty one collapses the whole fragment
                // view.
                if (getView() != null) {
                    getView().setVisibility(View.GONE);
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.attached_files_layout, container, false);
        if (view != null) {
            recyclerView = view.findViewById(R.id.recyclerview_attached_files);
        }

        return view;
    }

}
