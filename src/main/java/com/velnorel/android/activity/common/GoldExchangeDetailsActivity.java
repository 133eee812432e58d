/*
 * Shows one exchangeable goods item passed in as the "dataMap" extra, lets the user enter a count
 * and choose an approver, then submits an exchange request. Typing in the count box recomputes
 * totalGold as count times the item's goldValue. Tapping the approver field opens
 * GoldExchangeApproverActivity with request code 1018, and onActivityResult copies the returned
 * contact's id and name into approverId and the field. The exchange button checks the count and
 * approver, then posts goodsId, approverId and totalGold to mobileGold/goldExchange and closes on
 * success.
 */
package com.velnorel.android.activity.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;


import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.utils.StringUtils2;
import com.velnorel.android.activity.BaseActivity;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.model.crm.account.ContactBean;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.ToastUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.FileTransfer;
import com.velnorel.android.utils.i18n.ImageLoader;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.util.HashMap;
import java.util.List;

public class GoldExchangeDetailsActivity extends BaseActivity{

    private TextView titleText;//标题

    private ImageView backButton;//返回按钮

    private ImageView pictureView;//图片

    private TextView nameText,priceText;//商品名称/价格

    private EditText countEdit;//兑换数量

    private HashMap<String,String> dataMap;

    private TextView totalGoldText;//总金额

    private String  goldValue;//金币

    /**
     * Kept in step with the count box by the text watcher; it is the value submitted as
     * "goldValue".
     */
    private int totalGold;//总金额

    private TextView approverText;//审批人

    /**
     * Starts empty so the submit check treats it as not chosen until a picker result arrives.
     */
    private String approverId="";//审批人Id

    private RelativeLayout exchangeLayout;//兑换按钮

    private String goodsId;//商品ID
    /**
     * 初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gold_exchange_details_activity);
        // This finds the views and installs the count watcher. It must run
        // before fillData, which writes into those views.
        initViews();
        // fillData reads the per-item goldValue, which the count watcher needs for its product.
        fillData();
        bindListeners();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        titleText = (TextView) findViewById(R.id.gold_exchange_details_activity_title_tv);
        backButton = (ImageView) findViewById(R.id.gold_exchange_details_activity_back_btn);
        titleText.setText(LanguageManager.translate("goldExchangeApplication"));
        pictureView = (ImageView) findViewById(R.id.gold_exchange_details_activity_picture);
        nameText = (TextView) findViewById(R.id.gold_exchange_details_activity_name);
        priceText = (TextView) findViewById(R.id.gold_exchange_details_activity_price);
        TextView count = (TextView)findViewById(R.id.gold_exchange_details_activity_count);
        countEdit = (EditText)findViewById(R.id.gold_exchange_details_activity_count_et);
        TextView approver = (TextView)findViewById(R.id.gold_exchange_details_activity_approver);
        approverText = (TextView)findViewById(R.id.gold_exchange_details_activity_approver_tv);
        totalGoldText = (TextView)findViewById(R.id.gold_exchange_details_activity_total_gold_tv);
        TextView totalText = (TextView)findViewById(R.id.gold_exchange_details_activity_total_tv);
        exchangeLayout = (RelativeLayout)findViewById(R.id.gold_exchange_details_activity_exchange_lay);
        // The signed flag lets "-" be typed; the submit check rejects any count containing it.
        countEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        count.setText(LanguageManager.translate("amount"));
        approver.setText(LanguageManager.translate("approver"));
        totalText.setText(LanguageManager.translate("totalExchangeThisTime")+"： ");
        // 为EditText设置内容变化监听器
        TextWatcher mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                if (null != str&&str.length()>0) {//兑换金钱的数量变动
                    try{
                        // Example: count "3" with goldValue "50" gives a total of 150, shown as
                        // "150" plus the translated gold word.
                        int goldNumber = Integer.parseInt(str);
                        int gold = Integer.parseInt(goldValue);
                        // parseInt throws NumberFormatException on a lone "-", on a value outside
                        // int range and on a null goldValue, so all of these land in the catch.
                        totalGold = goldNumber*gold;
                        totalGoldText.setText(totalGold+ LanguageManager.translate("gold"));
                    }catch (NumberFormatException e){//如果输入不是数字
                        //收起键盘
                        InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The keyboard is hidden only when some view has focus, since the window
                        // token comes from that view.
                        if (getCurrentFocus() != null)
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                        totalGold=0;
                        // setText re-enters this watcher; skipping it when the text is already "0"
                        // stops an endless loop when "0" itself cannot be used, as with a null
                        // goldValue.
                        if (!"0".equals(str)) {
                            countEdit.setText("0");
                        }
                        totalGoldText.setText("0"+ LanguageManager.translate("gold"));
                    }

                } else {
                    // An empty box counts as zero, so clearing the count always resets the total.
                    totalGold=0;
                    totalGoldText.setText("0"+ LanguageManager.translate("gold"));
                }
            }
        };
        countEdit.addTextChangedListener(mTextWatcher);

    }

    /**
     * 加载数据逻辑
     */
    private void fillData(){
        // Without this extra every field stays null and the screen shows no item.
        dataMap = (HashMap<String, String>)getIntent().getSerializableExtra("dataMap");
        if(dataMap!=null){
            String  description = dataMap.get("description");//商品描述
            goldValue = dataMap.get("goldValue");//商品金额
            String pictureUrl = dataMap.get("photoFileUrl");//图片http
            goodsId = dataMap.get("goodsId"); //商品ID
            // The picture goes through loadPicture, which skips a null or empty path.
            loadPicture(pictureUrl,pictureView);
            nameText.setText(description);//商品名称
            priceText.setText(goldValue+ LanguageManager.translate("gold"));
        }
    }

