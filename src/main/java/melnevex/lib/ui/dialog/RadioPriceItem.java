/*
 * Radio button that carries a PriceInfo and shows centered 14sp text. With priceText "$1" and
 * paymentName "Card" it shows "$1" with "Card" on a second line; a null paymentName shows the
 * price alone.
 */
package melnevex.lib.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.widget.RadioButton;

import melnevex.lib.data.PriceInfo;

public class RadioPriceItem extends RadioButton {

	PriceInfo priceInfo;
	public RadioPriceItem(Context context , PriceInfo info ,String priceText ,  String paymentName) {
		super(context);
		priceInfo = info;
		setGravity(Gravity.CENTER);
		setTextSize(14.f);
		if(paymentName != null){
			setText(priceText + "\n" + paymentName);
		}else{
			this.setText(priceText);
		}
		
		
	}
	
	public PriceInfo getPriceInfo() {
		return priceInfo;
	}

}
