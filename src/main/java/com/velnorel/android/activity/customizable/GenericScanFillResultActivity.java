/*
 * Shows OCR scan results as editable rows and returns the edited values to the caller. initViews
 * reads the intent extras, then either renders one of two embedded sample responses or runs two
 * requests in order: cacheTemplate posts the file URLs and swaps scanIds for the returned key,
 * then requestRecognition fetches results with that key. showResults turns each result into an
 * optional image plus one row per field, and addFieldRow keeps each row's input in fieldInputs. On
 * confirm, bindListeners' handler reads those inputs into a map, filtered by the expanded flag,
 * and finishes with result code 3332.
 */
package com.velnorel.android.activity.customizable;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.ApiClient;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.ToastUtils;

import com.velnorel.android.utils.http.WiseResponseHandler;

import com.velnorel.android.utils.OnViewClickListener;

import com.velnorel.android.utils.i18n.ImageLoader;

/**
 * 扫描结果展示UI界面
 */
public class GenericScanFillResultActivity extends BaseActivity {

    /**
     * Inputs for the rows currently on screen, in the order they were added. A row's delete icon
     * removes its input here, so deleted rows are not sent back on confirm.
     */
    public List<EditText> fieldInputs;
    //扫描结果所属业务实体
    public String entityName;

    public ImageView backButton;
    public Button confirmButton;
    public ImageView toggleImage;
    public TextView toggleLabel;
    public TextView tipText;

    /**
     * Only read by the confirm handler. When true every result group is sent back; when false only
     * groups whose key ends in "1". It does not change what is displayed.
     */
    public boolean expanded = false;
    //扫描结果key
    public String scanIds;
    //需要回填的字段名称
    public String fieldName;

    //需要回填的编辑布局id
    public String editLayoutId;

    /**
     * Sent as the "content" parameter of the template-cache request.
     */
    public String fileUrls;


    public ScrollView scrollView;
    public LinearLayout resultContainer;

