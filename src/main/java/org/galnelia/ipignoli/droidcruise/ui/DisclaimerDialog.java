package org.galnelia.ipignoli.droidcruise.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

import org.galnelia.ipignoli.droidcruise.R;

/**
 * Dialogo con il messaggio di avvertimento/disclaimer e bottone per il consenso all'utilizzo della
 * applicazione. Offre la possibilita' di non mostrare piu' il disclaimer alle successive chiamate
 * alla applicazione.
 */
public class DisclaimerDialog extends Dialog {

    private CheckBox chkShow;
    private Button btnAgree;

    public DisclaimerDialog(Context context) {
        super(context);
        
        // Must run before setContentView, because a window rejects feature requests once its
        // content has been set.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.disclaimer);
        setTitle(R.string.Disclaimer);
        // The back key cannot dismiss the dialog, so the caller must close it from the button
        // returned by getButton().
        setCancelable(false);  
        setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_dialog_alert);
	
        chkShow = (CheckBox) findViewById(R.id.chk_disclaimer);
        btnAgree = (Button) findViewById(R.id.btn_disclaimer);
    }

    public Button getButton() {
	return btnAgree;
    }
    
    public boolean showAgain() {
	return chkShow.isChecked();
    }
    
    public void setShowAgain(boolean value) {
	chkShow.setChecked(value);
    }
}
