/*
 * Collects a feedback type and text from the user and hands them to the owning DetailFg's
 * apiFeedBackSubmit, which sends them.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioGroup;

import app.tianyi.medicine.xy.R;

import com.blankj.utilcode.util.ToastUtils;
import com.http.apibean.VideoEntity;
import com.quarevex.DetailFg;

/**
 * 播放反馈：选类型、填内容，交给 DetailFg 提交
 */
public class FeedbackPop extends Dialog {

    public DetailFg fragment;
    public VideoEntity videoEntity;

    public FeedbackPop(DetailFg fragment, VideoEntity videoEntity) {
        super(fragment.getActivity());
        this.fragment = fragment;
        this.videoEntity = videoEntity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dg_feedback);
        RadioGroup rgType = findViewById(R.id.rgType);
        EditText etContent = findViewById(R.id.etContent);
        findViewById(R.id.tvCancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tvSure).setOnClickListener(v -> {
            // Text that is only whitespace counts as empty: a toast appears and the dialog stays
            // open.
            String text = etContent.getText().toString().trim();
            if (text.isEmpty()) {
                ToastUtils.showShort("请输入反馈内容");
                return;
            }
            // The type is the checked button's position among rgType's children plus one, so the
            // third child gives 3. With nothing checked the id is -1, findViewById returns null,
            // indexOfChild gives -1 and the type is 0.
            int type = rgType.indexOfChild(rgType.findViewById(rgType.getCheckedRadioButtonId())) + 1;
            fragment.apiFeedBackSubmit(type, text);
            // The dialog closes right after the hand-off, without waiting for the submit result.
            dismiss();
        });
    }
}
