/*
 * Builds a non-cancelable info dialog showing a given title and message, with previous, next and
 * OK buttons and a show-again checkbox. It attaches no listeners itself: callers fetch the buttons
 * to handle clicks and dismissal, and read or preset the checkbox.
 */
package org.galnelia.ipignoli.droidcruise.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import org.galnelia.ipignoli.droidcruise.R;

/**
 * Mostra una finestra di dialogo con il messaggio informativo e opzioni per passare ad altri dialoghi.
 * Offre la possibilita' di non mostrare piu' il dialogo in successive chiamate all'applicazione.
 */
public class TipDialog extends Dialog {

    private CheckBox chkShow;
    private Button btnPrevious;
    private Button btnNext;
    private Button btnOK;

    public TipDialog(Context context, String title, String msg) {
        super(context);

        // The window feature must be requested before setContentView or Android throws; the icon
        // is set only after the content.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.tip);
        setTitle(title);
        // Back cannot dismiss it, so a button handler has to call dismiss.
        setCancelable(false);
        setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_dialog_info);
	
        TextView textTip = (TextView) findViewById(R.id.txt_tip);
        textTip.setText(msg);
	
        chkShow = (CheckBox) findViewById(R.id.chk_tip);
        btnPrevious = (Button) findViewById(R.id.btn_tip_previous);
        btnNext = (Button) findViewById(R.id.btn_tip_next);
        btnOK = (Button) findViewById(R.id.btn_tip_ok);
    }

    public Button getButtonOK() {
	return btnOK;
    }

    public Button getButtonPrevious() {
	return btnPrevious;
    }

    public Button getButtonNext() {
	return btnNext;
    }

    public boolean showAgain() {
	return chkShow.isChecked();
    }
    
    public void setShowAgain(boolean value) {
	chkShow.setChecked(value);
    }
}
