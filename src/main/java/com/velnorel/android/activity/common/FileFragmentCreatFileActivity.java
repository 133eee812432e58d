/*
 * Creates a folder under the parent folder whose id arrives in the "parentFolderId" extra. The
 * create button hides the keyboard and posts a Folder entity built from the typed name and the
 * parent id, then clears the field. The back button closes the screen.
 */
package com.velnorel.android.activity.common;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.util.HashMap;
import java.util.Map;

public class FileFragmentCreatFileActivity extends BaseActivity {

	private EditText fileNameEdit;
	private Button createButton;
	private ImageView backButton;
	private String parentFolderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_fragment_creat_file_activity);

		fileNameEdit = (EditText) findViewById(R.id.file_fragment_creat_file_name_edt);
		backButton = (ImageView) findViewById(R.id.file_fragment_creat_file_back_btn);
		createButton = (Button) findViewById(R.id.file_fragment_creat_file_creatfile_btn);
		Bundle extras = getIntent().getExtras();
		// getExtras returns null when the intent carries no extras, and this call would then
		// throw.
		parentFolderId = extras.getString("parentFolderId");

		createButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) v.getContext()
						.getSystemService(INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				}

				// The name is read while the request is being built, before the next line clears
				// the field. Clearing it first would send an empty folder name.
				createFolder(parentFolderId);

				fileNameEdit.setText("");
			}
		});

		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Sends entityName "Folder" and entityData as JSON holding folderName and parentFolderId; an
	 * empty name is sent as it is. Only a non-error reply gives feedback, a toast, and the
	 * activity stays open either way.
	 */
	public void createFolder(String parentFolderId) {
		RequestParams params = new RequestParams();
		params.add("entityName", "Folder");

		Map<String, String> entityMap = new HashMap<String, String>();
		entityMap.put("folderName", fileNameEdit.getText().toString());
		entityMap.put("parentFolderId", parentFolderId);
		String entityJson = JsonUtils.toJson(entityMap);

		params.add("entityData", entityJson);

		HttpUtils.post("mobileApp/create", params, new WiseResponseHandler() {

			@Override
			public void onSuccess(String responseContent) {

				if (!JsonUtils.isErrorResponse(responseContent)) {
					LogUtils.info("create", responseContent);
					Toast.makeText(
							FileFragmentCreatFileActivity.this,
							LanguageManager
									.translate("folderNameCreatSucceed"),
							Toast.LENGTH_SHORT).show();

				}
			}

		});

	}

}
