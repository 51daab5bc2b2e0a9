/*
 * Handles a choice in the date-range dialog of QRCodeDetailMoreActivity. The chosen index sets the
 * activity's dateType and, for the preset ranges, its startDate and endDate from
 * DeviceInfo.getDateText, with each preset ending today. It then shows the chosen label in the
 * selector, shows or hides the manual date layout depending on the label text, and dismisses the
 * dialog. dateOptions has to list its labels in the same order the switch expects.
 */
package com.icbc.activity.qrcode;

import android.content.DialogInterface;

import com.icbc.directbank.R;
import com.icbc.util.DeviceInfo;

/**
 * QR code detail inquiry DATE TYPE dialog selection listener
 */
class DateTypeClickListener implements DialogInterface.OnClickListener {
    final QRCodeDetailMoreActivity activity;
    /**
     * Indexed by the dialog's which; the switch treats positions 0 to 3 as today, this week, this
     * month and three months, and position 4 as manual.
     */
    final String[] dateOptions;

    DateTypeClickListener(QRCodeDetailMoreActivity activity, String[] dateOptions) {
        this.activity = activity;
        this.dateOptions = dateOptions;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // An index beyond dateOptions throws ArrayIndexOutOfBoundsException here, before any
        // activity field changes.
        String chosenLabel = dateOptions[which];
        switch (which) {
            case 0:
                activity.dateType = QRCodeDetailMoreActivity.SelectDateType.Today;
                activity.startDate = DeviceInfo.getDateText(QRCodeDetailMoreActivity.SelectDateType.Today);
                activity.endDate = DeviceInfo.getDateText(QRCodeDetailMoreActivity.SelectDateType.Today);
                break;
            case 1:
                activity.dateType = QRCodeDetailMoreActivity.SelectDateType.ThisWeek;
                activity.startDate = DeviceInfo.getDateText(QRCodeDetailMoreActivity.SelectDateType.ThisWeek);
                activity.endDate = DeviceInfo.getDateText(QRCodeDetailMoreActivity.SelectDateType.Today);
                break;
            case 2:
                activity.dateType = QRCodeDetailMoreActivity.SelectDateType.ThisMonth;
                activity.startDate = DeviceInfo.getDateText(QRCodeDetailMoreActivity.SelectDateType.ThisMonth);
                activity.endDate = DeviceInfo.getDateText(QRCodeDetailMoreActivity.SelectDateType.Today);
                break;
            case 3:
                activity.dateType = QRCodeDetailMoreActivity.SelectDateType.ThreeMonth;
                activity.startDate = DeviceInfo.getDateText(QRCodeDetailMoreActivity.SelectDateType.ThreeMonth);
                activity.endDate = DeviceInfo.getDateText(QRCodeDetailMoreActivity.SelectDateType.Today);
                break;
            case 4:
                // Manual leaves both dates alone in the switch; the label check below supplies the
                // defaults.
                activity.dateType = QRCodeDetailMoreActivity.SelectDateType.Manual;
                break;
        }
        activity.aQuery.id(R.id.qrcode_select_type).text(chosenLabel).textColor(
                activity.getResources().getColor(R.color.icbcinputblue));
        // This branch is chosen by label text, not by index. Only the label "手动选择" shows the
        // manual layout, and then both dates default to the start of this month through today,
        // written to the activity fields and to the two date views.
        if (chosenLabel.equals("手动选择")) {
            activity.aQuery.id(R.id.manual_layout).visible();
            activity.startDate = DeviceInfo.getDateText(QRCodeDetailMoreActivity.SelectDateType.ThisMonth);
            activity.aQuery.id(R.id.qrcode_detail_start_date).text(
                    DeviceInfo.getDateText(QRCodeDetailMoreActivity.SelectDateType.ThisMonth));
            activity.endDate = DeviceInfo.getDateText(QRCodeDetailMoreActivity.SelectDateType.Today);
            activity.aQuery.id(R.id.qrcode_detail_end_date).text(
                    DeviceInfo.getDateText(QRCodeDetailMoreActivity.SelectDateType.Today));
        } else {
            // Any other label hides the manual pickers and keeps the preset dates set by the
            // switch.
            activity.aQuery.id(R.id.manual_layout).gone();
        }
        dialog.dismiss();
    }
}
