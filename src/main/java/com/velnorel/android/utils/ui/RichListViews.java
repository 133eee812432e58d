/*
 * Builds label/value rows for detail lists and maps approval type codes to translated names. Both
 * createInfoView overloads inflate the same row layout without a parent, fill in the title and
 * value text, and return the detached view for the caller to add to a container. Only the second
 * overload also sets text sizes.
 */
package com.velnorel.android.utils.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.utils.i18n.LanguageManager;

/*
 * 富列表数据明细组件
 */
public class RichListViews {

    public static View createInfoView(Context context, String title, String value) {
        // With a null root, the layout's root layout_ attributes are not applied until the caller
        // adds the view to a parent.
        View v = LayoutInflater.from(context).inflate(
                R.layout.rich_list_more_infomation_text_build_layout, null);

        TextView tvTitle = (TextView) v
                .findViewById(R.id.rich_list_more_infomation_text_build_label_tv);
        TextView tvValue = (TextView) v
                .findViewById(R.id.rich_list_more_infomation_text_build_value_et);

        tvTitle.setText(title);
        tvValue.setText(value);

        return v;
    }

    /*
     * 创建信息展示项
     *
     * @param context 上下文环境
     *
     * @param title 标题
     *
     * @param value 显示值
     *
     * @param titleSize 标题字体大小
     *
     * @param valueSize 值字体大小
     *
     * @return 信息展示项
     */
    public static View createInfoView(Context context, String title,
                                      String value, int titleSize, int valueSize) {
        View v = LayoutInflater.from(context).inflate(
                R.layout.rich_list_more_infomation_text_build_layout, null);

        TextView tvTitle = (TextView) v
                .findViewById(R.id.rich_list_more_infomation_text_build_label_tv);
        TextView tvValue = (TextView) v
                .findViewById(R.id.rich_list_more_infomation_text_build_value_et);

        // The int is widened to the float overload, which takes sizes in scaled pixels (sp).
        tvTitle.setTextSize(titleSize);
        tvValue.setTextSize(valueSize);

        tvTitle.setText(title);
        tvValue.setText(value);

        return v;
    }

    // 获取审批类型名称
    public static String approvalTypeName(Context context, int approvalType) {
        // Codes 1 to 7 map to translation keys; any other code returns an empty string. The
        // context parameter is not used.
        String typeName = "";
        switch (approvalType) {
            case 1:
                typeName = LanguageManager.translate("generalApproval");
                break;
            case 2:
                typeName = LanguageManager.translate("leaveApproval");
                break;
            case 3:
                typeName = LanguageManager.translate("overtimeApproval");
                break;
            case 4:
                typeName = LanguageManager.translate("businessTravelApproval");
                break;
            case 5:
                typeName = LanguageManager.translate("costApproval");
                break;
            case 6:
                typeName = LanguageManager.translate("quoteApproval");
                break;
            case 7:
                typeName = LanguageManager.translate("contractApproval");
                break;
            default:
                break;
        }
        return typeName;
    }

}
