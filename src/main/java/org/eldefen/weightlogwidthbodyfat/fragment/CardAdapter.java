/*
 * Binds a list of WeightEntity records to cards in a RecyclerView, one card per record in list
 * order. Each card shows the date, the weight with its unit and a BMI computed from the height
 * given at construction, and the body fat with a percent unit. An arrow compares the weight with
 * the record WeightManager.getLastData returns for that date; records without a weight show an
 * empty value and an add icon instead. Tapping a card calls MainActivity.showEditDialog with that
 * card's date, and getData and hasData find a record by date.
 */
package org.eldefen.weightlogwidthbodyfat.fragment;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import org.eldefen.weightlogwidthbodyfat.R;
import org.eldefen.weightlogwidthbodyfat.Util;
import org.eldefen.weightlogwidthbodyfat.activity.MainActivity;
import org.eldefen.weightlogwidthbodyfat.data.WeightEntity;
import org.eldefen.weightlogwidthbodyfat.data.WeightManager;

public class CardAdapter extends RecyclerView.Adapter<CardAdapter.ViewHolder> {

    /**
     * The caller's list is kept, not copied, so changes the caller makes to it show in
     * getItemCount and later binds.
     */
    private ArrayList<WeightEntity> mDataset;
	private MainActivity mActivity;
	/**
	 * Fixed at construction, so a height saved later reaches the BMI values only through a new
	 * adapter.
	 */
	private float mHeihgt;
	private WeightManager mWeightManager;
	private LayoutInflater mInflator;
	
    /**
     * Looks up the card's child views once per inflated card so each bind can set them directly.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
    	
        public TextView mDayTextView;
        public TextView mWeightView;
        public TextView mBodyfatView;
        public View mItemView;
        public ImageView mIcon;
        public TextView mBmiView;
        public TextView mBmiTitleView;
        public TextView mBodyfatTitleView;

        public ViewHolder(View v) {
            super(v);
            mItemView = v;
            mIcon = (ImageView)v.findViewById(R.id.list_icon);
            mDayTextView = (TextView)v.findViewById(R.id.date_text);
            mWeightView = (TextView) v.findViewById(R.id.weight_text);
            mBodyfatView = (TextView) v.findViewById(R.id.bodyfat_text);
            mBodyfatTitleView =  (TextView) v.findViewById(R.id.bodyfat_title);
            mBmiView = (TextView) v.findViewById(R.id.bmi_text);
            mBmiTitleView =  (TextView) v.findViewById(R.id.bmi_title);
        }
    }
    
	public CardAdapter(ArrayList<WeightEntity> data,float height,WeightManager manager,MainActivity activity) {
		mActivity = activity;
		mHeihgt = height;
		mWeightManager = manager;
		mDataset = data;
		mInflator = LayoutInflater.from(mActivity);
	}

	/**
	 * The card is inflated with the parent to get its layout parameters but is not attached,
	 * because RecyclerView attaches it itself.
	 */
	@Override
	public CardAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {        
		// Inflate the custom layout
		View v =
				mInflator.inflate(R.layout.elements_main_list_card, parent, false);
		// Return a new holder instance
		ViewHolder viewHolder = new ViewHolder(v);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// Get the data model based on position
		final WeightEntity weight = mDataset.get(position);
		String weihgtUnit = mActivity.getString(R.string.unit_weight);

		// Set item views based on the data model
		WeightEntity lastWeightEntity = mWeightManager.getLastData(weight.getDate());
		holder.mDayTextView.setText(weight.getDateString());
		Resources res = mActivity.getResources();
		// A weight string of "0.0" is treated as no weight recorded.
		if(!"0.0".equals(weight.getWeightString())){
			// The arrow compares exact float values. An equal weight gives the right arrow, a
			// lower one the down arrow and a higher one the up arrow.
			if(weight.getWeight()==lastWeightEntity.getWeight()){
				holder.mIcon.setImageResource(R.mipmap.ic_allow_right);
			} else if(weight.getWeight()<lastWeightEntity.getWeight()){
				holder.mIcon.setImageResource(R.mipmap.ic_allow_down);
			} else {
				holder.mIcon.setImageResource(R.mipmap.ic_allow_up);
			}
			String bmiText = String.valueOf(Util.getBMI(weight.getWeight(), mHeihgt));
			holder.mBmiView.setText(bmiText);
			holder.mBmiView.setVisibility(View.VISIBLE);
			holder.mBmiTitleView.setVisibility(View.VISIBLE);
			holder.mWeightView.setText(weight.getWeightString() + " "+ weihgtUnit);
		} else {
			holder.mWeightView.setText(res.getString(R.string.empty_value) + res.getString(R.string.unit_weight));
			// Visibility is set in both branches because holders are reused, and a card that last
			// showed a weight must hide its BMI again.
			holder.mBmiView.setVisibility(View.GONE);
			holder.mIcon.setImageResource(R.mipmap.ic_add);
			holder.mBmiTitleView.setVisibility(View.GONE);
		}
		// Body fat is checked apart from weight, so a card can show a body fat with an empty
		// weight, or the other way round.
		if(!"0.0".equals(weight.getBodyFatString())){
			holder.mBodyfatView.setText(weight.getBodyFatString() + res.getString(R.string.unit_per));
		}  else {
			holder.mBodyfatView.setText(res.getString(R.string.empty_value) + res.getString(R.string.unit_per));
		}
		// A new listener is attached on every bind, so a reused card opens the date it now shows.
		holder.mItemView.setOnClickListener(new OnEditListner(weight.getDate()));
	}
	
	/**
	 * An inner class, so onClick can reach the adapter's activity.
	 */
	private class OnEditListner implements View.OnClickListener{

		private Date mDate;
		
		public OnEditListner(Date date) {
			mDate = date;
		}

		@Override
		public void onClick(View v) {
			mActivity.showEditDialog(mDate);
		}
		
	}

	/**
	 * Dates are matched with ==, so only the same Date object a record holds is found, and an
	 * equal Date built elsewhere gives null. The first match wins.
	 */
	public WeightEntity getData(Date date) {
		WeightEntity ret = null;
		for(int i = 0;i < getItemCount(); i++){
			if(mDataset.get(i).getDate()==date){
				ret = mDataset.get(i);
				break;
			}
		}
		return ret;
	}
	
	public boolean hasData(Date date) {
		return getData(date) != null;
	}
	
    @Override
    public int getItemCount() {
        return mDataset.size();
    }
	
}
