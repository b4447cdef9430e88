/*
 * Lets the user pick a car colour and returns it to the caller. Four preset views each finish at
 * once with result code 23 and the colour text in the "result" extra. The fifth view opens
 * EditActivity for free text under request code 23. onActivityResult then passes that text back to
 * the caller the same way before finishing.
 */
package com.soltaren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.soltaren.R;

public class CarColorActivity extends BaseActivity {
    private TextView soltaren_color_black;
    private TextView soltaren_color_white;
    private TextView soltaren_color_red;
    private TextView soltaren_color_green;
    private TextView soltaren_color_other;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each preset case builds its own result intent; setResult is called before finish so the
        // caller receives it.
        switch (v.getId()) {
            case R.id.soltaren_color_black:
                Intent resultIntent = new Intent();
                resultIntent.putExtra("result", "黑色");
                setResult(23, resultIntent);
                finish();
                break;
            case R.id.soltaren_color_white:
                Intent resultIntent1 = new Intent();
                resultIntent1.putExtra("result", "白色");
                setResult(23, resultIntent1);
                finish();
                break;
            case R.id.soltaren_color_red:
                Intent resultIntent2 = new Intent();
                resultIntent2.putExtra("result", "红色");
                setResult(23, resultIntent2);
                finish();
                break;
            case R.id.soltaren_color_green:
                Intent resultIntent3 = new Intent();
                resultIntent3.putExtra("result", "绿色");
                setResult(23, resultIntent3);
                finish();
                break;
            case R.id.soltaren_color_other:
                // Passes 23 both as the "result" extra and as the request code; onActivityResult
                // below acts only on result code 23.
                startActivityForResult(new Intent(this, EditActivity.class).putExtra("top", "车辆颜色").putExtra("tips", "请输入您的车辆的颜色").putExtra("result", 23), 23);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initListener() {
        super.initListener();
        // These views are assigned in initUI, so initUI must have run before this method or these
        // calls throw NullPointerException.
        soltaren_color_black.setOnClickListener(this);
        soltaren_color_white.setOnClickListener(this);
        soltaren_color_red.setOnClickListener(this);
        soltaren_color_green.setOnClickListener(this);
        soltaren_color_other.setOnClickListener(this);
    }

    @Override
    protected void initUI() {
        super.initUI();
        setCenterView(R.layout.activity_car_color);
        setTopText("请选择您的车辆的颜色");
        soltaren_color_black = (TextView)findViewById(R.id.soltaren_color_black);
        soltaren_color_white = (TextView)findViewById(R.id.soltaren_color_white);
        soltaren_color_red = (TextView)findViewById(R.id.soltaren_color_red);
        soltaren_color_green = (TextView)findViewById(R.id.soltaren_color_green);
        soltaren_color_other = (TextView)findViewById(R.id.soltaren_color_other);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code, not the request code, is checked; any other result, such as a cancel,
        // leaves this activity open on the colour list.
        if (23 == resultCode) {
            String result = data.getExtras().getString("result");
            Intent resultIntent = new Intent();
            resultIntent.putExtra("result", result);
            setResult(23, resultIntent);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
