/*
 * Single-value numeric keypad dialog. getInstance stores a type (weight, height or body fat) in
 * the arguments, and onCreateDialog uses it to pick the unit label and title, wires each keypad
 * button to onClick, and builds an OK/Cancel AlertDialog. Key presses append characters to
 * mInputValue and the C key empties it. OK passes the accumulated string with the fragment tag to
 * the host through ParentActivity. The host must implement ParentActivity, and the fragment should
 * be created through getInstance so the arguments exist when the dialog is built.
 */
package org.eldefen.weightlogwidthbodyfat.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.eldefen.weightlogwidthbodyfat.LogWrapper;
import org.eldefen.weightlogwidthbodyfat.R;

public class InputNumDialogFragment extends DialogFragment implements View.OnClickListener {

	/**
	 * Data Types
	 */
	public static final int TYPE_WEIGHT = 0;
	public static final int TYPE_HEIGHT = 1;
	public static final int TYPE_FOT_PER = 2;
	public static final String TYPE_KEY = "TYPE";

	private TextView mTextVeiw;
	/**
	 * Text typed so far. It can be preset with setInputValue before the dialog is built, because
	 * onCreateDialog displays it first. It stays a raw string; this class never parses it as a
	 * number.
	 */
	private String mInputValue = new String("");
	private AlertDialog mDialog;
	/**
	 * Receiver of the OK result, set in onAttach from the host activity and cleared in onDetach.
	 */
	private ParentActivity mListener;
	private String mTitle = new String("");
	private TextView mTextVeiwTitle;

	/**
	 * Maps each keypad view id to the character it appends; the C entry clears the input instead
	 * of being appended.
	 */
	@SuppressLint("UseSparseArrays")
	private static final Map<Integer, String> buttonMap = new HashMap<Integer, String>();

	/**
	 * Unit label shown next to the input for each data type.
	 */
	@SuppressLint("UseSparseArrays")
	public static final Map<Integer, String> scaleMap = new HashMap<Integer, String>();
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

		scaleMap.put(TYPE_WEIGHT, "kg");
		scaleMap.put(TYPE_HEIGHT, "cm");
		scaleMap.put(TYPE_FOT_PER, "%");

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		LogWrapper.d(this, "onCreateDialog", null);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View content = inflater.inflate(R.layout.elements_input_num_dialog, null);
		mTextVeiw = (TextView) content.findViewById(R.id.inputText);
		mTextVeiw.setText(mInputValue);

		// The type comes from the arguments written by getInstance; it decides both the unit label
		// and, further down, the dialog title.
		int type = getArguments().getInt(TYPE_KEY);

		TextView scaleView = (TextView) content.findViewById(R.id.scale_text);
		scaleView.setText(scaleMap.get(type));

		// Only the ids in buttonMap get this fragment as their click listener, so onClick only
		// ever receives keypad views.
		for (Map.Entry<Integer, String> button : buttonMap.entrySet()) {
			TextView buttunText = (TextView) content.findViewById(button.getKey());
			buttunText.setOnClickListener(this);
		}

		builder.setView(content);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// getTag() returns the tag the dialog was shown with, which lets one host
						// tell apart several dialogs that share this callback.
						mListener.onClickDialogPositiveButton(mInputValue, getTag());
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
		switch (type) {
			case TYPE_WEIGHT:
				mDialog.setTitle(R.string.input_dialog_title_for_weight);
				break;
			case TYPE_HEIGHT:
				mDialog.setTitle(R.string.input_dialog_title_for_height);
				break;
			case TYPE_FOT_PER:
				mDialog.setTitle(R.string.input_dialog_title_for_bodyfat);
				break;
		}

		return mDialog;
	}

	/**
	 * Factory that puts the type in the arguments bundle, so it is restored with the fragment and
	 * can be read in onCreateDialog.
	 */
	public static InputNumDialogFragment getInstance(int type) {
		Bundle bundle = new Bundle();
		bundle.putInt(TYPE_KEY, type);
		InputNumDialogFragment inputNumDialogFragment = new InputNumDialogFragment();
		inputNumDialogFragment.setArguments(bundle);
		return inputNumDialogFragment;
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

		// The loop finds the one entry whose id matches; the keys are unique, so at most one
		// branch runs per click.
		for (Map.Entry<Integer, String> button : buttonMap.entrySet()) {
			if (viewId == button.getKey()) {
				if (button.getKey() == R.id.button_c) {
					setInputValue("");
					// The stored value becomes empty while the display shows two spaces, so the
					// next key starts a new number.
					mTextVeiw.setText("  ");
				} else {
					ret_string = button.getValue();
					// Characters are appended without checks; for example, pressing 6, 5, . and 5
					// builds "65.5".
					ret_string = mInputValue + ret_string;
					setInputValue(ret_string);
					mTextVeiw.setText(mInputValue);
				}
			}
		}

	}

	public void setInputValue(String value) {
		mInputValue = value;
	}

	public void setInputTitle(String title) {
		mTitle = title;
	}

	public interface ParentActivity {
		public void onClickDialogPositiveButton(String inputValue, String tag);
	}
}
