/*
 * Dialog for editing an existing answer. The passed text is placed in the input, and a counter
 * shows how many of 140 characters remain. Its three buttons either close the dialog, report a
 * delete through DelectAndMofiny.Delete, or hand the current text to Callcontent. Each button
 * dismisses the dialog after running its callback.
 */
package com.lorlania.moneypulse.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlania.library.view.FilterButton;
import com.lorlania.moneypulse.R;
import com.lorlania.moneypulse.callback.DelectAndMofiny;

public class MyAnswerDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private FilterButton bt_myanswer_confirm;
    private EditText et_myanswer_content;
    private TextView myanswer_num;
    private String content;
    private TextView answer_text;
    /**
     * Called without a null check, so the constructor's argument must not be null.
     */
    DelectAndMofiny delectAndMofiny;
    private  String answer;
    private TextView  tv_back;
    private TextView  tv_delect;

    public MyAnswerDialog(Context context, int theme,String answer,DelectAndMofiny  delectAndMofiny) {
        super(context,theme);
        this.context = context;
        this.answer=answer;
        this.delectAndMofiny = delectAndMofiny;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_my_answer);
        et_myanswer_content = (EditText) findViewById(R.id.et_myanswer_content);
        myanswer_num = (TextView) findViewById(R.id.myanswer_num);
        et_myanswer_content.setText(answer);
        bt_myanswer_confirm=(FilterButton) findViewById(R.id.bt_myanswer_confirm);
        tv_back = (TextView) findViewById(R.id.tv_back);
        tv_delect = (TextView) findViewById(R.id.tv_delect);

        bt_myanswer_confirm.setOnClickListener(this);
        tv_back.setOnClickListener(this);
        tv_delect.setOnClickListener(this);
        content = et_myanswer_content.getText().toString();
        // The counter is set at start only when the passed answer has text; with an empty answer
        // the layout's own counter text stays until the first edit. For example, 100 characters
        // show "40字".
        if (content.length() > 0){
            myanswer_num.setText(140 - content.length() + "字");
        }
        et_myanswer_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputes from the whole text after every change, so pastes and deletions keep
                // the count right.
                myanswer_num.setText(140 - s.length() + "字");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_back:
                dismiss();
                break;

            case R.id.tv_delect:
                 delectAndMofiny.Delete();
                 dismiss();
                break;

            case R.id.bt_myanswer_confirm:
                // The callback runs before dismiss(), with the text as it stands at the moment of
                // the tap.
                delectAndMofiny.Callcontent(et_myanswer_content.getText().toString());
                dismiss();

                break;
        }
    }
    }
