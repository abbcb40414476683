/*
 * Title-less dialog that collects an invite code and passes it to the owning MineFg fragment's
 * apiCheckCode, then closes. The close icon or a touch outside dismisses it without sending
 * anything.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import app.tianyi.medicine.xy.R;

import com.quarevex.MineFg;

public class InviteCodeDialog extends Dialog {

    public EditText codeInput;
    public MineFg fragment;

    public InviteCodeDialog(MineFg fragment) {
        super(fragment.getActivity());
        this.fragment = fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dg_invite_code);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.xgloiv_close).setOnClickListener(this::onCloseClick);
        initViews();
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void onSureClick(View view) {
        codeInput = findViewById(R.id.xgloet_input);
        String text = codeInput.getText().toString().trim();
        // Input is trimmed first, and an empty or whitespace-only entry is ignored with the dialog
        // left open. Otherwise the code is sent and the dialog closes without waiting for the
        // check's result.
        if (!TextUtils.isEmpty(text)){
            fragment.apiCheckCode(text);
            dismiss();
        }
    }

    public final void initViews() {
        codeInput = findViewById(R.id.xgloet_input);
        findViewById(R.id.xglotv_sure).setOnClickListener(this::onSureClick);

    }
}
