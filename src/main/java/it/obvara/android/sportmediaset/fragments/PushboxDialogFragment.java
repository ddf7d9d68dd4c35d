/*
 * Shows a non-cancellable dialog with a configured message. Its buttons, chosen by the message
 * type, dismiss it, open its link, or end the whole process. Only the constructors that take a
 * PushBoxData produce a visible box, because onCreate and onCreateView skip everything when the
 * data is null. Dismissing through a button notifies the optional OnDismissListener, while the
 * closing paths exit the process without notifying it.
 */
package it.obvara.android.sportmediaset.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import it.obvara.android.sportmediasethd.R;
import it.obvara.commons.configuration.PushBoxData;

@SuppressLint("ValidFragment")
public class PushboxDialogFragment extends DialogFragment {
	
	public PushboxDialogFragment(){
		
	}
	/**
	 * With this constructor there is no listener, so dismissing only closes the dialog. Cancelable
	 * is off, so the back key and outside touches cannot close it; only the buttons do.
	 */
	public PushboxDialogFragment(Activity parent, PushBoxData pushboxData){
		this.pushboxData = pushboxData;
		this.parentActivity = parent;
		setCancelable(false);
	}
	
	// Interface that defines the callback when dismiss occurs.
	public interface OnDismissListener {
	  public void onDismiss();
	}
	
	/**
	 * Left null by the empty constructor, which is the case onCreate handles.
	 */
	PushBoxData pushboxData;
	private Activity parentActivity;
	private OnDismissListener onDismissListener;
	
	public PushboxDialogFragment(Activity parent, PushBoxData pushboxData, OnDismissListener onDismissListener){
		this.pushboxData = pushboxData;
		this.parentActivity = parent;
		this.onDismissListener = onDismissListener;
		setCancelable(false);
	}
	
	/**
	 * A box rebuilt by the system has no data and no listener: it is removed without showing, and
	 * the splash that rebuilt it loads the configuration again and shows its own box.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (pushboxData == null) {
			setShowsDialog(false);
			dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Matches onCreate: with no data, no view is built.
		if (pushboxData == null)
			return null;
		View dialog = inflater.inflate(R.layout.fragment_pushbox, container);
		getDialog().setTitle(R.string.label_title_pushbox);
		
		TextView txtMessage = (TextView) dialog.findViewById(R.id.txt_message);
		Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);
		Button btnClose = (Button) dialog.findViewById(R.id.btn_close);

		txtMessage.setText(pushboxData.getMessage());
		
		// plain: ok only; blocking: close app only; link: open link or dismiss; link and blocking:
		// open link and close app, or close app
		if (pushboxData.getType() == PushBoxData.MSG_NO_BLOCKING) {
			btnOk.setVisibility(View.VISIBLE);
			btnClose.setVisibility(View.GONE);
			btnOk.setOnClickListener(listenerSimpleDismiss);
		} else if (pushboxData.getType() == PushBoxData.MSG_BLOCKING) {
			btnOk.setVisibility(View.GONE);
			btnClose.setVisibility(View.VISIBLE);
			btnClose.setOnClickListener(listenerCloseAppDismiss);
		} else if (pushboxData.getType() == PushBoxData.MSG_LINK_NO_BLOCKING) {
			btnOk.setVisibility(View.VISIBLE);
			btnOk.setOnClickListener(listenerNavigateLinkDismiss);
			
			btnClose.setVisibility(View.VISIBLE);
			btnClose.setOnClickListener(listenerSimpleDismiss);
		} else if (pushboxData.getType() == PushBoxData.MSG_LINK_BLOCKING) {
			btnOk.setVisibility(View.VISIBLE);
			btnOk.setOnClickListener(listenerNavigateLinkCloseAppDismiss);
			
			btnClose.setVisibility(View.VISIBLE);
			btnClose.setOnClickListener(listenerCloseAppDismiss);
		}
		
		// A type matching none of the four branches leaves both buttons as the layout defines
		// them, with no click listener.
		return dialog;
		
	}
	
	View.OnClickListener listenerSimpleDismiss = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The dialog is dismissed first; the listener, if one was given, is told afterwards.
			dismiss();
			if (onDismissListener != null)
				onDismissListener.onDismiss();
		}
	};

	View.OnClickListener listenerCloseAppDismiss = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			killSafely();
		}
	};

	View.OnClickListener listenerNavigateLinkDismiss = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dismisses before starting the viewer for the link, and calls the listener last.
			dismiss();
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(pushboxData.getLink()));
			startActivity(i);
			if (onDismissListener != null)
				onDismissListener.onDismiss();
		}
	};

	View.OnClickListener listenerNavigateLinkCloseAppDismiss = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(pushboxData.getLink()));
			// The viewer is started before the process exits, so the link opens outside this app.
			startActivity(i);
			killSafely();
		}
	};

	
	/**
	 * Runs pending finalizers, then ends the process with status 0; it is called by both blocking
	 * types, whose buttons offer no way back into the app.
	 */
	private void killSafely() {
		System.runFinalization();
		System.exit(0);	
	}

}
