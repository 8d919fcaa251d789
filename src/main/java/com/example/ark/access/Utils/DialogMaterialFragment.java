/*
 * Shows the changelog in an AlertDialog. The body is a ChangeLogRecyclerView inflated from a
 * layout, the title comes from a string resource, and one positive button closes the dialog.
 */
package com.example.ark.access.Utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;

import com.example.ark.access.R;

import it.gmariotti.changelibs.library.view.ChangeLogRecyclerView;

public class DialogMaterialFragment extends DialogFragment {

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The view is inflated with a null parent because the AlertDialog supplies the container.
        // The cast requires the layout's root to be a ChangeLogRecyclerView, or it throws
        // ClassCastException. getActivity() must be attached here.
        ChangeLogRecyclerView changeLog = (ChangeLogRecyclerView) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.changelog_dialog, null);
        return new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme)
                .setTitle(R.string.changelog_header)
                .setView(changeLog)
                .setPositiveButton(R.string.changelog_positive_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }

}
