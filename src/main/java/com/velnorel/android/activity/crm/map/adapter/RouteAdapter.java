/*
 * Shows the steps of one route in a ListView: a start row, one row per RouteStep, then an end row.
 * getView inflates a fresh row on each call and picks the builder by _searchType, casting each
 * step to the driving, walking or transit step class. Walking and driving rows take their text
 * from the step's exit instructions and an arrow icon chosen through setDirectionIcon; the last
 * step hides its exit row. setData swaps the steps and the type and triggers a redraw.
 */
package com.velnorel.android.activity.crm.map.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.core.RouteStep;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.velnorel.android.R;

import java.util.List;

/**
 * 用于描述地图上按照不同方式出行的路线item的适配器
 * 
 */
public class RouteAdapter extends BaseAdapter{

	private List<RouteStep> _routeStepList;
	/**
	 * 0 means driving steps, 1 walking and 2 transit, as getView's casts assume; the steps must be
	 * of the matching class.
	 */
	private int _searchType;
	private Context context;
	
	public RouteAdapter(Context context,List<RouteStep> routeStepList, int searchType) {
		
		this.context = context;
		
		this._routeStepList = routeStepList;
		
		this._searchType = searchType;
	}
			
	@Override
	public int getCount() {
		
		int count = 0;
		
		// Every type gets two extra rows, for the start and end rows. With 3
		// steps that is 5 rows, and a null list gives 0.
		if ((_searchType == 0 || _searchType == 1)) {
			
			if (_routeStepList != null) {
				
				count = _routeStepList.size() + 2;
			}
			
		} else {
			
			if (_routeStepList != null) {
				
				count = _routeStepList.size() + 2;
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		
		// Returns the boxed position; callers get no step object.
		return position;
	}

	@Override
	public long getItemId(int position) {
	
		return position;
	}
	
	/**
	 * 填充数据设置数据
	 * @param routeStepList
	 * @param searchType
	 */
	public void setData(List<RouteStep> routeStepList, int searchType) {
		
		this._routeStepList = routeStepList;
		
		this._searchType = searchType;
		
		// Makes the list call getCount and getView again with the new steps.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
			// Row 0 is the start row, shown with its layout defaults; with an empty step list the
			// count is 2, so row 1 is the end row and no step row exists.
			if (position == 0) {
				
				convertView = mInflate(context,
						R.layout.route_start_or_end_item_layout);

			} else if (position == getCount() - 1) {
				
				convertView = mInflate(context,
						R.layout.route_start_or_end_item_layout);
				
				TextView startOrEndTitle = (TextView) convertView
						.findViewById(R.id.start_or_end_item_layout_title);
				ImageView startOrEndImg = (ImageView) convertView
						.findViewById(R.id.start_or_end_item_layout_img);
				
				startOrEndImg.setImageResource(R.drawable.coach_endpoint);
				
				startOrEndTitle.setText("终点");
				
			} else {
				
				// Rows 1 to count-2 map to steps 0 to size-1, hence the -1 offset.
				RouteStep routeStep = _routeStepList.get(position-1);
				
				switch (_searchType) {
				
				case 0:
					
					convertView = buildDrivingViewItem((DrivingRouteLine.DrivingStep)routeStep, position);
					
					break;
				case 1:
					
					convertView = buildWalkViewItem((WalkingRouteLine.WalkingStep)routeStep, position);
					
					break;
				case 2:
					
					convertView = bulidTransitViewItem((com.baidu.mapapi.search.route.TransitRouteLine.TransitStep)routeStep);
					
					break;

				// For any other type no row is built here.
				default:
					break;
				}
			}
		// Returns whatever view was built or passed in, or a blank TextView when both are null, so
		// the list never receives null.
		return  convertView != null ? convertView : new TextView(context);
	}

	/**
	 * 详细描述公交/地铁/步行换乘路线的相应引导
	 * 
	 * @param transitStep
	 * @return
	 */
	private View bulidTransitViewItem(
			com.baidu.mapapi.search.route.TransitRouteLine.TransitStep transitStep) {
		
		View view = null;
		
		// Compared by enum name; step types other than bus, subway and the walking constant return
		// null, which getView replaces.
		String stepType = transitStep.getStepType().name();
		
		if (TransitRouteLine.TransitStep.TransitRouteStepType.BUSLINE.name().equals(stepType) || TransitRouteLine.TransitStep.TransitRouteStepType.SUBWAY.name().equals(stepType)) {
			
			view = mInflate(context,
					R.layout.route_by_bus_item_layout);

			TextView start = (TextView) view
					.findViewById(R.id.by_bus_item_layout_start);
			TextView end = (TextView) view
					.findViewById(R.id.by_bus_item_layout_end);
			TextView content = (TextView) view
					.findViewById(R.id.by_bus_item_layout_content);

			// Boarding and alighting stop titles are suffixed with "上车" and "下车".
			start.setText(transitStep.getEntrance().getTitle() + "上车");
			end.setText(transitStep.getExit().getTitle() + "下车");
			content.setText(transitStep.getInstructions());
			
		} else if (TransitRouteLine.TransitStep.TransitRouteStepType.WAKLING.name().equals(stepType)) {
			
			view = mInflate(context,
					R.layout.route_walk_item_layout);
			
			TextView content = (TextView) view
					.findViewById(R.id.walk_item_layout_content);
			
			content.setText(transitStep.getInstructions());
		}
		return view;
	}

	/**
	 * 详细描述步行的路线信息
	 * 
	 * @param walkingStep
	 * @param position
	 * @return
	 */
	private View buildWalkViewItem(WalkingRouteLine.WalkingStep walkingStep, int position) {
		
		// Walking steps reuse the driving row layout.
		View view = mInflate(context,
				R.layout.route_driving_item_layout);

		TextView content = (TextView) view
				.findViewById(R.id.driving_item_layout_content);

		RelativeLayout exitRl = (RelativeLayout) view
				.findViewById(R.id.driving_item_layout_exit_rl);

		ImageView exitImg = (ImageView) view
				.findViewById(R.id.driving_item_layout_exit_img);
		
		// Prefixing "" turns a null instruction into the text "null" instead of failing.
		String exitInsctructions = "" + walkingStep.getExitInstructions();

		// The first step keeps only the text from the first "-" onward and turns every "-" into
		// "行走", so "A-B" shows "行走B". It always gets icon code 1.
		if (position == 1) {

			int indexof = exitInsctructions.indexOf("-");
			if (indexof > -1) {
				content.setText(exitInsctructions.substring(indexof,
						exitInsctructions.length()).replace("-", "行走"));
			} else {
				content.setText(exitInsctructions);
			}

			setDirectionIcon(1, exitImg);

		} else {

			// Later steps keep the whole text: "A-B" becomes "A -  行走B".
			content.setText(exitInsctructions.replace("-", " -  行走"));
			
			setDirectionIcon(getDirectionCode(""
					+ walkingStep.getExitInstructions()), exitImg);
		}

		// The last step row, just before the end row, hides its exit part.
		if (position == getCount() - 2) {
			exitRl.setVisibility(View.GONE);
		}

		return view;
	}

	private int getDirectionCode(String exitInsctructions) {

		// The first matching substring wins, in this order; e.g. "右前方" has no "左转", "直走" or "右转",
		// so it gives 2. With no known phrase, any "左" gives 7, any "右" gives 3, else 1. The
		// initial 7 is always overwritten.
		int result = 7;
		if (checkHaveValue(exitInsctructions, "左转")) {
			result = 7;

		} else if (checkHaveValue(exitInsctructions, "直走")) {

			result = 1;

		} else if (checkHaveValue(exitInsctructions, "右转")) {

			result = 3;

		} else if (checkHaveValue(exitInsctructions, "左前方")) {

			result = 8;

		} else if (checkHaveValue(exitInsctructions, "右前方")) {

			result = 2;

		} else if (checkHaveValue(exitInsctructions, "调头")) {

			result = 5;

		} else {

			if (checkHaveValue(exitInsctructions, "左")) {

				result = 7;

			} else {

				if (checkHaveValue(exitInsctructions, "右")) {

					result = 3;

				} else {

					result = 1;
				}

			}
		}
		return result;
	}
	
	private boolean checkHaveValue(String value, String contain) {

		// Plain substring test; callers pass non-null text.
		if (value.indexOf(contain) > -1)
			return true;
		else
			return false;
	}

	/**
	 * 详细描述自驾按照各种路线行进时的相应引导
	 * 
	 * @param drivingStep
	 * @param position
	 * @return
	 */
	private View buildDrivingViewItem(DrivingRouteLine.DrivingStep drivingStep , int position) {
		
		Log.i("TAG", "getNumTurns()"+ drivingStep.getNumTurns() + "/ndrivingStep.getExitInstructions()" + drivingStep.getExitInstructions());

		Log.i("TAG", "getDirection()"+ drivingStep.getDirection());
		
		View view = mInflate(context,
				R.layout.route_driving_item_layout);

		TextView content = (TextView) view
				.findViewById(R.id.driving_item_layout_content);

		RelativeLayout exitRl = (RelativeLayout) view
				.findViewById(R.id.driving_item_layout_exit_rl);

		ImageView exitImg = (ImageView) view
				.findViewById(R.id.driving_item_layout_exit_img);

		String exitInsctructions = "" + drivingStep.getExitInstructions();

		// Same first-step trimming as buildWalkViewItem, with "行驶" in place of "行走".
		if (position == 1) {

			int indexof = exitInsctructions.indexOf("-");
			if (indexof > -1) {
				content.setText(exitInsctructions.substring(indexof,
						exitInsctructions.length()).replace("-", "行驶"));
			} else {
				content.setText(exitInsctructions);
			}

			setDirectionIcon(1, exitImg);

		} else {

			content.setText(exitInsctructions.replace("-", " -  行驶"));

			// Driving rows use the step's turn count directly as the icon code, instead of parsing
			// text.
			setDirectionIcon(drivingStep.getNumTurns(),
					exitImg);
		}

		if (position == getCount() - 2) {
			exitRl.setVisibility(View.GONE);
		}

		return view;
	}

	/**
	 * 设置线路导航标识
	 * 
	 * @param turns
	 * @param exitImg
	 */
	private void setDirectionIcon(int turns, ImageView exitImg) {
		
		// Codes 1 to 8 each pick one drawable; any other value, such as 0, falls back to the same
		// drawable as 1.
		switch (turns) {
		
		case 1:

			exitImg.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_front_s);

			break;
		case 2:

			exitImg.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_right_front_s);

			break;
		case 3:

			exitImg.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_right_s);

			break;
		case 4:
			
			exitImg.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_right_back_s);

			break;
		case 5://掉头
			
			exitImg.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_back_s);
			
			break;
		case 6:
			
			exitImg.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_left_back_s);
			
			break;
		case 7:
			
			exitImg.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_left_s);
			
			break;
		case 8:
			
			exitImg.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_left_front_s);
			
			break;

		default:
			
			exitImg.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_front_s);

			break;
		}
	}

	/**
	 * 获取 itemView
	 * 
	 * @param context
	 * @param layoutId
	 * @return
	 */
	private View mInflate(Context context, int layoutId) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// A null root means the XML root's layout params are not applied and nothing is attached;
		// each call builds a new view, so convertView is never reused.
		return inflater.inflate(layoutId, null);
	}
}
