/*
 * Packs the share details into the fragment's arguments through newInstance. onCreateDialog reads
 * them back when the dialog is built, and the positive button turns them into a plain-text share
 * intent. Only that button sends anything; cancel just closes the dialog.
 */
package com.neusoft.neuchild.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.neusoft.neuchild.net.RequestSender;
import com.neusoft.neuchild.xuetang.teacher.R;

/**
 * Asks whether to share a book (or the app) and shares it through the system share sheet: its
 * name, description and page address.
 */
public class ShareDialogFragment extends DialogFragment {

    /**
     * isApp true shares the app rather than the book with the id.
     */
    public static ShareDialogFragment newInstance(boolean isApp, int id, String imageUrl, String name, String desc) {
        // The values go into the argument Bundle, not into fields, so the platform can rebuild the
        // dialog with them after a configuration change.
        Bundle args = new Bundle();
        args.putBoolean("is_app", isApp);
        args.putInt("id", id);
        args.putString("image", imageUrl);
        args.putString("name", name);
        args.putString("desc", desc);
        ShareDialogFragment fragment = new ShareDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Final so the click listener can read it. The values are read when the button is tapped,
        // not when the dialog is built.
        final Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.share_title)
                .setMessage(args.getString("name"))
                .setPositiveButton(R.string.share_to_friends, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // For example, isApp false with id 42 gives
                        // web/share/book.html?book_id=42. When isApp is true, the id is ignored.
                        String page = args.getBoolean("is_app") ? "web/share/app.html"
                                : "web/share/book.html?book_id=" + args.getInt("id");
                        Intent send = new Intent(Intent.ACTION_SEND);
                        send.setType("text/plain");
                        send.putExtra(Intent.EXTRA_SUBJECT, args.getString("name"));
                        // RequestSender.toUrl joins the relative page to the server's base
                        // address. The text then holds the name, the description and that address
                        // on three lines.
                        send.putExtra(Intent.EXTRA_TEXT, args.getString("name") + "\n" + args.getString("desc")
                                + "\n" + RequestSender.toUrl(page));
                        // A chooser makes the system ask for the target app each time, under the
                        // dialog's own title.
                        startActivity(Intent.createChooser(send, getString(R.string.share_title)));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
