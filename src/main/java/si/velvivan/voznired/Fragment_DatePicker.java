package si.velvivan.voznired;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

/**
 * Date picker opened on the arguments set_day, set_month (zero-based) and set_year. The chosen
 * date goes to the handler as a Message whose data holds the same three keys.
 */
public class Fragment_DatePicker extends DialogFragment {

	Handler mHandler;

	public Fragment_DatePicker(Handler handler) {
		mHandler = handler;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		return new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				Bundle data = new Bundle();
				data.putInt("set_day", day);
				data.putInt("set_month", month);
				data.putInt("set_year", year);
				Message msg = mHandler.obtainMessage();
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}, bundle.getInt("set_year"), bundle.getInt("set_month"), bundle.getInt("set_day"));
	}
}