    /**
     * 扫描结果解析，展示UI
     */
    public final void showResults(String responseResult) {
        //json转，对象
        String resultsArr = JsonUtils.getValue(responseResult, "results");
        // The JSON array under "results" is mapped onto ScanResult objects. The ScanResult and
        // ScanField field names match the JSON keys, including "result" for the field list.
        List<ScanResult> results = JsonUtils.fromJson(resultsArr,new TypeToken<List<ScanResult>>(){});

        // If parsing yields null, nothing is cleared or added.
        if (results != null) {
            // Clears the rows of an earlier call before the new rows are added.
            resultContainer.removeAllViews();

            //resultsIndex = 1,2 之类的值
            int resultsIndex = 1;
            // Each result adds its image (if any) before its field rows, so every group of fields
            // sits under its own picture.
            for (ScanResult scanResult : results) {
                String fileUrl = scanResult.getFileUrl();
                List<ScanField> items = scanResult.getItems();
                boolean noTemplate = scanResult.isNoTemplate();

                // The image is shown whether or not the result has a template, so an image-only
                // result still appears.
                if (scanResult.isImgFile()) {
                    ImageView imageView = new ImageView(this);

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT)
                    );

                    layoutParams.rightMargin=3;
                    layoutParams.leftMargin=3;

                    // Loads the picture from fileUrl, with the default photo drawable given for
                    // both drawable arguments.
                    ImageLoader.loadImage(
                            this,
                            imageView,
                            fileUrl,
                            R.drawable.generic_default_photo_color,
                            R.drawable.generic_default_photo_color
                    );
                    resultContainer.addView(imageView); // 添加到容器中显示
                }

                // A result with no template adds no rows and does not use up a group number. The
                // next result with fields therefore still gets "result1".
                if (noTemplate) {
                    continue;
                }else{
                    if (items != null) {
                        for (ScanField scanField : items) {
                            //key = result1 之类的值和对象绑定
                            addFieldRow(scanField, "result"+resultsIndex);
                        }
                        // Advanced for every result that has a non-null field list, even an empty
                        // one. Example: results A (noTemplate), B (fields), C (fields) give B the
                        // key result1 and C the key result2.
                        resultsIndex++;
                    }
                }

            }
        }

    }

    /**
     * 添加列表项。
     * @param scanField 字段名，字段值等
     * @param key result1 之类的值
     */
    public final void addFieldRow(ScanField scanField, String key) {
        // Each call inflates a new row with no parent, so the layout params come from addView at
        // the end.
        View itemView = LayoutInflater.from(this).inflate(R.layout.layout_scanfill_result_field_row, null);
        TextView labelText = itemView.findViewById(R.id.txt_label);
        ImageView deleteIcon = itemView.findViewById(R.id.img_del);
        EditText valueInput = itemView.findViewById(R.id.edittxt_text);

        labelText.setText(scanField.getFieldLabel());
        // The group key and the field's internal name travel on the EditText as tags, and the
        // confirm handler reads them back from there. The keys must stay in step with that
        // handler.
        valueInput.setTag(R.id.scanfill_key,key);
        valueInput.setTag(R.id.scanfill_field_name,scanField.getFieldName());
        valueInput.setText(scanField.getFieldValue());
        fieldInputs.add(valueInput);

        // The listener captures this row's view and input, so deleting a row touches only that row
        // and its list entry.
        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fieldInputs.remove(valueInput);
                resultContainer.removeView(itemView);
            }
        });

        resultContainer.addView(itemView);
    }

    /**
     * Must run after setContentView, because it looks the views up in the inflated layout.
     */
    public final void initViews() {
        backButton = findViewById(R.id.button_back);
        confirmButton = findViewById(R.id.btnSave);
        toggleImage = findViewById(R.id.img_next);
        toggleLabel = findViewById(R.id.txt_next);
        scrollView = findViewById(R.id.swipe_target);
        resultContainer = findViewById(R.id.lay_result);
        tipText = findViewById(R.id.txt_recong_tip);
        entityName = getIntent().getStringExtra("entityName");
        scanIds = getIntent().getStringExtra("scanIds");
        fileUrls = getIntent().getStringExtra("scanFillFileUrls");
        fieldName = getIntent().getStringExtra("fieldName");
        editLayoutId = getIntent().getStringExtra("editLayoutId");

        // Created before either branch below, so it exists by the time showResults adds rows. In
        // the sample branch showResults runs synchronously inside this call.
        fieldInputs = new ArrayList<EditText>();

        // The literal "keyIds" selects the embedded samples. Any other value, including null, goes
        // through the two network requests.
        if("keyIds".equals(scanIds)){
            loadSampleResults();
        }else{
            cacheTemplate();
        }
    }

    /**
     * First of the two chained requests. requestRecognition is started only from this success
     * callback, so it never runs before scanIds has been replaced.
     */
    public final void cacheTemplate(){
        RequestParams params = new RequestParams();
        params.put("content", fileUrls);
        ApiClient.request("common/setTmpCache", params, new WiseResponseHandler() {
            @Override
            public void onSuccess(String response) {
                LogUtils.debug("GSFRAhasTemplate:",response);

                // A body that is not JSON is shown raw as a toast, and the chain stops.
                if (!JsonUtils.isValidJson(response)) {
                    ToastUtils.show(GenericScanFillResultActivity.this, response);
                    return ;
                }

                if (JsonUtils.hasError(response)) {
                    ToastUtils.show(GenericScanFillResultActivity.this, JsonUtils.getErrorMessage(response));
                    return ;
                }

                // The whole response is read as a flat string map. Only its "key" entry is used.
                Map<String, String> map = JsonUtils.fromJson(response, new TypeToken<Map<String, String>>(){});

                // Overwrites the value that came in the intent. From here on scanIds is the key
                // returned by the server, not the original extra.
                scanIds = map.get("key");

                requestRecognition();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                super.onFailure(statusCode, headers, responseBody, e);
            }
        });
    }


    /**
     * Second request in the chain. It sends the entity name and the cached key as "id".
     */
    public final void requestRecognition(){
        RequestParams params = new RequestParams();
        params.put("entityName", entityName);
        params.put("id", scanIds);

        ApiClient.request("ocrTemplate/recognitionAppResult", params, new WiseResponseHandler() {
            @Override
            public void onSuccess(String response) {
                LogUtils.info("recognitionAppResult",response);

                // The error toast falls back to an empty string when the response carries no
                // message.
                if (JsonUtils.hasError(response)) {
                    ToastUtils.show(GenericScanFillResultActivity.this, JsonUtils.getErrorMessageOrDefault(response, ""));
                    return ;
                }

                // A successful response without a "results" key is ignored, and the screen stays
                // empty.
                if (JsonUtils.hasKey(response, "results")) {
                    showResults(response);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                super.onFailure(statusCode, headers, responseBody, e);
            }
        });
    }



    /**
     * The back button and the two toggle views are routed to onClick below. The confirm button
     * gets its own handler.
     */
    public final void bindListeners() {

        backButton.setOnClickListener(this);
        toggleImage.setOnClickListener(this);
        toggleLabel.setOnClickListener(this);

        confirmButton.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // The map is rebuilt from the inputs on each press, so rows deleted earlier are
                // left out.
                HashMap<String,String> hashMap = new HashMap<String,String>();

                for(EditText editText: fieldInputs){
                    String resultKey = (String)editText.getTag(R.id.scanfill_key);
                    String fieldName = (String)editText.getTag(R.id.scanfill_field_name);
                    String fieldValue = editText.getText().toString();
                    // Example with groups result1 and result2, both holding field c__pinpai.
                    // Expanded: both values are put, and result2's value, added later, overwrites
                    // result1's. Collapsed: only the result1 value is kept.
                    if(expanded){
                        //同时回填result1 ,result2，result3...
                        hashMap.put(fieldName, fieldValue);
                    }else{
                        //只回填result1
                        if(resultKey.endsWith("1")){
                            hashMap.put(fieldName, fieldValue);
                        }
                    }
                }

                // After the loop the name fieldName refers to the activity field again, not the
                // loop variable. The caller therefore gets back the field name it sent in.
                Intent backfillIntent = new Intent();
                backfillIntent.putExtra("backfillData", hashMap);
                backfillIntent.putExtra("entityName", entityName);
                backfillIntent.putExtra("fieldName", fieldName);
                backfillIntent.putExtra("editLayoutId", editLayoutId);
                // Result code 3332 together with the map under "backfillData" is what the caller
                // receives.
                setResult(3332, backfillIntent);
                finish();
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_scanfill_result);

        // Views and intent data must be in place before bindListeners attaches handlers to them.
        initViews();
        bindListeners();

    }

    @Override
    public void onClick(View view) {
        // The base class handles the click first, and then this switch reacts to the ids it knows.
        super.onClick(view);
        switch (view.getId()) {

            // The image and the label both flip the same flag, so either one can be tapped.
            case R.id.img_next:
                toggleExpanded();
                break;
            case R.id.txt_next:
                toggleExpanded();
                break;
            case R.id.button_back:
                finish();
                // The exit transition is applied right after finish so the closing uses the app's
                // animation.
                ActivityTransitions.applyExitTransition(this);

                break;

            default:
                break;
        }
    }

    /**
     * Flips expanded and swaps the icon to match. The squeeze icon means all groups will be sent,
     * the open icon means only group one.
     */
    public final void toggleExpanded() {
        if (!expanded) {
            toggleImage.setImageResource(R.drawable.icon_squeeze);
            expanded = true;

        } else {
            toggleImage.setImageResource(R.drawable.icon_open);
            expanded = false;
        }
    }

    /**
     * Stands in for the network chain when scanIds is "keyIds". It picks one of two embedded
     * responses based on fieldName and feeds it to showResults.
     */
    public final void loadSampleResults(){
        String json = null;

        // The first sample starts with an image-only entry marked noTemplate, so its only field
        // group gets the key result1.
        if("ScanFillDetail".equals(fieldName)){
            json = "{\n" +
                    "\t\"results\": [{\n" +
                    "\t\t\"result\": [],\n" +
                    "\t\t\"imgFile\": true,\n" +
                    "\t\t\"noTemplate\": true,\n" +
                    "\t\t\"fileUrl\": \"https:\\/\\/images.example\\/000-8107b7b0-e4da-427a-9532-d9e46f377092\\/20241213\\/1734075893810_IMG_0355.JPG\"\n" +
                    "\t}, {\n" +
                    "\t\t\"result\": [{\n" +
                    "\t\t\t\"wordKey\": \"模具名称\",\n" +
                    "\t\t\t\"wordValue\": \"前灯镜片\",\n" +
                    "\t\t\t\"fieldName\": \"c__mujumingcheng\",\n" +
                    "\t\t\t\"fieldLabel\": \"模具名称\",\n" +
                    "\t\t\t\"fieldValue\": \"前灯镜片\",\n" +
                    "\t\t\t\"fieldType\": \"text\"\n" +
                    "\t\t}, {\n" +
                    "\t\t\t\"wordKey\": \"模具编号\",\n" +
                    "\t\t\t\"wordValue\": \"SM00077-03-1\",\n" +
                    "\t\t\t\"fieldName\": \"c__mujubianhao\",\n" +
                    "\t\t\t\"fieldLabel\": \"模具编号\",\n" +
                    "\t\t\t\"fieldValue\": \"SM00077-03-1\",\n" +
                    "\t\t\t\"fieldType\": \"text\"\n" +
                    "\t\t}, {\n" +
                    "\t\t\t\"wordKey\": \"制造国\",\n" +
                    "\t\t\t\"wordValue\": \"中国\",\n" +
                    "\t\t\t\"fieldName\": \"c__zhizaoguo\",\n" +
                    "\t\t\t\"fieldLabel\": \"制造国\",\n" +
                    "\t\t\t\"fieldValue\": \"中国\",\n" +
                    "\t\t\t\"fieldType\": \"text\"\n" +
                    "\t\t}, {\n" +
                    "\t\t\t\"wordKey\": \"制模日期\",\n" +
                    "\t\t\t\"wordValue\": \"2018\\/12\",\n" +
                    "\t\t\t\"fieldName\": \"c__zhimoriqi\",\n" +
                    "\t\t\t\"fieldLabel\": \"制模日期\",\n" +
                    "\t\t\t\"fieldValue\": \"2018\\/12\",\n" +
                    "\t\t\t\"fieldType\": \"datetime\"\n" +
                    "\t\t}, {\n" +
                    "\t\t\t\"wordKey\": \"模具重量\",\n" +
                    "\t\t\t\"wordValue\": \"267（kg）\",\n" +
                    "\t\t\t\"fieldName\": \"c__mujuzhongliang\",\n" +
                    "\t\t\t\"fieldLabel\": \"模具重量\",\n" +
                    "\t\t\t\"fieldValue\": \"267（kg）\",\n" +
                    "\t\t\t\"fieldType\": \"text\"\n" +
                    "\t\t}, {\n" +
                    "\t\t\t\"wordKey\": \"模具尺寸\",\n" +
                    "\t\t\t\"wordValue\": \"35x31.1x40(cm)\",\n" +
                    "\t\t\t\"fieldName\": \"c__mujuchicun\",\n" +
                    "\t\t\t\"fieldLabel\": \"模具尺寸\",\n" +
                    "\t\t\t\"fieldValue\": \"35x31.1x40(cm)\",\n" +
                    "\t\t\t\"fieldType\": \"text\"\n" +
                    "\t\t}],\n" +
                    "\t\t\"imgFile\": true,\n" +
                    "\t\t\"noTemplate\": false,\n" +
                    "\t\t\"fileUrl\": \"https:\\/\\/images.example\\/000-8107b7b0-e4da-427a-9532-d9e46f377092\\/20241213\\/1734075893810_IMG_0356.PNG\"\n" +
                    "\t}]\n" +
                    "}";
        }else{
            json = "{\"results\":[{\"result\":[{\"wordKey\":\"车辆识别号(VIN)\",\"wordValue\":\"LGWED2A309E222222\",\"fieldName\":\"c__cheliangshibiehaoVIN\",\"fieldLabel\":\"车辆识别号(VIN)\",\"fieldValue\":\"LGWED2A309E222222\",\"fieldType\":\"text\"},{\"wordKey\":\"认证编号\",\"wordValue\":\"2008011101286177\",\"fieldName\":\"c__renzhengbianhao\",\"fieldLabel\":\"认证编号\",\"fieldValue\":\"2008011101286177\",\"fieldType\":\"text\"},{\"wordKey\":\"品牌\",\"wordValue\":\"长城牌\",\"fieldName\":\"c__pinpai\",\"fieldLabel\":\"品牌\",\"fieldValue\":\"长城牌\",\"fieldType\":\"text\"},{\"wordKey\":\"型号\",\"wordValue\":\"CC7150SM01\",\"fieldName\":\"c__xinghao\",\"fieldLabel\":\"型号\",\"fieldValue\":\"CC7150SM01\",\"fieldType\":\"text\"},{\"wordKey\":\"制造国\",\"wordValue\":\"中国\",\"fieldName\":\"c__zhizaoguo\",\"fieldLabel\":\"制造国\",\"fieldValue\":\"中国\",\"fieldType\":\"text\"},{\"wordKey\":\"发动机型号\",\"wordValue\":\"CW4G15\",\"fieldName\":\"c__fadongjixinghao\",\"fieldLabel\":\"发动机型号\",\"fieldValue\":\"CW4G15\",\"fieldType\":\"text\"},{\"wordKey\":\"额定功率\",\"wordValue\":\"77kW\",\"fieldName\":\"c__edinggonglv\",\"fieldLabel\":\"额定功率\",\"fieldValue\":\"77kW\",\"fieldType\":\"text\"},{\"wordKey\":\"排量\",\"wordValue\":\"1497m1\",\"fieldName\":\"c__pailiang\",\"fieldLabel\":\"排量\",\"fieldValue\":\"1497m1\",\"fieldType\":\"text\"},{\"wordKey\":\"最大设计总质量\",\"wordValue\":\"1495kg\",\"fieldName\":\"c__zuidashejizongzhiliang\",\"fieldLabel\":\"最大设计总质量\",\"fieldValue\":\"1495kg\",\"fieldType\":\"text\"},{\"wordKey\":\"乘坐人数\",\"wordValue\":\"5人\",\"fieldName\":\"c__chengzuorenshu\",\"fieldLabel\":\"乘坐人数\",\"fieldValue\":\"5人\",\"fieldType\":\"text\"},{\"wordKey\":\"制造年月\",\"wordValue\":\"2009\\/07\",\"fieldName\":\"c__zhizaonianyue\",\"fieldLabel\":\"制造年月\",\"fieldValue\":\"2009\\/07\",\"fieldType\":\"datetime\"}],\"imgFile\":true,\"noTemplate\":false,\"fileUrl\":\"https:\\/\\/images.example\\/000-8107b7b0-e4da-427a-9532-d9e46f377092\\/20241213\\/1734075647197_IMG_0357.PNG\"},{\"result\":[{\"wordKey\":\"品牌\",\"wordValue\":\"北京现代\",\"fieldName\":\"c__pinpai\",\"fieldLabel\":\"品牌\",\"fieldValue\":\"北京现代\",\"fieldType\":\"text\"},{\"wordKey\":\"车辆识别号(VIN)\",\"wordValue\":\"LBECFAHC3EZ140334\",\"fieldName\":\"c__cheliangshibiehaoVIN\",\"fieldLabel\":\"车辆识别号(VIN)\",\"fieldValue\":\"LBECFAHC3EZ140334\",\"fieldType\":\"text\"},{\"wordKey\":\"制造国\",\"wordValue\":\"中国\",\"fieldName\":\"c__zhizaoguo\",\"fieldLabel\":\"制造国\",\"fieldValue\":\"中国\",\"fieldType\":\"text\"},{\"wordKey\":\"制造年月\",\"wordValue\":\"2014\\/12\",\"fieldName\":\"c__zhizaonianyue\",\"fieldLabel\":\"制造年月\",\"fieldValue\":\"2014\\/12\",\"fieldType\":\"datetime\"},{\"wordKey\":\"发动机型号\",\"wordValue\":\"G4NB\",\"fieldName\":\"c__fadongjixinghao\",\"fieldLabel\":\"发动机型号\",\"fieldValue\":\"G4NB\",\"fieldType\":\"text\"},{\"wordKey\":\"乘坐人数\",\"wordValue\":\"5人\",\"fieldName\":\"c__chengzuorenshu\",\"fieldLabel\":\"乘坐人数\",\"fieldValue\":\"5人\",\"fieldType\":\"text\"}],\"imgFile\":true,\"noTemplate\":false,\"fileUrl\":\"https:\\/\\/images.example\\/000-8107b7b0-e4da-427a-9532-d9e46f377092\\/20241213\\/1734075647197_IMG_0356.PNG\"}]}";
        }

        // Goes through the same parsing and rendering path as a server response.
        showResults(json);

    }


    /**
     * One recognised file: its image URL, whether it is an image, whether a template matched, and
     * its field list.
     */
    public class ScanResult{

        public String fileUrl;

        public boolean imgFile;

        public boolean noTemplate;

        public List<ScanField> result;

        public String getFileUrl() {
            return fileUrl;
        }

        public boolean isImgFile() {
            return imgFile;
        }

        public boolean isNoTemplate() {
            return noTemplate;
        }

        public List<ScanField> getItems() {
            return result;
        }
    }

    /**
     * One recognised field, shown as a label and an editable value, and returned under fieldName.
     */
    public class ScanField{

        /**
         * 字段名称
         */
        public String fieldLabel;

        /**
         * 字段内码
         */
        public String fieldName;

        /**
         * 识别出的字段值
         */
        public String fieldValue;

        public String getFieldLabel(){
            return fieldLabel;
        }

        public String getFieldName(){
            return fieldName;
        }

        public String getFieldValue(){
            return fieldValue;
        }

    }

}
