// Replacement for the material-datepicker library (com.shagi.materialdatepicker), which is not served:
// the date picker dialog fragment with the factory and listener RegisterDialog uses, shown through the
// platform DatePickerDialog.
package com.shagi.materialdatepicker.date;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DatePickerFragmentDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(DatePickerFragmentDialog view, int year, int monthOfYear, int dayOfMonth);
    }

    private OnDateSetListener callBack;
    private final Calendar calendar = Calendar.getInstance();

    public static DatePickerFragmentDialog newInstance(OnDateSetListener callBack) {
        DatePickerFragmentDialog dialog = new DatePickerFragmentDialog();
        dialog.callBack = callBack;
        return dialog;
    }

    public static DatePickerFragmentDialog newInstance(OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        DatePickerFragmentDialog dialog = newInstance(callBack);
        dialog.calendar.set(year, monthOfYear, dayOfMonth);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new DatePickerDialog(requireActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                calendar.set(year, month, dayOfMonth);
                if (callBack != null) {
                    callBack.onDateSet(DatePickerFragmentDialog.this, year, month, dayOfMonth);
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }
}
