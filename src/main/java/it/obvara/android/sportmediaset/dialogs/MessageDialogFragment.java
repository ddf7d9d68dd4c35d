/*
 * Shows a non-cancelable message dialog whose title, text and button set are fixed at
 * construction, then reports the user's choice to an optional MessageDialogListener. The
 * constructors fill the fields. onSaveInstanceState writes title, message and button set to the
 * Bundle, and onCreateView reads them back before wiring the layout's two buttons and checkbox.
 * The button set decides which views are visible, their labels and which of the four click
 * listeners runs. Every listener calls back first and then dismisses. The listener is held only in
 * a field and is not written to the saved state.
 */
package it.obvara.android.sportmediaset.dialogs;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;

import it.obvara.android.sportmediasethd.R;

public class MessageDialogFragment extends SherlockDialogFragment {

	/**
	 * Button layouts the dialog can show. They are Parcelable so the choice can go into the
	 * saved-state Bundle. Only the ordinal is written, so the order of the constants is part of
	 * what gets saved and restored.
	 */
	public static enum MessageDialogButtons implements Parcelable {
		Ok, YesNo, OkCancel, OkNoShowAgain;

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(ordinal());
		}

		public static final Parcelable.Creator<MessageDialogButtons> CREATOR = new Parcelable.Creator<MessageDialogButtons>() {
			public MessageDialogButtons createFromParcel(Parcel source) {
				// The saved int is used as an index into values(); a value outside 0 to 3 would
				// throw ArrayIndexOutOfBoundsException.
				return MessageDialogButtons.values()[source.readInt()];
			}

			public MessageDialogButtons[] newArray(int size) {
				return new MessageDialogButtons[size];
			}
		};
	};

	/**
	 * onDismiss is called by the Ok and OkNoShowAgain layouts. onPositiveButtonClick and
	 * onNegativeButtonClick are called by OkCancel and YesNo.
	 */
	public interface MessageDialogListener {
		/**
		 * state is the checkbox value under OkNoShowAgain and is always false under Ok.
		 */
		void onDismiss(boolean state);

		void onPositiveButtonClick();

		void onNegativeButtonClick();
	}

	private String _title;
	private String _message;

	/**
	 * Chooses the branch in onCreateView. If it is null, no branch matches and the buttons and
	 * checkbox keep whatever the layout file sets.
	 */
	private MessageDialogButtons _buttons;
	private Button _btnPositive = null;
	private Button _btnNegative = null;
	private CheckBox _chkDoNotShowAgain = null;

	private MessageDialogListener _listener = null;

	/**
	 * Used when the framework re-creates the fragment. Title, message and buttons then come only
	 * from saved state in onCreateView, and the listener stays null.
	 */
	public MessageDialogFragment() {

	}

	public MessageDialogFragment(String title, String message) {
		this._title = title;
		this._message = message;
		this._buttons = MessageDialogButtons.Ok;
		this._listener = null;
		// With cancel disabled, back press and outside touches do not close the dialog, so it
		// closes only through a button listener's dismiss().
		setCancelable(false);
	}

	public MessageDialogFragment(String title, String message, MessageDialogButtons buttons, MessageDialogListener listener) {
		this._title = title;
		this._message = message;
		this._buttons = buttons;
		this._listener = listener;
		setCancelable(false);
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);

		state.putString("_title", this._title);
		state.putString("_message", this._message);
		state.putParcelable("_buttons", this._buttons);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View dialog = inflater.inflate(R.layout.fragment_messagebox, container);

		// Each key is checked separately, so a missing key leaves the value set by the
		// constructor.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("_title")) {
				this._title = savedInstanceState.getString("_title");
			}
			if (savedInstanceState.containsKey("_message")) {
				this._message = savedInstanceState.getString("_message");
			}
			if (savedInstanceState.containsKey("_buttons")) {
				this._buttons = (MessageDialogButtons) savedInstanceState.getParcelable("_buttons");
			}
		}

		// getDialog() returns null when the fragment is not shown as a dialog, so this fragment
		// must be shown through the dialog path.
		getDialog().setTitle(this._title);

		TextView txtMessage = (TextView) dialog.findViewById(R.id.txt_message);
		txtMessage.setText(this._message);

		this._btnPositive = (Button) dialog.findViewById(R.id.btn_positive);
		this._btnNegative = (Button) dialog.findViewById(R.id.btn_negative);
		this._chkDoNotShowAgain = (CheckBox) dialog.findViewById(R.id.chkDoNotShowAgain);

		// Every branch shows the positive button, hides the checkbox except under OkNoShowAgain,
		// and shows the negative button only for two-choice sets. For example, YesNo labels the
		// buttons yes and no and routes them to listenerPositiveClick and listenerNegativeClick.
		if (this._buttons == MessageDialogButtons.Ok) {
			this._btnPositive.setVisibility(View.VISIBLE);
			_btnPositive.setText(getResources().getString(R.string.btn_ok));
			_btnPositive.setOnClickListener(listenerSimpleDismiss);

			this._chkDoNotShowAgain.setVisibility(View.GONE);

			this._btnNegative.setVisibility(View.GONE);
		}
		else if (this._buttons == MessageDialogButtons.OkCancel) {
			_btnPositive.setVisibility(View.VISIBLE);
			_btnPositive.setText(getResources().getString(R.string.btn_ok));
			_btnPositive.setOnClickListener(listenerPositiveClick);

			this._chkDoNotShowAgain.setVisibility(View.GONE);

			this._btnNegative.setVisibility(View.VISIBLE);
			this._btnNegative.setText(getResources().getString(R.string.btn_cancel));
			this._btnNegative.setOnClickListener(listenerNegativeClick);
		}
		else if (this._buttons == MessageDialogButtons.YesNo) {
			_btnPositive.setVisibility(View.VISIBLE);
			_btnPositive.setText(getResources().getString(R.string.btn_yes));
			_btnPositive.setOnClickListener(listenerPositiveClick);

			this._chkDoNotShowAgain.setVisibility(View.GONE);

			this._btnNegative.setVisibility(View.VISIBLE);
			this._btnNegative.setText(getResources().getString(R.string.btn_no));
			this._btnNegative.setOnClickListener(listenerNegativeClick);
		}
		else if (this._buttons == MessageDialogButtons.OkNoShowAgain) {
			_btnPositive.setVisibility(View.VISIBLE);
			_btnPositive.setText(getResources().getString(R.string.btn_ok));
			_btnPositive.setOnClickListener(listenerDismissCheckbox);

			// mostra la checkbox "non mostrare più"
			this._chkDoNotShowAgain.setVisibility(View.VISIBLE);

			this._btnNegative.setVisibility(View.GONE);
		}

		return dialog;
	}

	/**
	 * Ok layout: no checkbox is shown, so the dismissal is reported as false.
	 */
	View.OnClickListener listenerSimpleDismiss = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (MessageDialogFragment.this._listener != null) {
				MessageDialogFragment.this._listener.onDismiss(false);
			}

			MessageDialogFragment.this.dismiss();
		}
	};

	/**
	 * OkNoShowAgain layout: the checkbox is read at click time and passed on before dismissing.
	 */
	View.OnClickListener listenerDismissCheckbox = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (MessageDialogFragment.this._listener != null) {
				MessageDialogFragment.this._listener.onDismiss(MessageDialogFragment.this._chkDoNotShowAgain.isChecked());
			}

			MessageDialogFragment.this.dismiss();
		}
	};

	/**
	 * Shared by OkCancel and YesNo for the positive button.
	 */
	View.OnClickListener listenerPositiveClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (MessageDialogFragment.this._listener != null) {
				MessageDialogFragment.this._listener.onPositiveButtonClick();
			}

			MessageDialogFragment.this.dismiss();
		}
	};

	/**
	 * Shared by OkCancel and YesNo for the negative button.
	 */
	View.OnClickListener listenerNegativeClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (MessageDialogFragment.this._listener != null) {
				MessageDialogFragment.this._listener.onNegativeButtonClick();
			}

			MessageDialogFragment.this.dismiss();
		}
	};
}
