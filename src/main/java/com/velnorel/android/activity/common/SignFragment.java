/*
 * Shows the signed-in user's attendance summary for one month and a ranking of every returned user
 * by average work hours. The framework calls onAttach first, which stores the host activity;
 * onCreateView then binds the views, and onActivityCreated sets today's year and month, highlights
 * the current month, loads its statistics and wires the listeners. A month tap goes through
 * selectMonth, which rejects months still ahead in the current year and otherwise calls
 * loadStatistics. That method asks the server for the chosen year and month and fills both the
 * summary fields and the ranking list. The year arrows only change selectedYear and the button
 * colours; data reloads only when a month is tapped.
 */
package com.velnorel.android.activity.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.velnorel.android.R;
import com.velnorel.android.activity.WiseApplication;
import com.velnorel.android.activity.crm.signin.SignFragmentSearchActivity;
import com.velnorel.android.activity.crm.signin.SignFragmentSignInActivity;
import com.velnorel.android.activity.crm.signin.SignFragmentSignSettingActivity;
import com.velnorel.android.model.MaterialIcon;
import com.velnorel.android.utils.ActivityTransitions;
import com.velnorel.android.utils.HttpUtils;
import com.velnorel.android.utils.JsonUtils;
import com.velnorel.android.utils.LogUtils;
import com.velnorel.android.utils.http.WiseResponseHandler;
import com.velnorel.android.utils.i18n.LanguageManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class SignFragment extends Fragment {

    /**
     * Host activity captured in onAttach; it is used as the Context for the icon, toasts, the
     * search intent and the ranking adapter, so it must be set before onCreateView runs.
     */
    private FragmentsStorageActivity activity;
    private ImageView backBtn;
    private ImageView settingBtn;
    private ImageView yearLeftBtn;
    private ImageView yearRightBtn;
    private TextView yearText;
    private TextView janBtn;
    private TextView febBtn;
    private TextView marBtn;
    private TextView aprBtn;
    private TextView mayBtn;
    private TextView juneBtn;
    private TextView julyBtn;
    private TextView augBtn;
    private TextView sepBtn;
    private TextView octBtn;
    private TextView novBtn;
    private TextView decBtn;
    private LinearLayout signInLayout;
    private LinearLayout signOutLayout;
    private LinearLayout signSearchLayout;
    private TextView totalHours;
    private TextView totalDays;
    private TextView averageHours;
    private TextView beLateDays;
    private TextView leaveEarlyDays;
    private TextView rank;
    private ListView rankListView;
    private TextView allNum;

    /**
     * Today's year and 1-based month, written only by initCurrentDate, form the upper bound that
     * the month buttons and the right year arrow cannot go past.
     */
    private int currentYear;
    private int currentMonth;
    /**
     * The year and 1-based month the user is browsing; month taps and the year arrows change
     * these, and loadStatistics is always called with them.
     */
    private int selectedYear;
    private int selectedMonth;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view reference below comes from this inflated layout, so the click listeners in
        // onActivityCreated depend on this method having run first.
        View view = inflater.inflate(R.layout.sign_fragment, null);

        backBtn = (ImageView) view.findViewById(R.id.sign_fragment_back_btn);
        signInLayout = (LinearLayout) view.findViewById(R.id.sign_fragment_sign_in_btn);
        signOutLayout = (LinearLayout) view.findViewById(R.id.sign_fragment_sign_out_btn);
        signSearchLayout = (LinearLayout) view.findViewById(R.id.sign_fragment_sign_search_btn);
        settingBtn = (ImageView) view.findViewById(R.id.sign_fragment_setting_btn);
        yearText = (TextView) view.findViewById(R.id.sign_fragment_year);
        yearLeftBtn = (ImageView) view.findViewById(R.id.sign_fragment_year_left_btn);
        yearRightBtn = (ImageView) view.findViewById(R.id.sign_fragment_year_right_btn);
        totalHours = (TextView)view.findViewById(R.id.sign_fragment_total_hours);
        totalDays = (TextView)view.findViewById(R.id.sign_fragment_total_days);
        averageHours = (TextView)view.findViewById(R.id.sign_fragment_average_hours);
        beLateDays = (TextView)view.findViewById(R.id.sign_fragment_be_late_days);
        leaveEarlyDays = (TextView)view.findViewById(R.id.sign_fragment_leave_early_days);
        rankListView = (ListView)view.findViewById(R.id.sign_fragment_rank_listview);
        rank = (TextView)view.findViewById(R.id.sign_fragment_rank);
        allNum = (TextView)view.findViewById(R.id.sign_fragment_allNum);

        janBtn = (TextView)view.findViewById(R.id.sign_fragment_jan_btn);
        febBtn = (TextView)view.findViewById(R.id.sign_fragment_feb_btn);
        marBtn = (TextView)view.findViewById(R.id.sign_fragment_mar_btn);
        aprBtn = (TextView)view.findViewById(R.id.sign_fragment_apr_btn);
        mayBtn = (TextView)view.findViewById(R.id.sign_fragment_may_btn);
        juneBtn = (TextView)view.findViewById(R.id.sign_fragment_june_btn);
        julyBtn = (TextView)view.findViewById(R.id.sign_fragment_july_btn);
        augBtn = (TextView)view.findViewById(R.id.sign_fragment_aug_btn);
        sepBtn = (TextView)view.findViewById(R.id.sign_fragment_sep_btn);
        octBtn = (TextView)view.findViewById(R.id.sign_fragment_oct_btn);
        novBtn = (TextView)view.findViewById(R.id.sign_fragment_nov_btn);
        decBtn = (TextView)view.findViewById(R.id.sign_fragment_dec_btn);

        // Uses the activity stored by onAttach, which the framework calls before onCreateView, so
        // the field is already set here.
        settingBtn.setImageDrawable(MaterialIcon.getDrawable(activity, "ic_settings", Color.parseColor("#ffffff"), 48));
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException if this fragment is hosted by any activity other than
        // FragmentsStorageActivity.
        this.activity = (FragmentsStorageActivity) activity;
        super.onAttach(activity);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Order matters: initCurrentDate sets currentMonth and selectedYear/selectedMonth, which
        // highlightMonth and loadStatistics then read; calling them earlier would use the default
        // 0 values.
        initCurrentDate();
        highlightMonth(currentMonth);
        loadStatistics(selectedYear, selectedMonth);

        // Stepping back a year has no lower bound; it recolours every month grey and clears the
        // selection background because no month of a past year is the current one, but it does not
        // reload statistics.
        yearLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedYear -= 1;
                yearText.setText("" + selectedYear + LanguageManager.translate("year"));
                resetButtonTextColors();
                resetButtonBackgrounds();
            }
        });

        yearRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The year can never pass today's year. For example, if today's year is Y, going
                // from Y-2 to Y-1 stays in the first branch, but going from Y-1 to Y, or pressing
                // again while already on Y, lands in the else branch, which pins the year to Y and
                // re-highlights the current month.
                selectedYear += 1 ;
                if(selectedYear < currentYear) {
                    yearText.setText("" + selectedYear + LanguageManager.translate("year"));
                    resetButtonTextColors();
                    resetButtonBackgrounds();
                } else {
                    selectedYear = currentYear;
                    yearText.setText("" + selectedYear + LanguageManager.translate("year"));
                    // highlightMonth recolours only the current month and the months after it, so
                    // the earlier months keep their grey from the previous past-year view.
                    highlightMonth(currentMonth);
                    resetButtonBackgrounds();
                }
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back transition is applied to the same activity right after finish() is
                // requested.
                getActivity().finish();
                ActivityTransitions.applyBackTransition(getActivity());
            }
        });

        signSearchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, SignFragmentSearchActivity.class);
                startActivity(intent);
            }
        });

        signInLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-in and sign-out open the same activity and differ only in the "signType"
                // extra, "signIn" or "signOut".
                Intent intent = new Intent();
                intent.putExtra("signType", "signIn");
                intent.setClass(getActivity(), SignFragmentSignInActivity.class);
                getActivity().startActivity(intent);
            }
        });

        signOutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("signType", "signOut");
                intent.setClass(getActivity(), SignFragmentSignInActivity.class);
                getActivity().startActivity(intent);
            }
        });

        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), SignFragmentSignSettingActivity.class);
                getActivity().startActivity(intent);
            }
        });

        // Each of the twelve month buttons passes its own view and its 1-based month number to
        // selectMonth.
        janBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMonth(janBtn, 1);
            }
        });

        febBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMonth(febBtn, 2);
            }
        });

        marBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMonth(marBtn, 3);
            }
        });

        aprBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMonth(aprBtn, 4);
            }
        });

        mayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMonth(mayBtn, 5);
            }
        });

        juneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMonth(juneBtn, 6);
            }
        });

        julyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMonth(julyBtn, 7);
            }
        });

        augBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMonth(augBtn, 8);
            }
        });

        sepBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMonth(sepBtn, 9);
            }
        });

        octBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMonth(octBtn, 10);
            }
        });

        novBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMonth(novBtn, 11);
            }
        });

        decBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMonth(decBtn, 12);
            }
        });

    }

    /**
     * Months later than today are refused only in the current year; in any earlier year all twelve
     * are allowed. For example, if currentMonth is 5 and selectedYear equals currentYear, tapping
     * month 7 only shows a toast, and the selection and statistics stay unchanged.
     */
    private void selectMonth(TextView whichBtn, int month) {
        if(selectedYear == currentYear && currentMonth < month) {
            Toast.makeText(activity, LanguageManager.translate("currentMonthNotArrivedYet"), Toast.LENGTH_SHORT).show();
        } else {
            // The backgrounds are cleared before the tapped button is shaded, so only one month
            // shows the selection background at a time.
            resetButtonBackgrounds();
            whichBtn.setBackgroundColor(getResources().getColor(R.color.color_zuiqianhui));
            selectedMonth = month;
            loadStatistics(selectedYear, selectedMonth);
        }
    }

    /**
     * Sends year and month as strings to "mobileAttendance/statistics". The UI is updated only in
     * onSuccess, so the summary and ranking keep their old values until a successful response
     * arrives.
     */
    private void loadStatistics(int year, int month) {
        String yearStr = String.valueOf(year);
        String monthStr = String.valueOf(month);
        RequestParams rp = new RequestParams();
        rp.put("year", yearStr);
        rp.put("month", monthStr);
        HttpUtils.sendRequest("mobileAttendance/statistics", rp, new WiseResponseHandler() {
            @Override
            public void onSuccess(String response) {
                // The response is read as a list of flat string maps, one per user, each holding
                // at least createdBy, userName, allWorkHours, workDay, avgWorkHours, lateNum and
                // earlyNum as used below.
                ArrayList<Map<String, String>> resultList = JsonUtils.fromJson(response, new TypeToken<ArrayList<Map<String, String>>>() {
                });
                // flag records whether the signed-in user was found in the list; it starts true so
                // an empty list does not trigger a second clearStatistics call.
                boolean flag = true;

                if (resultList.size() == 0) {
                    Toast.makeText(activity, LanguageManager.translate("noDataForTheMonth"), Toast.LENGTH_SHORT).show();
                    clearStatistics();
                } else {
                    flag = false;
                    // The rank is the user's position in the list as received, taken before the
                    // list is sorted below. For example, with five entries and the user's
                    // createdBy at index 2, rank shows "3" and allNum shows "5".
                    for (int i = 0; i < resultList.size(); i++) {
                        Map map = resultList.get(i);
                        // A missing createdBy value makes equals be called on null and throw
                        // NullPointerException.
                        if (((String) map.get("createdBy")).equals(WiseApplication.getUserId())) {
                            flag = true;
                            totalHours.setText(((String) map.get("allWorkHours")).toString());
                            totalDays.setText(((String) map.get("workDay")).toString());
                            // "##.##" keeps at most two decimals and drops trailing zeros, so
                            // 7.456 becomes "7.46" and 8.0 becomes "8"; the integer part is not
                            // cut, so 123.4 stays "123.4".
                            DecimalFormat decimalFormat = new DecimalFormat("##.##");
                            averageHours.setText(decimalFormat.format(Double.parseDouble(((String) map.get("avgWorkHours")).toString())));
                            beLateDays.setText(((String) map.get("lateNum")).toString());
                            leaveEarlyDays.setText(((String) map.get("earlyNum")).toString());
                            rank.setText("" + (i + 1));
                        }
                    }

                    // Set after the loop so it counts every user returned, whether or not the
                    // signed-in user was among them.
                    allNum.setText("" + resultList.size());

                    // When the signed-in user is absent, clearStatistics also resets allNum to
                    // "0", overwriting the count written just above.
                    if (flag == false) {
                        clearStatistics();
                    }
                }
                // Runs for empty lists too, so an empty response gives an empty adapter and the
                // previous ranking disappears from the list view.
                ArrayList<Map<String, String>> sortedlist = sortByAvgWorkHours(resultList);
                ArrayList<String> userNameList = new ArrayList<>();
                ArrayList<String> avgWorkHoursList = new ArrayList<>();
                DecimalFormat decimalFormat = new DecimalFormat("##.##");

                // Builds two parallel lists in sorted order, so index i in userNameList and
                // avgWorkHoursList describes the same user, as SignRankAdapter expects.
                for (int i = 0; i < sortedlist.size(); i++) {
                    userNameList.add(sortedlist.get(i).get("userName"));
                    avgWorkHoursList.add(decimalFormat.format(Double.parseDouble(sortedlist.get(i).get("avgWorkHours"))));
                }
                SignRankAdapter adapter = new SignRankAdapter(activity, userNameList, avgWorkHoursList);
                rankListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Rank and total count reset to "0", while the other summary fields are left blank.
     */
    private void clearStatistics() {
        rank.setText("0");
        allNum.setText("0");
        totalHours.setText("");
        totalDays.setText("");
        averageHours.setText("");
        beLateDays.setText("");
        leaveEarlyDays.setText("");
    }

    /**
     * Feeds the ranking ListView from two parallel lists of names and already-formatted average
     * hours; both lists must have the same length because getCount uses only names.
     */
    private class SignRankAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<String> names;
        private ArrayList<String> avgHours;

        private SignRankAdapter(Context context, ArrayList<String> names, ArrayList<String> avgHours) {
            this.context = context;
            this.names = names;
            this.avgHours = avgHours;
        }

        @Override
        public int getCount() {
            return names.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns only the name at that position; the average hours are read straight from
            // avgHours in getView.
            return names.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Uses the view holder pattern: a new row is inflated only when no recycled view is
         * offered, and its three text views are cached in the tag so a reused row skips
         * findViewById.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.sign_fragment_sign_list_item, null);
                holder = new ViewHolder();
                holder.numText = (TextView)convertView.findViewById(R.id.sign_fragment_sign_list_item_num);
                holder.nameText = (TextView)convertView.findViewById(R.id.sign_fragment_sign_list_item_name);
                holder.avgHoursText = (TextView)convertView.findViewById(R.id.sign_fragment_sign_list_item_avghours);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The row number is position + 1, which is the rank in the sorted list, unlike the
            // rank field above, which uses the order the server sent.
            holder.numText.setText("" + (position+1));
            holder.nameText.setText(names.get(position));
            holder.avgHoursText.setText(avgHours.get(position) + LanguageManager.translate("hourUnit"));
            return convertView;
        }

        /**
         * Caches one row's text views; an instance lives in each row view's tag.
         */
        public class ViewHolder {
            public TextView numText;
            public TextView nameText;
            public TextView avgHoursText;

        }
    }

    // Sorts descending by average work hours
    private ArrayList<Map<String, String>> sortByAvgWorkHours(ArrayList<Map<String, String>> list) {

        // The comparator returns 1 when the left value is smaller, so larger averages come first.
        // For example, 6.5, 8.2 and 7.0 sort to 8.2, 7.0, 6.5. Collections.sort reorders the given
        // list in place, so the caller's resultList is reordered too.
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object left, Object right) {
                // Double.parseDouble throws NullPointerException for a missing avgWorkHours value
                // and NumberFormatException for non-numeric text, and the exception escapes the
                // sort.
                double first = Double.parseDouble((String) ((Map)left).get("avgWorkHours"));
                double second = Double.parseDouble((String) ((Map)right).get("avgWorkHours"));

                if (first < second) {
                    return 1;
                } else if (first == second) {
                    return 0;
                } else if (first > second) {
                    return -1;
                }
                // Reached only when a comparison with NaN makes all three tests above false; such
                // pairs are treated as equal.
                return 0;
            }
        });
        return list;
    }
    private void initCurrentDate() {
        Time time = new Time();
        time.setToNow();
        currentYear = time.year;
        // Time.month counts from 0, so adding 1 gives the 1 to 12 numbering that the month buttons
        // and the server request use; for example, 0 becomes 1.
        currentMonth = time.month + 1;
        selectedYear = currentYear;
        selectedMonth = currentMonth;
        LogUtils.log("qqqqqqqqqq", ""+selectedMonth);
        // Only the year label is written here; the month highlight is set separately by
        // highlightMonth.
        yearText.setText("" + currentYear + LanguageManager.translate("year"));
    }

    /**
     * Colours the given month baby blue and every later month grey, marking later months as not
     * yet reached. Earlier months are left as they are, so with month 3, January and February keep
     * their previous colours. Values outside 1 to 12 change nothing.
     */
    private void highlightMonth(int month) {
        switch (month) {
            case 1:
                janBtn.setTextColor(getResources().getColor(R.color.baby_blue));
                febBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                marBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                aprBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                mayBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                juneBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                julyBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                augBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                sepBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                octBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                novBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                decBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                break;
            case 2:
                febBtn.setTextColor(getResources().getColor(R.color.baby_blue));
                marBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                aprBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                mayBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                juneBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                julyBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                augBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                sepBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                octBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                novBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                decBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                break;
            case 3:
                marBtn.setTextColor(getResources().getColor(R.color.baby_blue));
                aprBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                mayBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                juneBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                julyBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                augBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                sepBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                octBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                novBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                decBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                break;
            case 4:
                aprBtn.setTextColor(getResources().getColor(R.color.baby_blue));
                mayBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                juneBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                julyBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                augBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                sepBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                octBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                novBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                decBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                break;
            case 5:
                mayBtn.setTextColor(getResources().getColor(R.color.baby_blue));
                juneBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                julyBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                augBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                sepBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                octBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                novBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                decBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                break;
            case 6:
                juneBtn.setTextColor(getResources().getColor(R.color.baby_blue));
                julyBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                augBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                sepBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                octBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                novBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                decBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                break;
            case 7:
                julyBtn.setTextColor(getResources().getColor(R.color.baby_blue));
                augBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                sepBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                octBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                novBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                decBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                break;
            case 8:
                augBtn.setTextColor(getResources().getColor(R.color.baby_blue));
                sepBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                octBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                novBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                decBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                break;
            case 9:
                sepBtn.setTextColor(getResources().getColor(R.color.baby_blue));
                octBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                novBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                decBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                break;
            case 10:
                octBtn.setTextColor(getResources().getColor(R.color.baby_blue));
                novBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                decBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                break;
            case 11:
                novBtn.setTextColor(getResources().getColor(R.color.baby_blue));
                decBtn.setTextColor(getResources().getColor(R.color.second_dark_gray));
                decBtn.setFocusableInTouchMode(false);
                break;
            case 12:
                decBtn.setTextColor(getResources().getColor(R.color.baby_blue));
                break;

        }
    }

    /**
     * Clears the selection shading from all twelve month buttons; selectMonth and the year arrows
     * call it before a new month is shaded or when the year changes.
     */
    private void resetButtonBackgrounds() {
        janBtn.setBackgroundColor(getResources().getColor(R.color.white));
        febBtn.setBackgroundColor(getResources().getColor(R.color.white));
        marBtn.setBackgroundColor(getResources().getColor(R.color.white));
        aprBtn.setBackgroundColor(getResources().getColor(R.color.white));
        mayBtn.setBackgroundColor(getResources().getColor(R.color.white));
        juneBtn.setBackgroundColor(getResources().getColor(R.color.white));
        julyBtn.setBackgroundColor(getResources().getColor(R.color.white));
        augBtn.setBackgroundColor(getResources().getColor(R.color.white));
        sepBtn.setBackgroundColor(getResources().getColor(R.color.white));
        octBtn.setBackgroundColor(getResources().getColor(R.color.white));
        novBtn.setBackgroundColor(getResources().getColor(R.color.white));
        decBtn.setBackgroundColor(getResources().getColor(R.color.white));
    }

    /**
     * Turns every month label grey, with no current-month highlight; the left arrow and the
     * past-year branch of the right arrow use it.
     */
    private void resetButtonTextColors() {
        janBtn.setTextColor(getResources().getColor(R.color.dark_gray_noalpha));
        febBtn.setTextColor(getResources().getColor(R.color.dark_gray_noalpha));
        marBtn.setTextColor(getResources().getColor(R.color.dark_gray_noalpha));
        aprBtn.setTextColor(getResources().getColor(R.color.dark_gray_noalpha));
        mayBtn.setTextColor(getResources().getColor(R.color.dark_gray_noalpha));
        juneBtn.setTextColor(getResources().getColor(R.color.dark_gray_noalpha));
        julyBtn.setTextColor(getResources().getColor(R.color.dark_gray_noalpha));
        augBtn.setTextColor(getResources().getColor(R.color.dark_gray_noalpha));
        sepBtn.setTextColor(getResources().getColor(R.color.dark_gray_noalpha));
        octBtn.setTextColor(getResources().getColor(R.color.dark_gray_noalpha));
        novBtn.setTextColor(getResources().getColor(R.color.dark_gray_noalpha));
        decBtn.setTextColor(getResources().getColor(R.color.dark_gray_noalpha));
    }
}
