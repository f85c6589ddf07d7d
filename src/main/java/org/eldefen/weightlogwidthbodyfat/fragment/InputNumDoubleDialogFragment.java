/*
 * Two-field keypad dialog for entering a weight and a body-fat value together, optionally starting
 * from an entry the host is editing. Through ParentActivity, the host supplies that entry via
 * getEditWeightEntity and receives both raw strings plus the tag when OK is pressed. Tapping a
 * field's area selects it via chnageSelectedArea, which retitles the dialog and tints the keypad.
 * Digit keys then go through addInputValue to the selected field, while C and reset go through
 * clearInputValue and resetInputValue. Per-field reset flags mark a field that still shows its
 * starting value, and changeOnResetState colors the field text from that flag.
 */
package org.eldefen.weightlogwidthbodyfat.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.eldefen.weightlogwidthbodyfat.LogWrapper;
import org.eldefen.weightlogwidthbodyfat.R;
import org.eldefen.weightlogwidthbodyfat.data.WeightEntity;

public class InputNumDoubleDialogFragment extends DialogFragment implements View.OnClickListener {

	private AlertDialog mDialog;
	private ParentActivity mListener;
	private View mContent;

	/**
	 * Every keypad view found in onCreateDialog, kept so changeButtonColor can retint them all
	 * when the selected field changes.
	 */
	private TextView[] buttunText;

	/**
	 * Data Types
	 */
	public static final int TYPE_WEIGHT = 0;
	public static final int TYPE_BODYFAT = 1;
	public static final String TYPE_KEY = "TYPE";
	/**
	 * The field the keypad currently edits; the default branches treat any value other than
	 * TYPE_BODYFAT as weight.
	 */
	private int selectedType = TYPE_WEIGHT;

	private TextView mWeightTextVeiw;
	private TextView mBodyFatTextVeiw;

	/**
	 * Colors are read from resources in onCreateDialog. The two text colors mark edited versus
	 * reset fields, and the dark variants tint the keypad for the selected field.
	 */
	private int textColorOnEdit;
	private int textColorOnReset;
	private int colorOfWeight;
	private int colorOfBodyfat;
	private int colorOfWeightDark;
	private int colorOfBodyfatDark;


	private String mInputWeightValue = new String("");
	private String mInputBodyFatValue = new String("");

	private String mTitle;
	/**
	 * True while the field still holds its starting value, so the next key replaces the text
	 * instead of appending to it.
	 */
	private boolean mIsResetWeight;
	private boolean mIsResetBodyfat;

	@SuppressLint("UseSparseArrays")
	private static final Map<Integer, String> buttonMap = new HashMap<>();


