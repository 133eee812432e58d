/*
 * Turns a scanned business-card photo into a prefilled new-contact form. onCreate takes an image
 * path from the intent, and recognizeCard JPEG-encodes the image, uploads it to a recognition
 * endpoint and parses the vCard text that comes back. Fields of the first vCard are mapped into
 * contact and account JSON objects and handed to ContactDetailActivity, after which this screen
 * closes. The decoded bitmap is kept in a field so that onDestroy can recycle it.
 */
package com.velnorel.android.activity.crm.account;

import a_vcard.android.syncml.pim.PropertyNode;
import a_vcard.android.syncml.pim.VDataBuilder;
import a_vcard.android.syncml.pim.VNode;
import a_vcard.android.syncml.pim.vcard.VCardException;
import a_vcard.android.syncml.pim.vcard.VCardParser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.utils.ImageUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 名片扫描完成返回信息界面
 * 
 */
public class VCardInfoActivity extends BaseActivity {

	private Bitmap scannedBitmap; // 扫描的bitmap
	/**
	 * Holds the JPEG bytes that are uploaded as the upfile part.
	 */
	private ByteArrayInputStream imageStream;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vcard_info_activity);

		Intent intent = getIntent();
		String path = intent.getStringExtra("path");

		recognizeCard(path);
	}

	/**
	 * 识别名片
	 * 
	 * @param path
	 */
	private void recognizeCard(String path) {
		try {
			// 图片压缩
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			scannedBitmap = ImageUtils.decodeSampledBitmap(path, 1024, 780);
			// Quality 100 is the highest JPEG quality setting, and the whole image is held in
			// memory before upload.
			scannedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

			// 名片识别
			imageStream = new ByteArrayInputStream(baos.toByteArray());
			// Sent as a multipart upload; the success handler treats the reply body as vCard text.
			RequestParams params = new RequestParams();
			params.put("upfile", imageStream);
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(
					"http://bcr2.intsig.net/BCRService/BCR_VCF2?user=scan-user@mail.example&pass=YOUR_PASSWORD&lang=7",
					params, new WiseResponseHandler() {
						@Override
						public void onSuccess(String content) {
							LogUtils.d("AsyncHttpClient success: ", content);
							// 解析Vcard
							VCardParser parser = new VCardParser();
							VDataBuilder builder = new VDataBuilder();
							try {
								// An unparsable reply throws into the catch below, so no form is
								// opened and only a stack trace is printed.
								boolean parsed = parser.parse(content,
										"utf-8", builder);
								if (!parsed) {
									throw new VCardException(
											"Could not parse vCard file: "
													+ content);
								}

								// Only the first vCard is used, because the loop ends with break
								// after handling it.
								List<VNode> vNodeList = builder.vNodeList;
								Iterator<VNode> i = vNodeList.iterator();
								while (i.hasNext()) {
									VNode vnode = i.next();
									ArrayList<PropertyNode> proList = vnode.propList;

									// 联系人和客户Json对象
									JSONObject createAccountObject = new JSONObject();
									JSONObject createContactObject = new JSONObject();
									// 联系人信息
									String contactName = "", mobilePhone = "", email = "", jobTitle = "", phone = "", address = "";
									// 客户信息
									String accountName = "", accountPhoneNumber = "", phone2 = "", fax = "", addr = "", url = "";

									// The loop stops one short of the last property, so a TEL
									// entry can always read the property after it, whose value
									// carries the phone type.
									for(int j = 0; j < proList.size()-1; j++){
										String propertieName = proList.get(j).propName;
										String propertieValue = proList.get(j).propValue;
										if (propertieName.equals("FN")) {
											contactName = propertieValue.replaceAll(";", "");
											LogUtils.log("VCARD----FN", propertieValue);
										} else if (propertieName.equals("TEL")) {
											// 判断Type类型序号，确定为手机还是工作电话
											String typeCheck = proList.get(j+1).propValue.split(";")[1];
											if(typeCheck.equals("6,13")){//Mobile
												if (mobilePhone.equals("")) {
													mobilePhone = propertieValue;
												}
												LogUtils.log("Mobile", propertieValue);
											}else if(typeCheck.equals("5,13")){//Fax
												if (fax.equals("")) {
													fax = propertieValue;
												}
												LogUtils.log("Fax", propertieValue);
											}else if(typeCheck.equals("3,4,5,6,13")){//WorkPhone
												if (phone.equals("")) {
													phone = propertieValue;
												} else if(accountPhoneNumber.equals("")){
													accountPhoneNumber = propertieValue;
												} else if(phone2.equals("")){
													phone2 = propertieValue;
												} else {
													LogUtils.log("WorkPhone", propertieValue);
												}
											}
										}else if("EMAIL".equals(propertieName)){
											// Later EMAIL, URL, TITLE and LABEL values replace
											// earlier ones.
											email = propertieValue;
											LogUtils.log("VCARD----EMAIL", propertieValue);
										}else if("URL".equals(propertieName)){
											url = propertieValue;
											LogUtils.log("VCARD----URL", propertieValue);
										} else if ("ORG".equals(propertieName)) {
											accountName = propertieValue.replaceAll(";", "");
											LogUtils.log("VCARD----ORG", propertieValue);
										} else if("TITLE".equals(propertieName)){
											jobTitle = propertieValue;
											LogUtils.log("VCARD----TITLE", propertieValue);
										} else if("LABEL".equals(propertieName)){
											address = propertieValue;
											LogUtils.log("VCARD----LABEL", propertieValue);
											// The label fills both the contact address and the
											// account address.
											addr = propertieValue;
										}
									}
									
									if(!vnode.equals("")){
										createContactObject.put("contactName", contactName);
										createContactObject.put("mobilePhone", mobilePhone);
										createContactObject.put("email", email);
										createContactObject.put("jobTitle", jobTitle);
										createContactObject.put("phone", phone);
										createContactObject.put("address", address);

										Intent intent = new Intent(VCardInfoActivity.this, ContactDetailActivity.class);
										intent.putExtra("pageStatus", "NEWPAGE");
										intent.putExtra("initFormWithData", "yes");
										intent.putExtra("contactData", createContactObject.toString());

										// Account data is attached only when an organisation name
										// was found; otherwise the form opens with contact data
										// alone.
										if (!accountName.equals("")) {
											createAccountObject.put("accountName", accountName);
											createAccountObject.put("phone", accountPhoneNumber);
											createAccountObject.put("phone2", phone2);
											createAccountObject.put("fax", fax);
											createAccountObject.put("address", addr);
											createAccountObject.put("websiteURL", url);

											intent.putExtra("accountData", createAccountObject.toString());
										}
										
										startActivity(intent);
										// Finishing removes this screen, so going back from the
										// form does not return here.
										finish();
									}
									break;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers, byte[] content,
								Throwable error) {
							super.onFailure(statusCode, headers, content, error);
							// Apart from the base handler, a failed upload is only logged, and the
							// screen stays open.
							LogUtils.d("AsyncHttpClient", "faile");
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers a decode that failed before the field was set.
		if (scannedBitmap != null && !scannedBitmap.isRecycled()) {
			scannedBitmap.recycle();
		}
	}
}
