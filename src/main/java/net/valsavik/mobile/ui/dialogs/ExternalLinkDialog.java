/*
 * A dialog fragment that quotes the link in its confirmation message; yes hands the URL to the
 * system to view, and no only closes the dialog.
 */
package net.valsavik.mobile.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import net.valsavik.mobile.R;

/**
 * Asks before leaving the app for a link, then opens it with ACTION_VIEW.
 */
public class ExternalLinkDialog extends DialogFragment {

    /**
     * The URL goes into the arguments rather than a field because the framework rebuilds a dialog
     * fragment with its no-argument constructor and restores only its arguments, for example after
     * a rotation.
     */
    public static ExternalLinkDialog newInstance(String url) {
        ExternalLinkDialog dialog = new ExternalLinkDialog();
        Bundle args = new Bundle();
        args.putString("url", url);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Final so the click listener below can capture it.
        final String url = getArguments().getString("url");
        return new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.external_link_message, url))
                .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uri.parse does no checking; the system picks the app that opens the URI.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .setNegativeButton(R.string.button_no, null)
                .create();
    }
}