    /**
     * 金币兑换提交申请
     */
    private void submitExchange(){
        RequestParams params = new RequestParams();
        // Items are identified only by goodsId; the description and price are for display.
        params.put("exchangeContent", goodsId);
        params.put("toUser", approverId);
        // The total for the whole request is sent, not the per-item price.
        params.put("goldValue",totalGold);
        HttpUtils.sendRequest("mobileGold/goldExchange", params,
                new WiseResponseHandler() {
                    @Override
                    public void onSuccess(String data) {
                        LogUtils.log("GoldExchangeList", data);
                        // On an error reply the screen stays open so the user can adjust and
                        // resubmit.
                        if(JsonUtils.hasError(data)){
                            ToastUtils.showToast(GoldExchangeDetailsActivity.this,JsonUtils.getErrorMessage(data, ""));
                        }else {
                            //申请成功 提交成功
                            ToastUtils.showToast(GoldExchangeDetailsActivity.this,LanguageManager.translate("successfulOperation"));
                            finish();
                        }
                    }
                });
    }

    /**
     * 事件注册
     */
    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        exchangeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String goldExchange = countEdit.getText().toString();
                // Only blank, exactly "0" or any "-" are rejected here; other text has already
                // been turned into totalGold by the watcher.
                if (StringUtils2.isBlank(goldExchange)||"0".equals(goldExchange)||goldExchange.contains("-")){
                    ToastUtils.showToast(GoldExchangeDetailsActivity.this,LanguageManager.translate("exchangeValueCannotBeLessThan0"));
                } else if (StringUtils2.isBlank(approverId)) { //没有指定审批人
                    ToastUtils.showToast(GoldExchangeDetailsActivity.this,LanguageManager.translate("selectAnApprovedUser"));
                } else {  //申请兑换
                    submitExchange();
                }
            }
        });

        approverText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These two extras make the picker refuse the current user and return its
                // selection after the first accepted tap.
                Intent intent = new Intent(GoldExchangeDetailsActivity.this,GoldExchangeApproverActivity.class);
                intent.putExtra("selectfromActivity", "ApprovalActivity");
                intent.putExtra("selectParam", "ApprovalSelect");
                // 1018 is the code onActivityResult checks to recognise the picker's reply.
                startActivityForResult(intent,1018);
            }
        });

    }

    /**
     * 加载图片
     * @param imagePath 图片路径
     * @param image 图片控件
     */
    private void loadPicture(String imagePath,ImageView image){
        // Null and empty paths skip loading, leaving the view's existing drawable.
        if (!"".equals(imagePath)&&imagePath!=null) {
            // The URL combines the image bucket domain, the organisation id, the stored path and
            // the "w180" argument; the default avatar covers both loading and failure.
            String imageUrl = FileTransfer.buildImageUrl(
                    WiseApplication.getImgBucketDomain(), WiseApplication.getOrganizationId(),
                    imagePath, "w180");
            ImageLoader.displayImageWithError(GoldExchangeDetailsActivity.this, image, imageUrl,
                    R.drawable.default_avatar, R.drawable.default_avatar);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or any other request code leaves the current approver unchanged.
        if (requestCode == 1018 && resultCode == RESULT_OK) {
            applyApprover(data);
        }
    }

    /**
     * 应用选择的审批人
     * @param data 选择审批人页面返回的数据
     */
    private void applyApprover(Intent data) {
        // The "list" extra holds the JSON array the picker built from its selected contacts.
        String userJson = data.getStringExtra("list");
        Gson gson = new Gson();
        java.lang.reflect.Type listUserBeanType = new TypeToken<List<ContactBean>>() {
        }.getType();
        List<ContactBean> userJsonData = (List<ContactBean>) gson.fromJson(
                userJson, listUserBeanType);

        // With several contacts the last one wins for both id and name; an empty list leaves the
        // previous approver unchanged.
        for (ContactBean contactBean : userJsonData) {
            approverId = contactBean.getUserId();
            String userName = contactBean.getDisplayName();
            approverText.setText(userName);
        }

    }
}
