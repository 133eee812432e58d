/*
 * Base for the field-row widgets: it owns a horizontal LinearLayout, 40dp tall, that each subclass
 * fills with its own views and that getView returns. The plain constructor stores the entity,
 * field, label and read-only flag. The field-list constructor chains to it, then builds a field
 * spinner of the given labels with the current one selected, plus up and remove icons with no
 * listeners, which callers wire up through the getters. Subclasses build their value views after
 * super returns, add them to _layout in display order, and pass the value as a string through
 * getValue and setValue.
 */
package com.velnorel.android.layout.components.selectable;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.velnorel.android.R;
import com.velnorel.android.layout.components.MySpinner;
import com.velnorel.android.model.LayoutField;
import com.velnorel.android.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * MobileBaseLayoutComponent has four kinds of sub-class with a set of default element layout:
 * 1.TextComponent; NumberComponent; MoneyComponent; TextAreaComponent
 * 2.DatePickerComponent（has two kind of type: datetime、date）
 * 3.BooleanComponent
 * 4.PickListComponent
 * In the field list layout every sub-class shows the field spinner, content field, upper button and remover button.
 */

public abstract class MobileBaseLayoutComponent {

    /**
     * Each LayoutParams constant is a single shared instance given to every view that uses it; the
     * left ones carry weight 4 and the right one weight 2 in the horizontal row.
     */
    public static final LinearLayout.LayoutParams LEFT_defaultLayoutParams = new LinearLayout.LayoutParams
            (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 4.0F);

    public static final LinearLayout.LayoutParams LEFT_defaultLayoutParams_spinner = new LinearLayout.LayoutParams
            (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 4.0F);

    public static final LinearLayout.LayoutParams LEFT_defaultLayoutParams_for_editLayout = new LinearLayout.LayoutParams
            (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 4.0f);

    public static final LinearLayout.LayoutParams RIGHT_defaultLayoutParams = new LinearLayout.LayoutParams
            (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 2.0F);

    protected Map<String, LayoutField> _layoutFieldsMap;
    protected List<String> _jsonFieldsDisplayLabels;
    protected ArrayAdapter<String> _fieldSpinnerAdapter;

    /**
     * Root row that getView returns; the visibility methods act on the whole row.
     */
    protected LinearLayout _layout;
    /**
     * Not built here; it stays null until a subclass creates it.
     */
    protected TextView _labelText;
    /**
     * Together with the two icons below, built only by the field-list constructor and null in
     * plain mode.
     */
    protected MySpinner _fieldSpinner;
    protected ImageView _fieldUpper;
    protected ImageView _fieldRemover;

    /**
     * Names of the fields that can be chosen in the field spinner.
     */
    protected List<String> _fieldList;
    protected String _entityName;
    protected String _fieldName;
    protected String _displayLabel;
    protected Boolean _readonly;

    public abstract String getValue();

    public abstract void setValue(String value);

    /**
     * Hints are optional: the base ignores a hint and reports an empty one.
     */
    public void setHint(String hint) {
    }

    public String getHint() {
        return "";
    }

    public MobileBaseLayoutComponent(Context context, String entityName, String fieldName, String displayLabel,
                                     Boolean readonly) {
        _layout = new LinearLayout(context);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(context, 40.0F));
        _layout.setLayoutParams(linearParams);
        _layout.setOrientation(LinearLayout.HORIZONTAL);
        // Padding is in raw pixels: 20 on the left in plain mode, narrowed to 5 by the field-list
        // constructor.
        _layout.setPadding(20, 0, 0, 0);
        _layout.setBackgroundColor(0xfffcfcfd);
        _entityName = entityName;
        _fieldName = fieldName;
        _displayLabel = displayLabel;
        _readonly = readonly;
    }

    public MobileBaseLayoutComponent(Context context, String entityName, String fieldName, String displayLabel,
                                     Boolean readonly, Map<String, String> fieldsList) {
        this(context, entityName, fieldName, displayLabel, readonly);
        _layout.setPadding(5, 0, 0, 0);
        _fieldList = new ArrayList<String>();
        // The keys of fieldsList go into _fieldList, while the spinner built next shows the map's
        // values.
        _fieldList.addAll(fieldsList.keySet());
        // Builds the spinner, then the remove and up icons; subclasses add these to _layout
        // themselves.
        buildFieldSpinnerAndSpinnerAdapter(context, displayLabel, fieldsList);
        buildFieldRemoverNoClickListener(context);
        buildFieldUpper(context, fieldName);
    }

    /**
     * The spinner not setting up the click、focus listener，it was content fixation
     **/
    private void buildFieldSpinnerAndSpinnerAdapter(Context context, String displayLabel, Map<String, String> fieldsList) {
        _fieldSpinner = new MySpinner(context);
        _fieldSpinner.setBackgroundResource(R.drawable.my_spinner_background_selector);
        _fieldSpinner.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        _fieldSpinner.setPadding(0, 0, 30, 0);
        _fieldSpinner.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        _fieldSpinner.setTextColor(0xff728196);
        _fieldSpinner.setLayoutParams(LEFT_defaultLayoutParams_spinner);
        List<String> list = new ArrayList<String>();
        // Items are the map's values, so displayLabel is looked up among the values, not the keys.
        list.addAll(fieldsList.values());
        _fieldSpinner.setData(list);
        // indexOf gives -1 when displayLabel is not among the values.
        _fieldSpinner.setSelection(list.indexOf(displayLabel));
    }

    /**
     * Forces the spinner to the row's 40dp height; the spinner must already have layout params,
     * because they are read and changed in place.
     */
    protected void adjustSpinnerLayoutHeight(Context context, Spinner spinner) {
        ViewGroup.LayoutParams layoutParams = spinner.getLayoutParams();
        layoutParams.height = DensityUtils.dpToPx(context, 40.0F);
        spinner.setLayoutParams(layoutParams);
    }

    /**
     * No click listener is set here; callers get the icon through getFieldRemover and attach one.
     */
    private void buildFieldRemoverNoClickListener(Context context) {
        _fieldRemover = new ImageView(context);
        _fieldRemover.setImageResource(R.drawable.editable_layout_activity_remover);
        _fieldRemover.setPadding(7, 7, 7, 7);
    }

    private void buildFieldUpper(Context context, String fieldLabel) {
        // Like the remover, this icon has no listener and is reached through getFieldUpper.
        _fieldUpper = new ImageView(context);
        _fieldUpper.setImageResource(R.drawable.editable_layout_activity_upward);
        _fieldUpper.setPadding(7, 9, 7, 9);
    }

    public TextView getFieldLabel() {
        return _labelText;
    }

    public MySpinner getFieldSpinner() {
        return _fieldSpinner;
    }

    public ImageView getFieldRemover() {
        return _fieldRemover;
    }

    public ImageView getFieldUpper() {
        return _fieldUpper;
    }

    public List<String> getFieldList() {
        // Null in plain mode, since only the field-list constructor fills it.
        return _fieldList;
    }

    public String getEntityName() {
        return _entityName;
    }

    public String getFieldName() {
        return _fieldName;
    }

    public String getDisplayLable() {
        return _displayLabel;
    }

    public View getView() {
        return _layout;
    }

    public void setVisibility(int viewStyle) {
        // Takes a View visibility constant such as View.GONE and applies it to the whole row.
        _layout.setVisibility(viewStyle);
    }

    public int getVisibility() {
        return _layout.getVisibility();
    }

    public Boolean getReadonly() {
        return _readonly;
    }
}
