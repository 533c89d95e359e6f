/*
 * A receipt row view that inflates its layout in the constructor. It shows either one bill's post
 * number or an all-receipts label, and forwards email, download and download long-press taps to
 * one optional listener. setChecksItem takes the general flag from the item and refreshes the
 * views, and setIsGeneral can override that flag afterwards.
 */
package ru.talnelia.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ru.gibddrus.R;
import ru.talnelia.api.model.CheckItem;

public class ReceiptFrame extends LinearLayout {
	private ReceiptFrameListener listener;
	private CheckItem checksItem;
	private boolean isGeneral;

	private View billIdFrame;
private TextView billIdText;
private TextView allReceiptsText;
private ProgressBar loadingBar1;
private ProgressBar loadingBar2;
private ImageButton emailButton;
private ImageButton downloadButton;

public ReceiptFrame(Context context) {
	super(context);
	init();
}

	private void init() {
		inflate(getContext(), R.layout.receipt_frame, this);

		billIdFrame = findViewById(R.id.bill_id_frame);
		billIdText = (TextView) findViewById(R.id.tv_bill_id);
		allReceiptsText = (TextView) findViewById(R.id.tv_all_receipts_in_single_file);
		loadingBar1 = (ProgressBar) findViewById(R.id.loading_progress_bar_1);
		loadingBar2 = (ProgressBar) findViewById(R.id.loading_progress_bar_2);

		emailButton = (ImageButton) findViewById(R.id.btn_send_by_email);
		downloadButton = (ImageButton) findViewById(R.id.btn_download);

		emailButton.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				// Each tap checks for a listener, so taps before setOnReceiptFrameClickListener
				// are ignored.
				if (listener != null) listener.onSendByEmail(ReceiptFrame.this);
			}
		});
		downloadButton.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (listener != null) listener.onDownloadLongClick(ReceiptFrame.this);
				// Returning true consumes the long press, so the plain click does not also fire.
				return true;
			}
		});
		downloadButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) listener.onDownloadClick(ReceiptFrame.this);
			}
		});
// Starts the frame with both loading bars hidden.
hideProgress();
	}

	/**
	 * The non-general branch reads checksItem, so an item must be set before a false flag is
	 * applied.
	 */
	private void updateViews() {
		if (isGeneral) {
			billIdFrame.setVisibility(GONE);
			allReceiptsText.setVisibility(VISIBLE);
		} else {
			billIdFrame.setVisibility(VISIBLE);
			billIdText.setText(checksItem.getPostNumber());
			allReceiptsText.setVisibility(GONE);
		}
	}

	public void hideProgress() {
		loadingBar1.setVisibility(GONE);
		loadingBar2.setVisibility(GONE);

	}

	public CheckItem getChecksItem() {
		return checksItem;
	}

	public void setChecksItem(CheckItem checksItem) {
		this.checksItem = checksItem;
		// The item's own flag replaces any earlier setIsGeneral value.
		isGeneral = checksItem.isGeneral();
		updateViews();
	}

	public void setIsGeneral(boolean isGeneral) {
		this.isGeneral = isGeneral;
		updateViews();
	}

	public void setOnReceiptFrameClickListener(ReceiptFrameListener listener) {
		this.listener = listener;
	}

	public interface ReceiptFrameListener {
		void onDownloadLongClick(ReceiptFrame receiptFrame);

		void onDownloadClick(ReceiptFrame receiptFrame);

		void onSendByEmail(ReceiptFrame receiptFrame);
	}
}