	static {
		buttonMap.put(R.id.button_0, "0");
		buttonMap.put(R.id.button_1, "1");
		buttonMap.put(R.id.button_2, "2");
		buttonMap.put(R.id.button_3, "3");
		buttonMap.put(R.id.button_4, "4");
		buttonMap.put(R.id.button_5, "5");
		buttonMap.put(R.id.button_6, "6");
		buttonMap.put(R.id.button_7, "7");
		buttonMap.put(R.id.button_8, "8");
		buttonMap.put(R.id.button_9, "9");
		buttonMap.put(R.id.button_d, ".");
		buttonMap.put(R.id.button_c, "C");
		buttonMap.put(R.id.button_reset, "reset");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		LogWrapper.d(this, "onCreateDialog", null);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mContent = inflater.inflate(R.layout.elements_input_num_double_dialog, null);

		Resources res = getResources();
		textColorOnEdit = res.getColor(R.color.text);
		textColorOnReset = res.getColor(R.color.text_light);
		colorOfWeight = res.getColor(R.color.weight_main);
		colorOfBodyfat = res.getColor(R.color.bodyfat_main);
		colorOfWeightDark = res.getColor(R.color.weight_dark);
		colorOfBodyfatDark = res.getColor(R.color.bodyfat_dark);

		// Each dialog build starts both fields in reset state with empty values, so no input from
		// an earlier build carries over.
		mIsResetWeight = true;
		mIsResetBodyfat = true;
		mInputWeightValue = new String("");
		mInputBodyFatValue = new String("");

		WeightEntity entityOnEdit = mListener.getEditWeightEntity();

		mWeightTextVeiw = (TextView) mContent.findViewById(R.id.input_wight_text);
		mBodyFatTextVeiw = (TextView) mContent.findViewById(R.id.input_bodyfat_text);

		mContent.findViewById(R.id.input_wight_area).setOnClickListener(this);
		mContent.findViewById(R.id.input_bodyfat_area).setOnClickListener(this);

		// When editing, both fields start with the entry's stored strings in the reset color; for
		// a new entry they are empty and shown in the edit color.
		if(entityOnEdit != null) {
			mInputWeightValue = entityOnEdit.getWeightString();
			mInputBodyFatValue = entityOnEdit.getBodyFatString();
			mWeightTextVeiw.setTextColor(textColorOnReset);
			mBodyFatTextVeiw.setTextColor(textColorOnReset);
		} else {
			mWeightTextVeiw.setTextColor(textColorOnEdit);
			mBodyFatTextVeiw.setTextColor(textColorOnEdit);
		}
		mWeightTextVeiw.setText(mInputWeightValue);
		mBodyFatTextVeiw.setText(mInputBodyFatValue);

		int counter = 0;
		// Sized from buttonMap, which holds thirteen keys including reset. The HashMap order
		// decides the array order, which only matters to the color loop.
		buttunText = new TextView[buttonMap.size()];
		for (Map.Entry<Integer, String> button : buttonMap.entrySet()) {
			buttunText[counter] = (TextView) mContent.findViewById(button.getKey());
			buttunText[counter].setOnClickListener(this);
			// The reset key is shown only when an entry is being edited, because restoring needs
			// the stored values.
			if(button.getKey() == R.id.button_reset) {
				if(entityOnEdit == null) {
					buttunText[counter].setVisibility(View.GONE);
				}else{
					buttunText[counter].setVisibility(View.VISIBLE);
				}
			}
			counter ++;
		}

		builder.setView(mContent);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Both values are passed as typed, unparsed strings; a field left
						// untouched while editing still carries the entry's stored string.
						mListener.onClickDialogPositiveButton(mInputWeightValue, mInputBodyFatValue, getTag());
						mDialog.dismiss();
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						mDialog.dismiss();
					}
				});

		mDialog = builder.create();
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Must run after mDialog is created and buttunText is filled, because it sets the dialog
		// title and retints every key; it selects weight as the first field.
		chnageSelectedArea(TYPE_WEIGHT);
		return mDialog;
	}

	public static InputNumDoubleDialogFragment getInstance() {
		return new InputNumDoubleDialogFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (ParentActivity) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}


	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	@Override
	public void onClick(View view) {

		String ret_string = new String("");
		int viewId = view.getId();

		// Clicks on the two field areas only switch the target field; all other clicks are matched
		// against the keypad ids.
		if(viewId == R.id.input_wight_area) {
			chnageSelectedArea(TYPE_WEIGHT);
		} else if (viewId == R.id.input_bodyfat_area) {
			chnageSelectedArea(TYPE_BODYFAT);
		} else {
			for (Map.Entry<Integer, String> button : buttonMap.entrySet()) {
				if (viewId == button.getKey()) {
					if (button.getKey() == R.id.button_c) {
						clearInputValue();
					} else if (button.getKey() == R.id.button_reset) {
						resetInputValue();
					} else {
						ret_string = buttonMap.get(viewId);
						addInputValue(ret_string);
					}
				}
			}
		}
	}

	/**
	 * Switching fields keeps each field's value and reset flag; only the target, the title and the
	 * keypad tint change.
	 */
	private void chnageSelectedArea(int type) {
		selectedType = type;
		setTitle();
		switch(type) {
			case TYPE_WEIGHT:
				changeButtonColor(colorOfWeightDark);
				break;
			case TYPE_BODYFAT:
				changeButtonColor(colorOfBodyfatDark);
				break;
		}
	}

	private void changeButtonColor(int color) {
		for (int i = 0; i < buttunText.length; i ++) {
			buttunText[i].setTextColor(color);
		}
	}

	private void addInputValue(String value) {
		switch(selectedType) {
			case TYPE_WEIGHT:
				// Example: when editing an entry whose weight string is "60.5", pressing 6
				// replaces it with "6" and clears the flag, so pressing 1 next gives "61".
				if(mIsResetWeight){
					mInputWeightValue = value;
				} else {
					mInputWeightValue = mInputWeightValue + value;
				}
				mWeightTextVeiw.setText(mInputWeightValue);
				mIsResetWeight = false;
				changeOnResetState();
				break;
			case TYPE_BODYFAT:
				if(mIsResetBodyfat){
					mInputBodyFatValue = value;
				} else {
					mInputBodyFatValue = mInputBodyFatValue + value;
				}
				mBodyFatTextVeiw.setText(mInputBodyFatValue);
				mIsResetBodyfat = false;
				changeOnResetState();
				break;
		}
	}

	public void clearInputValue() {
		String value = "";
		switch(selectedType) {
			case TYPE_BODYFAT:
				mInputBodyFatValue = value;
				mBodyFatTextVeiw.setText(" ");
				// Clearing counts as an edit. The flag goes false, so the field shows the edit
				// color and the next key appends to the empty value; the view gets a space rather
				// than empty text.
				mIsResetBodyfat = false;
				changeOnResetState();
				break;
			default:
				mInputWeightValue = value;
				mWeightTextVeiw.setText(" ");
				mIsResetWeight = false;
				changeOnResetState();
				break;
		}
	}

	public void resetInputValue() {
		WeightEntity entityOnEdit = mListener.getEditWeightEntity();
		// With no entry being edited there is nothing to restore, so reset acts like C on the
		// selected field.
		if(entityOnEdit == null) {
			clearInputValue();
		} else {
			// Restores only the selected field from the entry and sets its flag again, so the next
			// key replaces the restored text.
			switch(selectedType) {
				case TYPE_BODYFAT:
					mInputBodyFatValue = entityOnEdit.getBodyFatString();
					mBodyFatTextVeiw.setText(mInputBodyFatValue);
					mIsResetBodyfat = true;
					changeOnResetState();
					break;
				default:
					mInputWeightValue = entityOnEdit.getWeightString();
					mWeightTextVeiw.setText(mInputWeightValue);
					mIsResetWeight = true;
					changeOnResetState();
					break;
			}
		}
	}
	/**
	 * Recolors only the selected field; callers set that field's flag just before calling.
	 */
	private void changeOnResetState() {
		switch(selectedType) {
			case TYPE_BODYFAT:
				if(mIsResetBodyfat) {
					mBodyFatTextVeiw.setTextColor(textColorOnReset);
				} else {
					mBodyFatTextVeiw.setTextColor(textColorOnEdit);
				}
				break;
			default:
				if(mIsResetWeight) {
					mWeightTextVeiw.setTextColor(textColorOnReset);
				} else {
					mWeightTextVeiw.setTextColor(textColorOnEdit);
				}
				break;
		}
	}

	/**
	 * The title uses the table header string for weight or body fat, following selectedType.
	 */
	private void setTitle() {
		switch (selectedType) {
			case TYPE_BODYFAT:
				mDialog.setTitle(getString(R.string.main_table_header_bodyfat));
				break;
			default:
				mDialog.setTitle(getString(R.string.main_table_header_weight));
				break;
		}
	}

	public void setInputTitle(String title) {
		mTitle = title;
	}

	public interface ParentActivity {
		public void onClickDialogPositiveButton(String inputWeightValue, String inputBodyfatValue, String tag);
		public WeightEntity getEditWeightEntity();
	}
}
