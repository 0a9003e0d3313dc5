package com.g.hubbub.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.g.hubbub.R;
import com.g.hubbub.controllers.SettingsController;

/**
 * Reports an issue: a description and an optional photo, handed to the user's mail or message
 * app to send. The photo is picked with request 2215; the home activity routes that result to
 * onActivityResultFromHomeActivity, as does this fragment's own result.
 */
public class IssueReportFragment extends Fragment {

    private static final String TAG = "IssueReportFragment";
    public static final int RC_PICK_PHOTO = 2215;

    public Context context;
    public EditText descriptionInput;
    public ImageView photoPreview;
    public Uri photoUri;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_issue_report, container, false);
        descriptionInput = view.findViewById(R.id.issueReportDescription);
        photoPreview = view.findViewById(R.id.issueReportPhoto);
        view.findViewById(R.id.issueReportAddPhoto).setOnClickListener(v -> pickPhoto());
        view.findViewById(R.id.issueReportSend).setOnClickListener(v -> send());
        return view;
    }

    public final void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, RC_PICK_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onActivityResultFromHomeActivity(requestCode, resultCode, data);
    }

    public void onActivityResultFromHomeActivity(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_PICK_PHOTO || resultCode != Activity.RESULT_OK || data == null || data.getData() == null)
            return;
        photoUri = data.getData();
        if (photoPreview != null) {
            photoPreview.setVisibility(View.VISIBLE);
            photoPreview.setImageURI(photoUri);
        }
    }

    public final void send() {
        String description = descriptionInput.getText().toString().trim();
        if (TextUtils.isEmpty(description)) {
            descriptionInput.setError(getString(R.string.frag_issue_empty));
            return;
        }
        String name = SettingsController.getUserName(context);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.frag_issue_subject));
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(name) ? description : description + "\n\n" + name);
        if (photoUri != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, photoUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }
        startActivity(Intent.createChooser(intent, getString(R.string.frag_issue_send)));
        descriptionInput.setText("");
        photoUri = null;
        photoPreview.setVisibility(View.GONE);
    }
}
