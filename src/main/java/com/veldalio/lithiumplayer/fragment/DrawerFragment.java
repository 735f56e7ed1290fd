/*
 * Drawer panel that shows the app name with its installed version and opens a text-input dialog
 * for a network URL. The dialog's input is prefilled from clipboard text, and OK with non-empty
 * input starts PlayerActivity with the typed text as "path" and an empty "name". onCreateView
 * looks up the views, onViewCreated wires the click listeners and fills the version label, and
 * onDestroyView dismisses the last dialog built. The dialog is offered only while the host is a
 * MainActivity.
 */
package com.veldalio.lithiumplayer.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.MDButton;
import com.veldalio.lithiumplayer.R;
import com.veldalio.lithiumplayer.activity.MainActivity;
import com.veldalio.lithiumplayer.player.PlayerActivity;

public class DrawerFragment extends Fragment {

    private TextView tvApp;
    private MaterialDialog mDialogNetworkStream;
    private View vLink, vSetting;

    /**
     * Fragments are re-created through a public no-argument constructor, so this must stay public
     * and empty.
     */
    public DrawerFragment() {
    }


    public static DrawerFragment newInstance() {
        Bundle args = new Bundle();
        DrawerFragment fragment = new DrawerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_drawer, viewGroup, false);
        this.vLink = view.findViewById(R.id.vLink);
        this.tvApp = view.findViewById(R.id.tvVerApp);
        this.vSetting = view.findViewById(R.id.vSetting);
        return view;
    }

    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.vLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The URL dialog only opens when the fragment sits inside MainActivity; under any
                // other host the click does nothing.
                if (DrawerFragment.this.getActivity() != null && (DrawerFragment.this.getActivity() instanceof MainActivity)) {
                    DrawerFragment.this.showDialogNetWorkStream();
                }
            }
        });
        this.vSetting.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            }
        });
        // The label is set only while the activity is alive; with a versionName of 2.0 it reads as
        // the app name followed by "-v.2.0".
        if (getActivity() != null && !getActivity().isFinishing()) {
            try {
                this.tvApp.setText(getResources().getString(R.string.app_name) + "-v." + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // mDialogNetworkStream holds only the most recently built dialog, so this dismisses that
        // one so it does not stay up once the view is gone.
        if (this.mDialogNetworkStream != null)
            this.mDialogNetworkStream.dismiss();
    }


    private void showDialogNetWorkStream() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            // Stays empty when the clipboard holds no text, giving an empty input field.
            String textViewData = "";
            try {
                // ClipboardManager.getText returns null when there is no text clip, so toString
                // throws and the catch below leaves the empty default.
                textViewData = ((ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
            } catch (NullPointerException unused) {
            }
            // A new dialog is built on every call and replaces the field reference; its title,
            // prompt and button labels are fixed English strings.
            mDialogNetworkStream = new MaterialDialog.Builder(getActivity()).title("Network stream").content("Please enter a network URL:").inputType(InputType.TYPE_CLASS_TEXT).positiveColor(getResources().getColor(R.color.black)).negativeColor(getResources().getColor(R.color.black)).positiveText("OK").negativeText("CANCEL").callback(new MaterialDialog.ButtonCallback() {
                public void onPositive(MaterialDialog materialDialog) {
                    super.onPositive(materialDialog);
                    // Only non-empty input starts playback; empty input shows a toast instead, and
                    // the text is not checked to be a URL.
                    if (!TextUtils.isEmpty(materialDialog.getInputEditText().getText().toString())) {
                        materialDialog.dismiss();
                        Intent intent = new Intent(DrawerFragment.this.getActivity(), PlayerActivity.class);
                        intent.putExtra("name", "");
                        // The player receives the entered text unchanged as its "path" extra.
                        intent.putExtra("path", materialDialog.getInputEditText().getText().toString());
                        DrawerFragment.this.startActivity(intent);
                        return;
                    }
                    Toast.makeText(DrawerFragment.this.getActivity(), "Please enter a URL to editText", Toast.LENGTH_SHORT).show();
                }

                public void onNegative(MaterialDialog materialDialog) {
                    super.onNegative(materialDialog);
                    materialDialog.dismiss();
                }
            }).input("enter a network URL", textViewData, new MaterialDialog.InputCallback() {
                public void onInput(MaterialDialog materialDialog, CharSequence charSequence) {
                }
            }).build();
            // A dialog fresh from build() is not yet showing, so this branch runs after each
            // build.
            if (!this.mDialogNetworkStream.isShowing()) {
                this.mDialogNetworkStream.show();
                // Action buttons are styled after show(), and the positive button takes focus
                // first so a confirm key press accepts the URL.
                MDButton btnPositive = this.mDialogNetworkStream.getActionButton(DialogAction.POSITIVE);
                MDButton btnNegative = this.mDialogNetworkStream.getActionButton(DialogAction.NEGATIVE);
                btnPositive.setBackgroundResource(R.drawable.search_focus);
                btnNegative.setBackgroundResource(R.drawable.search_focus);
                btnPositive.requestFocus();
            }
        }
    }
}
